/*
 * Shows one share link from the serialized record in the "sharelocationdetailbean" extra. A title
 * action copies its URL and a switch sets its status. Toggling the switch sends the new status
 * with the link id from the "id" extra. On a successful reply the switch is set to the status that
 * request carried, read back from the request parameters, and a saved toast appears. The record
 * itself is never updated, so the copied URL and field texts stay as the screen opened with them.
 */
package com.lanvevan.tracker.ui.Device;

import android.view.View;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.model.SharelocationHistoryListEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.CommonUtils;
import com.lanvevan.tracker.utils.DateUtil;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.views.SwitchView;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 * One share link: its fields, a copy-link action and a switch that turns the link on (status 1) or
 * off (status 0) on the server.
 */
public class ShareLocationDetailActivity extends BaseActivity {

    private static final String TAG = "ShareLocationDetailActivity";
    /**
     * Read from "id"; 0 when the extra is absent.
     */
    private int shareLinkId;
    private String deviceName;
    private SharelocationHistoryListEntry.RecordBean mBean;
    private SwitchView mSwitch;

    @Override
    protected void iniData() {
        super.iniData();
        shareLinkId = getIntent().getIntExtra("id", 0);
        deviceName = getIntent().getStringExtra("devicename");
        mBean = (SharelocationHistoryListEntry.RecordBean) getIntent().getSerializableExtra("sharelocationdetailbean");
        setContentView(R.layout.activity_sharelocation_detail);
    }

    @Override
    protected void iniView() {
        super.iniView();
        ((TextView) findViewById(R.id.tabs_title)).setText(deviceName);
        findViewById(R.id.tabs_right_tv).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_sharename)).setText(ItStringUtil.safeToString(mBean.getSharename()));
        ((TextView) findViewById(R.id.tv_url)).setText(ItStringUtil.safeToString(mBean.getUrl()));
        ((TextView) findViewById(R.id.tv_begintime)).setText(DateUtil.getStringTimeByLong(mBean.getBegintime()));
        ((TextView) findViewById(R.id.tv_endtime)).setText(DateUtil.getStringTimeByLong(mBean.getEndtime()));
        ((TextView) findViewById(R.id.tv_remark)).setText(ItStringUtil.safeToString(mBean.getRemark()));

        mSwitch = (SwitchView) findViewById(R.id.switch_status);
        // Status 1 shows as on; any other value shows as off.
        mSwitch.setOpened(mBean.getStatus() == 1);
        // The switch changes only when the server has accepted the new status.
        mSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                queryUpdateStatus(1);
            }

            @Override
            public void toggleToOff(SwitchView view) {
                queryUpdateStatus(0);
            }
        });
    }

    /**
     * Copies the link to the clipboard.
     */
    public void onTitleRightTextListener(View view) {
        // Copies the same text that is shown in the URL field.
        CommonUtils.setClipboard(this, ItStringUtil.safeToString(mBean.getUrl()));
        showShortToast(getStrByResId(R.string.clipboard));
    }

    private void queryUpdateStatus(int status) {
        mProgressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("sharelinkid", ItStringUtil.safeToString(shareLinkId));
        // The status goes as "1" or "0", the string onResponse compares against.
        params.put("status", ItStringUtil.safeToString(status));
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlUpdateShareLinkStatus, params));
    }

    @Override
    public void onResponse(String json, Call call, Response response, HttpPackageParams params) {
        super.onResponse(json, call, response, params);
        hideProgressDialog();
        if (HttpUtils.getResultByJson(json) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(json), this));
            return;
        }
        if (params.getUrl().equals(Constants.Urls.urlUpdateShareLinkStatus)) {
            // The state comes from the request that succeeded, not from the switch. For example, a
            // success for status "1" sets the switch on.
            mSwitch.setOpened("1".equals(params.getParams().get("status")));
            showShortToast(getStrByResId(R.string.saveSuccess));
        }
    }
}
