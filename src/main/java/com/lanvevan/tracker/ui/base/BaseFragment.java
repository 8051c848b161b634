/*
 * Base for the app's fragments built on the platform android.app.Fragment. Once the host activity
 * exists, onActivityCreated builds the same helpers as the activity bases, using the activity as
 * context and this fragment as the ApiNetwork callback. mView, which this class reads but never
 * assigns, holds the layout that findView, setOnClickById, setTextById and iniTitleViews search;
 * while it is null they log or return null instead. A device entry injected with setDeviceEntry
 * supplies the id and name that skipActivity hands to the next screen, and clicks registered here
 * arrive at the empty onClick for subclasses to override.
 */
package com.lanvevan.tracker.ui.base;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.common.ShareData;
import com.lanvevan.tracker.common.ShareDataUser;
import com.lanvevan.tracker.model.DeviceAndGpsoneEntry;
import com.lanvevan.tracker.model.ObdDataEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.OkgoUtil;
import com.lanvevan.tracker.net.OnStringCallback;
import com.lanvevan.tracker.utils.ApiNetwork;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.LogUtil;
import com.lanvevan.tracker.views.dialog.WaitingDialog;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.Call;
import okhttp3.Response;

public class BaseFragment extends Fragment implements OnStringCallback, View.OnClickListener {

    private static final String TAG = "BaseFragment";
    public OkgoUtil mOkgoUtil;
    public WaitingDialog mProgressDialog;
    public Gson mGson;
    public View mTabsBackView;
    public TextView mTabsTitleTv;
    public View mTabsRightView;
    public View mTabsRightView1;
    public View mTabsRightTextView;
    public ShareData mShareData;
    protected ApiNetwork apiNetwork;
    protected View mView;
    private Toast mToast = null;
    public ShareDataUser mShareDataUser = null;
    public DeviceAndGpsoneEntry mDeviceEntry = null;
    protected ObdDataEntry mObdEntry = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mShareDataUser = new ShareDataUser(getActivity());
        mShareData = new ShareData(getActivity());
        mProgressDialog = new WaitingDialog(getActivity(), R.style.mbasedialog_style);
        mOkgoUtil = new OkgoUtil();
        mGson = new GsonBuilder().setLenient().enableComplexMapKeySerialization().serializeNulls().create();
        apiNetwork = new ApiNetwork(mOkgoUtil, this, mProgressDialog);
        // Title views are looked up only if mView was set before this callback; otherwise the
        // mTabs fields stay null.
        if (mView != null)
            iniTitleViews();
    }

    /**
     * 显示短时间Toast
     *
     * @param msg
     */
    public void showShortToast(String msg) {
        // No throttle here, unlike BaseActivity: every non-empty message is shown.
        if (ItStringUtil.isEmpty(msg)) {
            return;
        }
        if (mToast != null) {
            mToast.setText(msg);
            mToast.setDuration(Toast.LENGTH_SHORT);
            mToast.show();
        } else {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 跳转的方法
     * desc: 根据类来跳转
     *
     * @param cla
     */
    public void skipActivity(Class<?> cla) {
        Intent intent = new Intent(getActivity(), cla);
        // mDeviceEntry and its record must be set beforehand via setDeviceEntry; the target screen
        // receives them as the deviceid and devicename extras.
        intent.putExtra("deviceid", mDeviceEntry.getRecord().getDeviceid());
        intent.putExtra("devicename", mDeviceEntry.getRecord().getDevicename());
        getActivity().startActivity(intent);
    }

    /**
     * 注册点击事件 根据ID
     *
     * @param id
     */
    public void setOnClickById(int id) {
        if (mView == null) {
            LogUtil.e("Fragment不能没有依赖视图");
            return;
        }
        // Clicks go to this fragment's onClick; the id must exist inside mView.
        mView.findViewById(id).setOnClickListener(this);
    }

    public void setOnClickByView(View view) {
        // Checks mView even though it binds the given view directly, so nothing is bound before
        // the layout is stored.
        if (mView == null) {
            LogUtil.e("Fragment不能没有依赖视图");
            return;
        }
        view.setOnClickListener(this);
    }

    public View findView(int id) {
        if (mView == null) {
            LogUtil.e("Fragment不能没有依赖视图");
            return null;
        }
        return mView.findViewById(id);
    }

    /**
     * 隐藏加载条
     */
    public void hideProgressDialog() {
        // Skipped once the fragment is detached from its activity.
        if (getActivity() != null)
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
    }

    public void hideBackView() {
        if (mTabsBackView != null)
            mTabsBackView.setVisibility(View.GONE);
    }

    public void setTitle(String title) {
        if (mTabsTitleTv != null) {
            mTabsTitleTv.setText(ItStringUtil.safeToString(title));
        }
    }

    @Override
    public void onClick(View view) {

    }

    public void setDeviceEntry(DeviceAndGpsoneEntry deviceEntry) {
        this.mDeviceEntry = deviceEntry;
    }

    public void setObdEntry(ObdDataEntry obdEntry) {
        this.mObdEntry = obdEntry;
    }

    public void iniTitleViews() {
        // Each lookup returns null when the id is absent from the layout or mView is null; only
        // tabs_back is used without a check, so the layout must contain it.
        mTabsBackView = findView(R.id.tabs_back);
        mTabsTitleTv = (TextView) findView(R.id.tabs_title);
        mTabsRightView = findView(R.id.tabs_right);
        mTabsRightView1 = findView(R.id.tabs_right1);
        mTabsRightTextView = findView(R.id.tabs_right_tv);
        mTabsBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back in the title bar finishes the whole host activity, not just this fragment,
                // and does nothing if already detached.
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * 获取String资源
     *
     * @param resId
     * @return
     */
    public String getStrByResId(int resId) {
        // Detached fragments return an empty string, because getResources on android.app.Fragment
        // throws IllegalStateException when not attached.
        if (getActivity() == null) {
            return "";
        }
        return ItStringUtil.safeToString(getResources().getString(resId));
    }

    protected void setTextById(int resId, String value) {
        // Unknown ids or a null mView leave the text unchanged; the value passes through
        // safeToString before display.
        TextView textView = (TextView) findView(resId);
        if (textView != null) {
            textView.setText(ItStringUtil.safeToString(value));
        }
    }

    @Override
    public void onResponse(String content, Call call, Response response, HttpPackageParams params) {

    }

    @Override
    public void onError(Call call, Response response, Exception e, HttpPackageParams params) {
        hideProgressDialog();
        // Same rule as in BaseActivity: netError is shown only when the URL matches urlUserLogin
        // and none of the six excluded ones, and the failure is one of the four connection
        // exceptions, here as an unthrottled short toast.
        if (!params.getUrl().equals(Constants.Urls.urlMonitor) && !params.getUrl().equals(Constants.Urls.urlDeviceTrack)
                && !params.getUrl().equals(Constants.Urls.urlProtrackAddress) && !params.getUrl().equals(Constants.Urls.urlUnreadAlarmNumber)
                && !params.getUrl().equals(Constants.Urls.urlMessageUnreadCount) && !params.getUrl().equals(Constants.Urls.urlGoogleAddress)
                && params.getUrl().equals(Constants.Urls.urlUserLogin)) {
            if (e instanceof SocketTimeoutException || e instanceof SocketException || e instanceof UnknownHostException || e instanceof ConnectException) {
                showShortToast(getString(R.string.netError));
            }
        }
    }
}
