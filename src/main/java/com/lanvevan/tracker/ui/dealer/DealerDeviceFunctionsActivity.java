/*
 * Shows the action menu for one dealer-managed device and routes each tapped row to a screen or a
 * request for that device. The device id, IMEI and name arrive as intent extras; onCreate then
 * asks the server for the device detail, and onResponse stores the parsed DeviceEntry and
 * refreshes the IMEI label. onClick builds an Intent for each row and gates the track, playback,
 * command, command history and alarm rows on that entry being loaded and available. It then
 * forwards a shared set of extras plus the entry. Resetting the password goes through a
 * confirmation dialog and the same onResponse callback, which tells the two requests apart by URL.
 */
package com.lanvevan.tracker.ui.dealer;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.model.DeviceEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.Device.AlarmActivity;
import com.lanvevan.tracker.ui.Device.DeviceCmdActivity;
import com.lanvevan.tracker.ui.Device.DeviceCommandHistoryActivity;
import com.lanvevan.tracker.ui.Device.DevicePlaybackActivity;
import com.lanvevan.tracker.ui.Device.DeviceSettingsActivity;
import com.lanvevan.tracker.ui.Device.DeviceTrackActivity;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.CommonUtils;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

public class DealerDeviceFunctionsActivity extends BaseActivity implements View.OnClickListener{

    private final static String TAG = "DealerDeviceFunctionsActivity";
    /**
     * Back arrow of the title bar; iniView registers it, so a tap reaches onClick and finishes the
     * screen.
     */
    public   View mTabsBackView;

    /**
     * Stays 0 when the extra is missing, and both server queries return early on 0.
     */
    private int deviceId = 0;
    private String imei;
    private String deviceName;

    private TextView tvImei;

    /**
     * Device detail from the server; null until the detail response arrives, and the recharge and
     * availability checks do nothing while it is null.
     */
    private DeviceEntry entry;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate, so the fields already hold them during the base
        // class's creation steps; the detail query is sent only after super.onCreate returns.
        Bundle extras = getIntent().getExtras();
        deviceId = extras.getInt("deviceid");
        imei = extras.getString("imei");
        deviceName = extras.getString("devicename");

