/*
 * Loads one device's details by id and lets a dealer edit and save them. onCreate reads the id,
 * IMEI and name from the extras, then queries the detail endpoint after super.onCreate. The reply
 * fills the IMEI, name, plate and SIM fields and stores icontype and optimistic. An icon is chosen
 * in DeviceIconsActivity. The save text posts the edited fields with icontype and optimistic to
 * the dealer-edit endpoint and closes the screen on success.
 */
package com.lanvevan.tracker.ui.dealer;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.model.DeviceEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.MarkerIconUtil;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Dealer view and edit of one device: name, plate, SIM and icon.
 */
public class DealerDeviceDetailActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "DealerDeviceDetailActivity";

    private int deviceId;
    private String imei;
    private String deviceName;
    /**
     * Icon code drawn through MarkerIconUtil; it comes from the detail reply or the icon picker
     * and is sent on save.
     */
    private int icontype;
    /**
     * Taken from the detail reply and sent back unchanged on save; it is still 0 if the user saves
     * before the reply arrives.
     */
    private int optimistic;

    private TextView tvImei;
    private EditText etName, etCarNumber, etSimcard;
    private ImageView ivIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // All three extras are read without a null check, so callers must supply them; iniView
        // uses imei and deviceName for the title and fields.
        Bundle extras = getIntent().getExtras();
        deviceId = extras.getInt("deviceid");
        imei = extras.getString("imei");
        deviceName = extras.getString("devicename");
        super.onCreate(savedInstanceState);
        queryDetailById();
    }

    @Override
    protected void iniView() {
        setContentView(R.layout.activity_dealer_device_detail);
        ((TextView) findViewById(R.id.tabs_title)).setText(deviceName);
        ((TextView) findViewById(R.id.tabs_right_tv)).setText(getStrByResId(R.string.save));
        findViewById(R.id.tabs_right_tv).setVisibility(View.VISIBLE);

        tvImei = (TextView) findViewById(R.id.tv_imei);
        etName = (EditText) findViewById(R.id.et_devicename);
        etCarNumber = (EditText) findViewById(R.id.et_carnumber);
        etSimcard = (EditText) findViewById(R.id.et_simcard);
        ivIcon = (ImageView) findViewById(R.id.iv_icon);

        // Shows the extras at once; the detail reply later overwrites these with the stored
        // values.
        tvImei.setText(imei);
        etName.setText(deviceName);

        setOnClickByView(findViewById(R.id.tabs_back));
        setOnClickByView(findViewById(R.id.rly_icon));
    }

    public void setOnClickByView(View view) {
        view.setOnClickListener(this);
    }

    private void queryDetailById() {
        // A zero deviceid, which is also what a missing int extra reads as, skips the query and
        // leaves only the extra values shown.
        if (deviceId == 0) return;
        mProgressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("deviceid", "" + deviceId);
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlDeviceDetailById, params));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tabs_back:
                myFinish(etName, this);
                break;
            case R.id.rly_icon:
                Intent intent = new Intent(this, DeviceIconsActivity.class);
                // The picker receives the current icon and returns its choice under the same
                // icontype key.
                intent.putExtra("icontype", icontype);
                startActivityForResult(intent, Constants.PageCode.DeviceDetail);
                break;
        }
    }

    /**
     * Only the name is required; plate and SIM are trimmed and may be empty.
     */
    public void onTitleRightTextListener(View v) {
        // Example: " Truck 1 " is saved as "Truck 1", while a name of spaces only trims to empty
        // and is rejected.
        String name = etName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showShortToast(getStrByResId(R.string.customerNameNull));
            return;
        }
        mProgressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("deviceid", "" + deviceId);
        params.put("devicename", name);
        params.put("carnumber", etCarNumber.getText().toString().trim());
        params.put("simcard", etSimcard.getText().toString().trim());
        params.put("icontype", "" + icontype);
        params.put("optimistic", "" + optimistic);
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlDealerEditDevice, params));
    }

    @Override
    public void onResponse(String body, Call call, Response response, HttpPackageParams params) {
        super.onResponse(body, call, response, params);
        hideProgressDialog();
        if (HttpUtils.getResultByJson(body) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(body), this));
            return;
        }

        if (params.getUrl().equals(Constants.Urls.urlDeviceDetailById)) {
            DeviceEntry entry = mGson.fromJson(body, DeviceEntry.class);
            if (entry == null || entry.getRecord() == null) return;
            DeviceEntry.RecordBean record = entry.getRecord();
            // imei is replaced from the reply as well, so the field shows the stored value rather
            // than the extra.
            imei = ItStringUtil.safeToString(record.getImei());
            tvImei.setText(imei);
            etName.setText(ItStringUtil.safeToString(record.getName()));
            etCarNumber.setText(ItStringUtil.safeToString(record.getCarnum()));
            etSimcard.setText(ItStringUtil.safeToString(record.getSimcard()));
            icontype = record.getIcontype();
            optimistic = record.getOptimistic();
            ivIcon.setImageResource(MarkerIconUtil.getStatusImgId(icontype));
        } else if (params.getUrl().equals(Constants.Urls.urlDealerEditDevice)) {
            showShortToast(getStrByResId(R.string.saveSuccess));
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is checked because the icon is read from it; other request or result codes leave
        // the icon unchanged.
        if (requestCode == Constants.PageCode.DeviceDetail && resultCode == Constants.PageCode.DeviceIcons && data != null) {
            icontype = data.getIntExtra("icontype", icontype);
            ivIcon.setImageResource(MarkerIconUtil.getStatusImgId(icontype));
        }
    }
}
