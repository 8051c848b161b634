/*
 * Shows a device's fields from the serialized record in the "entry" extra and lets the user edit
 * them. The title action starts DeviceEditActivity for a result. When that returns RESULT_OK, the
 * detail is fetched again by device id, and the name in that reply is returned to this activity's
 * caller. The screen is not refreshed in place, since it finishes as soon as that reply arrives.
 */
package com.lanvevan.tracker.ui.Device;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.model.DeviceAndGpsoneEntry;
import com.lanvevan.tracker.model.DeviceEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.DateUtil;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Device detail, shown from the "entry" extra. "Edit" opens DeviceEditActivity; after a save the
 * detail is reloaded and the new name is returned to the caller with RESULT_OK.
 */
public class DeviceDetailActivity extends BaseActivity {

    private static final String TAG = "DeviceDetailActivity";
    /**
     * Request code that ties the edit screen's result to onActivityResult.
     */
    private static final int REQUEST_EDIT = 1;
    /**
     * Used as the reload key; 0 when the "deviceid" extra is absent.
     */
    private int deviceId;
    private DeviceAndGpsoneEntry.RecordBean mDevice;

    @Override
    protected void iniData() {
        super.iniData();
        deviceId = getIntent().getIntExtra("deviceid", 0);
        mDevice = (DeviceAndGpsoneEntry.RecordBean) getIntent().getSerializableExtra("entry");
        // The layout is set here because iniView's findViewById calls need it.
        setContentView(R.layout.activity_device_detail);
    }

    @Override
    protected void iniView() {
        super.iniView();
        ((TextView) findViewById(R.id.tabs_title)).setText(ItStringUtil.safeToString(mDevice.getDevicename()));
        // Makes the title's right-hand edit text visible.
        findViewById(R.id.tabs_right_tv).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_name)).setText(ItStringUtil.safeToString(mDevice.getDevicename()));
        ((TextView) findViewById(R.id.tv_imei)).setText(ItStringUtil.safeToString(mDevice.getImei()));
        ((TextView) findViewById(R.id.tv_carnumber)).setText(ItStringUtil.safeToString(mDevice.getCarnumber()));
        ((TextView) findViewById(R.id.tv_simcard)).setText(ItStringUtil.safeToString(mDevice.getSimcard()));
        ((TextView) findViewById(R.id.tv_expire)).setText(DateUtil.getYMDByLongTime(mDevice.getExpiretime()));
    }

    public void onTitleRightTextListener(View view) {
        Intent intent = new Intent(this, DeviceEditActivity.class);
        // Passes the same record the screen was built from, so the editor starts from these
        // values.
        intent.putExtra("bean", mDevice);
        startActivityForResult(intent, REQUEST_EDIT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as a cancelled edit, leaves the screen as it is.
        if (requestCode == REQUEST_EDIT && resultCode == RESULT_OK) {
            // DeviceEditActivity returns no values, so the saved name is read back from the server.
            queryDetailById();
        }
    }

    private void queryDetailById() {
        mProgressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("deviceid", ItStringUtil.safeToString(deviceId));
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlDeviceDetailById, params));
    }

    @Override
    public void onResponse(String json, Call call, Response response, HttpPackageParams params) {
        super.onResponse(json, call, response, params);
        hideProgressDialog();
        if (HttpUtils.getResultByJson(json) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(json), this));
            return;
        }
        if (params.getUrl().equals(Constants.Urls.urlDeviceDetailById)) {
            DeviceEntry entry = mGson.fromJson(json, DeviceEntry.class);
            if (null == entry || null == entry.getRecord()) {
                return;
            }
            // The reply's record name goes back under "devicename". A missing record returns
            // earlier and keeps the screen open.
            Intent intent = new Intent();
            intent.putExtra("devicename", entry.getRecord().getName());
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