        super.onCreate(savedInstanceState);
        queryDetailById();
    }

    @Override
    protected void iniData() {
        super.iniData();
    }

    @Override
    protected void iniView() {
        setContentView(R.layout.activity_dealer_device_functions);
        //标题title
        TextView title = (TextView) findViewById(R.id.tabs_title);
        title.setText(deviceName);
        mTabsBackView = findViewById(R.id.tabs_back);
        tvImei = (TextView) findViewById(R.id.tv_imei);

        setOnClickByView(mTabsBackView);
        // Shows the IMEI from the extras at first; onResponse replaces it with the one in the
        // loaded record.
        tvImei.setText(imei);

        setOnClickByView(findViewById(R.id.rly_imei));
        setOnClickByView(findViewById(R.id.rly_devicemembership));
        setOnClickByView(findViewById(R.id.rly_devicedetail));
        setOnClickByView(findViewById(R.id.rly_devicemove));
        setOnClickByView(findViewById(R.id.rly_devicerecharge));
        setOnClickByView(findViewById(R.id.rly_devicesell));
        setOnClickByView(findViewById(R.id.rly_devicetrack));
        setOnClickByView(findViewById(R.id.rly_deviceplayback));
        setOnClickByView(findViewById(R.id.rly_devicecommand));
        setOnClickByView(findViewById(R.id.rly_devicecommandhis));
        setOnClickByView(findViewById(R.id.rly_devicealarms));
        setOnClickByView(findViewById(R.id.rly_devicesettings));
        setOnClickByView(findViewById(R.id.rly_deviceresetpwd));
        setOnClickByView(findViewById(R.id.rly_createdeviceaccount));
        setOnClickByView(findViewById(R.id.rly_devicesetpassword));
    }

    public void  setOnClickByView(View view){
        view.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onTitleLeftListener(View view) {
       onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Stays null for rows that act in place (clipboard copy, reset-password dialog, account
        // creation) or are blocked, so nothing is started for them.
        Intent intent = null;
        switch (view.getId()) {
            case R.id.tabs_back:
                finish();
                break;
            case R.id.rly_imei:{
                // Copies the current IMEI, which may already be the one taken from the loaded
                // record.
                CommonUtils.setClipboard(this,ItStringUtil.safeToString(imei));
                showShortToast(getStrByResId(R.string.clipboard));
            }break;
            case R.id.rly_devicemembership:
                intent = new Intent(this, DeviceCustomerTreeActivity.class);
                // These camelCase keys are added on top of the lowercase deviceid and devicename
                // extras that every started Intent receives below.
                intent.putExtra("deviceId",deviceId);
                intent.putExtra("deviceName",deviceName);
                break;
            case R.id.rly_devicedetail:
                intent = new Intent(this, DealerDeviceDetailActivity.class);
                break;
            case R.id.rly_devicemove:
                intent = new Intent(this, DeviceMoveActivity.class);
                break;
            case R.id.rly_devicerecharge:
                // recharge may return null, in which case nothing opens.
                intent=recharge();
                break;
            case R.id.rly_devicesell:
                intent = new Intent(this,DeviceSellActivity.class);
                break;
            case R.id.rly_createdeviceaccount:
                // Starts its own screen through launch, so intent stays null and the shared extras
                // below are not added.
                CreateDeviceAccountActivity.launch(this,deviceId,imei,deviceName);
                break;
            case R.id.rly_deviceplayback:
                // Returns before any Intent is built when the detail isn't loaded or the device is
                // no longer available; only the latter shows a toast.
                if(!checkDeviceAvailable()) return;
                intent = new Intent(this,DevicePlaybackActivity.class);
                break;
            case R.id.rly_devicetrack:
                if(!checkDeviceAvailable()) return;
                intent = new Intent(this, DeviceTrackActivity.class);
                break;
            case R.id.rly_devicecommand:
                if(!checkDeviceAvailable()) return;
                intent = new Intent(this, DeviceCmdActivity.class);
                break;
            case R.id.rly_devicecommandhis:
                if(!checkDeviceAvailable()) return;
                intent = new Intent(this, DeviceCommandHistoryActivity.class);
                break;
            case R.id.rly_devicealarms:
                if(!checkDeviceAvailable()) return;
                intent = new Intent(this, AlarmActivity.class);
                break;
            case R.id.rly_devicesettings:
                intent = new Intent(this, DeviceSettingsActivity.class);
                break;
            case R.id.rly_deviceresetpwd:
                resetPassword();
                break;
            case R.id.rly_devicesetpassword:
                intent =new Intent(this, SetPasswordActivity.class);
                intent.putExtra("targetId",deviceId);
                // The target name passed for this screen is the IMEI, not the device name.
                intent.putExtra("targetName",imei);
                intent.putExtra("targetType","device");
                break;

        }
        if (intent != null) {
            // Every launched screen gets the same four extras; entry may still be null if the
            // detail response has not arrived yet.
            intent.putExtra("deviceid", deviceId);
            intent.putExtra("imei", imei);
            intent.putExtra("devicename", deviceName);
            intent.putExtra("entry", entry);
            startActivity(intent);
        }
    }

    /**
     * Returns null both when the detail isn't loaded, silently, and when the record's lifelong
     * value is 1, which shows the code20042 message instead of opening the recharge screen.
     */
    private  Intent  recharge(){
        Intent intent=null;
        // 设备详情尚未加载
        if(entry==null) return null;
        if( entry.getRecord().getLifelong()==1){
            showShortToast(getStrByResId(R.string.code20042));
        }
        else {
            intent = new Intent(this,DeviceRechargeActivity.class);
        }
        return  intent;
    }

    /**
     * True only when the detail is loaded and its record reports available; a missing entry gives
     * false with no message, while an unavailable device shows the expired toast.
     */
    private  boolean   checkDeviceAvailable(){
        if(entry==null) return  false;
        if(!entry.getRecord().isAvailable()){
            showShortToast(getStrByResId(R.string.targetExpired));
            return  false;
        }
        return  true;
    }

    private void  resetPassword(){
        // Only the positive button sends the reset request; the negative button has no listener,
        // so it just closes the dialog.
        new AlertDialog.Builder(this). setTitle(getStrByResId(R.string.resetPwd)).setMessage(getStrByResId(R.string.resetPwdTip)).setPositiveButton(getStrByResId(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                queryResetPassword();
            }
        }).setNegativeButton(getStrByResId(R.string.cancel),null).show();
    }

    private void  queryResetPassword(){
        // Nothing is sent, and no progress dialog is shown, when no device id came in.
        if(deviceId==0) return;
        mProgressDialog.show();

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("deviceid", ItStringUtil.safeToString(deviceId));

        // The result comes back through onResponse, matched by urlResetDevicePasswd.
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlResetDevicePasswd, map));

    }

    private void queryDetailById() {
        if(deviceId==0) return;
        mProgressDialog.show();

        HashMap map = new HashMap();
        // The id goes as a decimal string, e.g. 42 becomes "42".
        map.put("deviceid", ""+deviceId);
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlDeviceDetailById, map));
    }

    @Override
    public void onResponse(String body, Call call, Response response, HttpPackageParams params) {
        super.onResponse(body, call, response, params);
        // The progress dialog is hidden before the result check, so it closes on failures too.
        hideProgressDialog();

        // Any result code other than NET_SUCCESS_CODE ends here with a toast mapped from that
        // code, leaving entry and the IMEI label unchanged.
        if (HttpUtils.getResultByJson(body) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(body), this));
            return;
        }

        if(params.getUrl().equals(Constants.Urls.urlResetDevicePasswd)){
            showShortToast(getStrByResId(R.string.resetPwdSuceess));
        }
        else
        if(params.getUrl().equals(Constants.Urls.urlDeviceDetailById)){
            // entry is replaced even if its record parses as null; the IMEI field and its label
            // change only when a record is present.
            entry = mGson.fromJson(body, DeviceEntry.class);
            if(entry!=null&&entry.getRecord()!=null){
               imei=ItStringUtil.safeToString(entry.getRecord().getImei());
               tvImei.setText(imei);
            }
        }
    }

}
