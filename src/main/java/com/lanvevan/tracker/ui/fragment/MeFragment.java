/*
 * Shows the signed-in user's profile screen and sends taps on its rows to other activities.
 * iniView wires the views once the activity exists, and each onResume requests the profile again.
 * The support-call row is driven by a JSON string cached in mShareData, which is fetched again
 * when it is empty, unparseable or older than two hours. Both requests come back through
 * onResponse. It checks the result code, then fills the header, name and account views or rewrites
 * the cache, and finally reveals spacer views from the hasRlyDealer and hasRlySupportCall flags.
 * logout clears the cache and login state, opens the login screen and finishes the host activity.
 */
package com.lanvevan.tracker.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.common.GpsApplication;
import com.lanvevan.tracker.common.ImageOptions;
import com.lanvevan.tracker.fcm.FcmUtil;
import com.lanvevan.tracker.model.FcmTokenEntry;
import com.lanvevan.tracker.model.SupportCallEntry;
import com.lanvevan.tracker.model.UserInfoEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.Login.ChangePwActivity;
import com.lanvevan.tracker.ui.Login.LoginActivity;
import com.lanvevan.tracker.ui.base.BaseFragment;
import com.lanvevan.tracker.ui.common.ImageShowActivity;
import com.lanvevan.tracker.ui.customer.CustomerEditActivity;
import com.lanvevan.tracker.ui.customer.CustomerEfenceListActivity;
import com.lanvevan.tracker.ui.customer.CustomerFeedbackActivity;
import com.lanvevan.tracker.ui.customer.GeneralActivity;
import com.lanvevan.tracker.ui.customer.MessageListActivity;
import com.lanvevan.tracker.ui.customer.PoiListActivity;
import com.lanvevan.tracker.ui.customer.ReportGeneratedActivity;
import com.lanvevan.tracker.ui.customer.ReportTaskListActivity;
import com.lanvevan.tracker.ui.customer.SettingsActivity;
import com.lanvevan.tracker.ui.customer.SupportCallActivity;
import com.lanvevan.tracker.ui.dealer.DealerFunctionsActivity;
import com.lanvevan.tracker.utils.CommonUtils;
import com.lanvevan.tracker.utils.DateUtil;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.SettingsUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MeFragment extends BaseFragment{
    private static final String TAG = "MeFragment";

    /**
     * Key added to the cached support-call JSON to record when it was fetched;
     * needQuerySupportCallInfo reads it back to decide whether the cache is still fresh.
     */
    private static final  String JSONKEY_TIMESTAMP="timestamp";

    /**
     * Last parsed profile reply, null until the first successful profile response; the info and
     * header clicks check it before opening anything.
     */
    private UserInfoEntry userInfoEntry=null;
    /**
     * These flags are only ever set from false to true in this class, once the matching row
     * becomes visible; onResponse reads them to choose which spacer views to reveal.
     */
    private Boolean hasRlyDealer=false;
    private Boolean hasRlySupportCall=false;

    /**
     * Starts hidden in iniView and is made visible only when the profile reports a Dealer customer
     * type.
     */
    private RelativeLayout rlyDealer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.d(TAG,"3  --  onCreateView()");

        mView = inflater.inflate(R.layout.fragment_me, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        iniView();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Requesting the profile on every resume refreshes the header, name, account text and
        // dealer row each time the screen comes back to the foreground.
        loadData();
    }

    /**
     * 初始化view
     */
    private void iniView(){
        iniTitleViews();
        hideBackView();
        setTitle(getStrByResId(R.string.me));
        setOnClickById(R.id.info_rly);
        setOnClickById(R.id.rly_report_task);
        setOnClickById(R.id.rly_generatedfiles);
        setOnClickById(R.id.rly_geofence);
        setOnClickById(R.id.iv_header);
        setOnClickById(R.id.exit);
        setOnClickById(R.id.rly_general);
        setOnClickById(R.id.settings_rly);
        setOnClickById(R.id.pw_rly);
        setOnClickById(R.id.rly_poi);
        setOnClickById(R.id.rly_message);
        setOnClickById(R.id.rly_dealer);
        setOnClickById(R.id.rly_feedback);
        setOnClickById(R.id.rly_supportcall);

        TextView tvVer = (TextView) findView(R.id.version_content);
        // Appends ":" and the full app version name to whatever label text the layout already
        // holds.
        tvVer.setText(tvVer.getText()+":"+CommonUtils.getWholeAppVersionName(getActivity()));

        rlyDealer = (RelativeLayout) findView(R.id.rly_dealer);
        // Hidden by default; onResponse reveals it for dealer accounts, and nothing here hides it
        // again.
        rlyDealer.setVisibility(View.GONE);

        // The feedback row stays only when the per-user flag CanFeedback is true; a missing key
        // counts as false.
        if (!mShareDataUser.getBoolean("CanFeedback", false)) {
            findView(R.id.rly_feedback).setVisibility(View.GONE);
        }
        //support call
        handleSupportCallView();

    }

    /**
     * 处理rly_supportcall的view
     */
    private void handleSupportCallView(){
        // The row starts hidden and is shown only from cached data holding at least one record, so
        // a pending or failed request leaves it hidden.
        findView(R.id.rly_supportcall).setVisibility(View.GONE);
        String supportInfo = SettingsUtil.getSupportCall(mShareData);
        // When a query is needed, the row stays hidden until onResponse caches the reply and calls
        // this method again; the new timestamp then sends it down the cached branch.
        boolean needRequest = needQuerySupportCallInfo(supportInfo);
        if (needRequest) {//请求
            querySupportCallInfo();
        } else {
            SupportCallEntry obj = mGson.fromJson(supportInfo, SupportCallEntry.class);
            if (obj != null
                    && obj.getRecord() != null
                    && !obj.getRecord().isEmpty()) {
                //显示Support Call
                findView(R.id.rly_supportcall).setVisibility(View.VISIBLE);
                // When this runs from iniView, the matching spacer is not revealed yet; that
                // happens only when onResponse runs its spacer logic after the next reply.
                hasRlySupportCall=true;
            } else {
                findView(R.id.rly_supportcall).setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置未读信息条数
     *
     * @param count 条数
     */
    public void setUnreadAlarmsCount(int count) {
        // A count of zero or less hides the unread marker, and any positive count shows it.
        if (count<=0){
            findView(R.id.v_message_staus).setVisibility(View.GONE);
        }else{
            findView(R.id.v_message_staus).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.e(TAG,getClass().getName()+"返回值"+hidden);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent intent = null;
        switch (v.getId()){
            case R.id.info_rly:
                // Opens the editor only after a profile with a record has loaded, passing the
                // whole entry as an extra keyed by UserInfoEntry's simple class name.
                if (userInfoEntry!=null&&userInfoEntry.getRecord()!=null){
                    intent = new Intent(getActivity(), CustomerEditActivity.class);
                    intent.putExtra(UserInfoEntry.class.getSimpleName(),userInfoEntry);
                    startActivity(intent);
                }
                break;
            case R.id.settings_rly:
                intent = new Intent(getActivity(), SettingsActivity.class);
                startActivity(intent);
                break;
            case R.id.pw_rly:
                intent = new Intent(getActivity(), ChangePwActivity.class);
                startActivity(intent);
                break;
            case R.id.rly_general:
                intent = new Intent(getActivity(), GeneralActivity.class);
                startActivity(intent);
                break;
            case R.id.exit:
                logout();
                break;
            case R.id.rly_poi:
                intent = new Intent(getActivity(), PoiListActivity.class);
                startActivity(intent);
                break;
            case R.id.rly_message:
                intent = new Intent(getActivity(), MessageListActivity.class);
                startActivity(intent);
                break;
            case R.id.rly_report_task:
                intent = new Intent(getActivity(), ReportTaskListActivity.class);
                startActivity(intent);
                break;
            case R.id.rly_generatedfiles:
                intent = new Intent(getActivity(), ReportGeneratedActivity.class);
                startActivity(intent);
                break;
            case R.id.rly_geofence:
                intent = new Intent(getActivity(), CustomerEfenceListActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_header:
                // Returns rather than breaks. No image can be shown until the profile response has
                // filled userInfoEntry with its record.
                if (userInfoEntry==null||userInfoEntry.getRecord()==null)
                    return;
                intent = new Intent(getActivity(), ImageShowActivity.class);
                intent.putExtra("path",userInfoEntry.getRecord().getPortrait());
                startActivity(intent);
                break;
            case R.id.rly_feedback:
                intent = new Intent(getActivity(), CustomerFeedbackActivity.class);
                startActivity(intent);
                break;
            case R.id.rly_dealer:
                intent = new Intent(getActivity(), DealerFunctionsActivity.class);
                startActivity(intent);
                break;
            case R.id.rly_supportcall:
                intent = new Intent(getActivity(), SupportCallActivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    /**
     * 退出
     * */
    private void logout() {
        // Clearing the cached support-call JSON forces a fresh query the next time
        // handleSupportCallView runs.
        SettingsUtil.setSupportCallInfo(mShareData,"");
        FcmTokenEntry fcmTokenEntry = FcmUtil.getToken(mShareData);
        // Both push tokens go to the logout call before the local login state is cleared.
        apiNetwork.logout(fcmTokenEntry.getOldToken(),fcmTokenEntry.getNewToken());
        mShareData.setBoolean("isLogin", false);
        mShareData.setString("uid","");
        GpsApplication.getInstance().setmCustomAccountInfoNull();
        GpsApplication.getInstance().setmAccountInfoNull();
        // 登出跳转
        Intent i = new Intent(getActivity(), LoginActivity.class);
        i.putExtra("isCanBack", false);
        startActivity(i);
        // Finishing the host activity leaves the login screen as the only way forward.
        getActivity().finish();
    }

    /**
     * 获取用户详细信息
     */
    private void loadData() {
        // The profile request carries no parameters of its own.
        HashMap<String, String> params = new HashMap<>();

        // The reply arrives in onResponse, which recognises it by urlMyprofile.
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlMyprofile, params));
    }

    /**
     * 获取Support Call
     * */
    private void querySupportCallInfo(){
        Log.i(TAG,"querySupportCallInfo");
        HashMap<String, String> params = new HashMap<>();
        // The reply arrives in onResponse, which recognises it by urlSupportCall, caches it and
        // re-runs handleSupportCallView.
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlSupportCall, params));
    }

    /**
     * 检测是否需要Request支持电话List
     * */
    private boolean needQuerySupportCallInfo(String supportInfo) {
        // An empty string, malformed JSON and a stale timestamp all fall through to return true;
        // only a parseable, recent cache returns false.
        if (!TextUtils.isEmpty(supportInfo)){
            try {
                JSONObject jsonObject = new JSONObject(supportInfo);
                long queryTime = jsonObject.optLong(JSONKEY_TIMESTAMP,0);
                Log.i(TAG,"needQuerySupportCallInfo?"+JSONKEY_TIMESTAMP+"="+ DateUtil.getStringTimeByLong(queryTime));
                //两个小时之内,两个小时进行一次查询
                long supportCallTime=2*1000*60*60;
                // A timestamp later than the device clock gives a negative difference and is also
                // treated as fresh.
                if ( (System.currentTimeMillis()-queryTime)<supportCallTime ){
                    return false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return true;

    }

    @Override
    public void onResponse(String content, Call call, Response response, HttpPackageParams params) {
        super.onResponse(content, call, response, params);
        // Any non-zero result code shows a toast and returns before any views, the cache or the
        // spacers change.
        int result = HttpUtils.getResultByJson(content);
        if (result!=0){
            String message= ErrorUtil.getStrByCode( HttpUtils.getResultByJson(content) ,getActivity());
            showShortToast(message);
            return;
        }
        // The two kinds of response are told apart by the URL of the request that produced them.
        if(params.getUrl().equals(Constants.Urls.urlMyprofile)) {//个人信息
            userInfoEntry = mGson.fromJson(content,UserInfoEntry.class);
            // On a null record the method returns before the spacer logic. userInfoEntry is still
            // replaced; the header and info clicks then do nothing.
            if(null==userInfoEntry||null==userInfoEntry.getRecord()){
                return;
            }
            ImageView iv_header = (ImageView) findView(R.id.iv_header);
            ImageLoader.getInstance().displayImage(ItStringUtil.safeToString(userInfoEntry.getRecord().getPortrait()), iv_header, ImageOptions.getHeaderOptions(20));
            ((TextView) findView(R.id.tv_name)).setText(ItStringUtil.safeToString(userInfoEntry.getRecord().getCustomername()));
            ((TextView) findView(R.id.tv_title)).setText(getStrByResId(R.string.account)+":"+ ItStringUtil.safeToString(userInfoEntry.getRecord().getAccount()));
            // Stores the account timezone in mShareData and the isread value in mShareDataUser.
            SettingsUtil.setUserTimezone(mShareData,userInfoEntry.getRecord().getTimezone());
            mShareDataUser.setInt("isread", userInfoEntry.getRecord().getIsread());
            if (userInfoEntry.getRecord().getCustomertype() == Constants.CustomerType.Dealer) {//dealer客户
                rlyDealer.setVisibility(View.VISIBLE);
                hasRlyDealer=true;
            }
        }else if(params.getUrl().equals(Constants.Urls.urlSupportCall)){
            //添加更新的时间
            try {
                JSONObject jsonObject = new JSONObject(content);
                // Stamps the reply with the local arrival time, so the two-hour window counts from
                // when it was received.
                jsonObject.put(JSONKEY_TIMESTAMP,System.currentTimeMillis());

                // The whole response plus the timestamp is cached; handleSupportCallView later
                // parses it as a SupportCallEntry.
                SettingsUtil.setSupportCallInfo(mShareData,jsonObject.toString());
            } catch (JSONException e) {
                // If the response cannot be parsed, nothing is cached. handleSupportCallView will
                // then see an empty or old cache and may request again.
                e.printStackTrace();
            }

            //显示Support Call
            handleSupportCallView();
        }

        // Spacers are only ever made visible here. For example, a dealer with no support-call
        // records gets the top and dealer spacers but not the support-call one.
        if (hasRlyDealer || hasRlySupportCall){
            findView(R.id.view_space_dealer_top).setVisibility(View.VISIBLE);
        }
        if (hasRlyDealer){
            findView(R.id.view_space_dealer ).setVisibility(View.VISIBLE);
        }
        if (hasRlySupportCall){
            findView(R.id.view_space_supportcall ).setVisibility(View.VISIBLE);
        }

    }

}
