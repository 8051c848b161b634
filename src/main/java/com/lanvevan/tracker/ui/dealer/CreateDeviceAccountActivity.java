/*
 * Requests a login account for one device and displays the result. launch packs the device id,
 * IMEI and name into extras. onCreate unpacks them before super.onCreate, because iniView shows
 * the IMEI and name. The create button sends the device id to the create-device-customer endpoint.
 * onResponse then reveals the hidden result block with the returned account, and shows the
 * password row only when the reply's password is non-empty.
 */
package com.lanvevan.tracker.ui.dealer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.model.CreateDeviceAccountEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Creates a login account for one device and shows the account (and its initial password when
 * the reply has one).
 */
public class CreateDeviceAccountActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "CreateDeviceAccountActivity";

    private int deviceId;
    private String imei;
    private String deviceName;

    private TextView tvAccount, tvPassword;

    /**
     * Any other way of starting this screen must supply the same three extras under these keys,
     * since onCreate reads them without a null check.
     */
    public static void launch(Context context, int deviceId, String imei, String deviceName) {
        Intent intent = new Intent(context, CreateDeviceAccountActivity.class);
        intent.putExtra("deviceid", deviceId);
        intent.putExtra("imei", imei);
        intent.putExtra("devicename", deviceName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        // The key names must match launch exactly; a missing deviceid reads as 0.
        deviceId = extras.getInt("deviceid");
        imei = extras.getString("imei");
        deviceName = extras.getString("devicename");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void iniView() {
        setContentView(R.layout.activity_create_device_account);
        ((TextView) findViewById(R.id.tabs_title)).setText(getStrByResId(R.string.createDeviceAccount));
        ((TextView) findViewById(R.id.tv_imei)).setText(imei);
        ((TextView) findViewById(R.id.tv_devicename)).setText(deviceName);
        tvAccount = (TextView) findViewById(R.id.tv_account);
        tvPassword = (TextView) findViewById(R.id.tv_password);
        // Kept hidden until a successful reply fills it; after a later create, the earlier result
        // stays visible until the new reply arrives.
        findViewById(R.id.lly_result).setVisibility(View.GONE);

        setOnClickByView(findViewById(R.id.btn_create));
    }

    public void setOnClickByView(View view) {
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_create) {
            // Dismissed at the top of onResponse, whether or not the request succeeded.
            mProgressDialog.show();
            HashMap<String, String> params = new HashMap<>();
            // Sent as a decimal string; for example, id 42 is sent as "42".
            params.put("deviceid", "" + deviceId);
            mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlCreateDeviceCustomer, params));
        }
    }

    @Override
    public void onResponse(String body, Call call, Response response, HttpPackageParams params) {
        super.onResponse(body, call, response, params);
        hideProgressDialog();
        if (HttpUtils.getResultByJson(body) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(body), this));
            return;
        }
        if (params.getUrl().equals(Constants.Urls.urlCreateDeviceCustomer)) {
            CreateDeviceAccountEntry entry = mGson.fromJson(body, CreateDeviceAccountEntry.class);
            // A success code without a record returns before the toast, so the result block stays
            // hidden.
            if (entry == null || entry.getRecord() == null) return;
            showShortToast(getStrByResId(R.string.d1_created));
            findViewById(R.id.lly_result).setVisibility(View.VISIBLE);
            tvAccount.setText(ItStringUtil.safeToString(entry.getRecord().getAccount()));
            String password = entry.getRecord().getPassword();
            // Example: a password of null or "" hides the password row; any other text shows the
            // row with that text.
            findViewById(R.id.rly_password).setVisibility(TextUtils.isEmpty(password) ? View.GONE : View.VISIBLE);
            tvPassword.setText(ItStringUtil.safeToString(password));
        }
    }
}
