/*
 * Hosts the tracking fragment for the signed-in account's own device. onCreate inflates the
 * layout, looks up the fragment and asks the server for the device record, and onResponse hands
 * the parsed record to the fragment. Whether the fragment shows its back control comes from the
 * "mShowBack" extra and is applied in onStart, on every start. Permission results are passed on to
 * the fragment, and Back closes the activity directly.
 */
package com.lanvevan.tracker.ui.Device;

import android.os.Bundle;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.common.GpsApplication;
import com.lanvevan.tracker.model.DeviceAndGpsoneEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseFragmentActivity;
import com.lanvevan.tracker.ui.fragment.TrackingFragment;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Single-device home: TrackingFragment for the account's current device. The device record is
 * loaded once here; the fragment then follows the device by itself.
 */
public class DeviceActivity extends BaseFragmentActivity {

    /**
     * Found in the layout in onCreate. onStart, onResponse and onRequestPermissionsResult all call
     * it, so it must be set before the reply arrives.
     */
    private TrackingFragment trackingFragment;
    private boolean mShowBack = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device);
        // False for device accounts, whose home this is.
        mShowBack = getIntent().getBooleanExtra("mShowBack", true);
        trackingFragment = (TrackingFragment) getFragmentManager().findFragmentById(R.id.fragment_tracking);
        loadDeviceAndGpsone();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The fragment binds its title views in onActivityCreated, which has run by now.
        if (!mShowBack)
            trackingFragment.hideBackView();
    }

    private void loadDeviceAndGpsone() {
        mProgressDialog.show();
        HashMap<String, String> hashmap = new HashMap<>();
        // The device id comes from the account info the application keeps for the signed-in user.
        // safeToString turns it into the request's string parameter.
        hashmap.put("deviceid", ItStringUtil.safeToString(GpsApplication.getInstance().getAccInfo().getDeviceid()));
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlDeviceAndGpsone, hashmap));
    }

    @Override
    public void onResponse(String json, Call call, Response response, HttpPackageParams params) {
        super.onResponse(json, call, response, params);
        hideProgressDialog();
        // A reply that is not a JSON object gives -1 and one without "errorcode" gives 0. Both
        // cases are decided here, before any parsing.
        if (HttpUtils.getResultByJson(json) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(json), this));
            return;
        }
        if (params.getUrl().equals(Constants.Urls.urlDeviceAndGpsone)) {
            DeviceAndGpsoneEntry entry = mGson.fromJson(json, DeviceAndGpsoneEntry.class);
            // The fragment takes the whole parsed reply. From here on it follows the device
            // without this activity.
            trackingFragment.setDeviceEntry(entry);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // TrackingFragment asks on this activity (location, code 2).
        trackingFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // Calls finish instead of the default handling, so Back always closes this screen.
        finish();
    }
}
