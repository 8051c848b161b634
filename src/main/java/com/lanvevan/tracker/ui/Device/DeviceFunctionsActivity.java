/*
 * Shows the function menu for one device and sends each row to its screen. onCreate takes the
 * device id and name from the launching intent, then requests the device record. When the record
 * arrives, onResponse stores it in mDevice and updateUi reveals the rows allowed by the device's
 * features and the stored user type. A second request then fetches the unread alarm count. Until
 * mDevice is set, no row opens a screen, and most rows also require a device that is valid and not
 * marked never online; each started screen gets the id, IMEI, name, two status flags and the
 * record itself.
 */
package com.lanvevan.tracker.ui.Device;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.model.ArmUnreadEntry;
import com.lanvevan.tracker.model.DeviceAndGpsoneEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.ui.customer.DeviceEfenceBindActivity;
import com.lanvevan.tracker.utils.CommonUtils;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 设备 --- 设备功能
 */

public class DeviceFunctionsActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG="DealerFunctionsActivity";
    public View mTabsBackView;
    public View vAlarmStatus,vTireAlarm;

    /**
     * Id of the shown device; 0 when the intent lacks it, in which case no record is requested and
     * no row can open a screen.
     */
    private int deviceId = 0;
    private String deviceName;
    /**
     * Stays null until the device record arrives; deviceName starts from the intent and is then
     * replaced by the record's name.
     */
    private String imei;
    /**
     * Set once in iniView from the stored user data; they decide which rows updateUi reveals.
     */
    private Boolean isVirtualUser, isReadOnlyEndUser;

    /**
     * Record from the device request; null until a successful answer, and the final block of
     * onClick needs it before starting any screen.
     */
    private DeviceAndGpsoneEntry.RecordBean mDevice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The launching intent must carry extras; deviceid and devicename are read before
        // super.onCreate, and iniView puts deviceName in the title.
        Bundle bundle = this.getIntent().getExtras();
        deviceId= bundle.getInt("deviceid");
        deviceName=bundle.getString("devicename");
        super.onCreate(savedInstanceState);
        // The unread alarm request is not sent here; it follows from the answer to this one.
        queryDeviceIniInfo();
    }

    @Override
    protected void iniData() {
        super.iniData();
    }

    @Override
    protected void iniView() {
        setContentView(R.layout.activity_device_functions);
        ((TextView)findViewById(R.id.tabs_title)).setText(deviceName);
        mTabsBackView=findViewById(R.id.tabs_back);
        setOnClickByView(mTabsBackView);
        vTireAlarm=findViewById(R.id.v_tire_status);
        vAlarmStatus = findViewById(R.id.v_alarm_status);
        // A read-only end user is one whose stored type is EndUser and whose isread value is 1; a
        // missing value reads as -1.
        isVirtualUser = mShareDataUser.getInt("type", -1) == Constants.CustomerType.Virtual;
        isReadOnlyEndUser = mShareDataUser.getInt("type", -1) == Constants.CustomerType.EndUser && mShareDataUser.getInt("isread", -1) == 1;
        setOnClickByView(findViewById(R.id.rly_imei));
        setOnClickByView(findViewById(R.id.rly_devicedetail));
        setOnClickByView(findViewById(R.id.rly_devicetrack));
        setOnClickByView(findViewById(R.id.rly_deviceplayback));
        setOnClickByView(findViewById(R.id.rly_devicecommand));
        setOnClickByView(findViewById(R.id.rly_devicecommandhis));
        setOnClickByView(findViewById(R.id.rly_devicealarms));
        setOnClickByView(findViewById(R.id.rly_devicesettings));
        setOnClickByView(findViewById(R.id.rly_tirepressure));
        setOnClickByView(findViewById(R.id.rly_obd));
        setOnClickByView(findViewById(R.id.rly_geofence));
        setOnClickByView(findViewById(R.id.rly_sharelocation));
    }

    /**
     * Every row registered here routes to onClick on this activity.
     */
    public void setOnClickByView(View view){
        view.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Title-bar left action; the back view itself goes through onClick, which calls finish.
     */
    @Override
    public void onTitleLeftListener(View v) {
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // startWithoutResult is cleared only for the detail row, whose result can carry a renamed
        // device.
        Intent intent = null;
        boolean startWithoutResult = true;
        switch (v.getId()){
            case R.id.tabs_back:
                finish();
                break;
            case R.id.rly_imei:
                // Copies the IMEI loaded with the record; this row works even before the record
                // arrives.
                CommonUtils.setClipboard(this, ItStringUtil.safeToString(imei));
                showShortToast(getStrByResId(R.string.clipboard));
                break;
            case R.id.rly_devicedetail:
                intent=new Intent(this,DeviceDetailActivity.class);
                startWithoutResult=false;
                break;
            case R.id.rly_devicetrack:
                if(!checkDeviceAvailable()) return;
                intent=new Intent(this,DeviceTrackActivity.class);
                intent.putExtra("lat",mDevice.getLat());
                intent.putExtra("lng",mDevice.getLng());
                break;
            case R.id.rly_deviceplayback:
                if(!checkDeviceAvailable()) return;
                intent=new Intent(this,DevicePlaybackActivity.class);
                intent.putExtra("lat",mDevice.getLat());
                intent.putExtra("lng",mDevice.getLng());
                break;
            case R.id.rly_devicecommand:
                if(!checkDeviceAvailable()) return;
                intent=new Intent(this,DeviceCmdActivity.class);
                break;
            case R.id.rly_devicecommandhis:
                if(!checkDeviceAvailable()) return;
                intent=new Intent(this,DeviceCommandHistoryActivity.class);
                break;
            case R.id.rly_devicealarms:
                if(!checkDeviceAvailable()) return;
                intent=new Intent(this,AlarmActivity.class);
                break;
            // Settings and detail skip checkDeviceAvailable, so they also open for an expired or
            // never-online device; before the device record has loaded they open nothing.
            case R.id.rly_devicesettings:
                intent=new Intent(this,DeviceSettingsActivity.class);
                break;
            case R.id.rly_tirepressure:
                if(!checkDeviceAvailable()) return;
                intent=new Intent(this,TirePressureActivity.class);
                break;
            case R.id.rly_obd:
                if(!checkDeviceAvailable()) return;
                intent=new Intent(this,DeviceObdActivity.class);
                break;
            case R.id.rly_geofence:
                if(!checkDeviceAvailable()) return;
                intent=new Intent(this,DeviceEfenceBindActivity.class);
                break;
            case R.id.rly_sharelocation:
                if(!checkDeviceAvailable()) return;
                intent=new Intent(this,ShareLocationListActivity.class);
                break;
        }

        // Rows that returned early or matched no case leave intent null; a row clicked before the
        // record loads also starts nothing here.
        if(intent!=null&&mDevice!=null){
            intent.putExtra("deviceid",deviceId);
            intent.putExtra("imei",imei);
            intent.putExtra("devicename",deviceName);
            intent.putExtra("available",mDevice.isValidate());
            // The neveronline extra uses the same speed of -9 that checkDeviceAvailable rejects.
            intent.putExtra("neveronline",mDevice.getSpeed()==-9?true:false);
            intent.putExtra("entry",mDevice);
            if(startWithoutResult){
                startActivity(intent);
            }else {
                // The detail screen's RESULT_OK answer comes back to onActivityResult under this
                // request code.
                startActivityForResult(intent,Constants.RequestCode.DeviceDetail);
            }
        }
    }

    /**
     * 校验 当前设备是否可用
     */
    private boolean checkDeviceAvailable() {
        // Before the record loads, the click is ignored without any message.
        if(mDevice==null) {
            return false;
        }
        // Expiry is checked first, so a device that is both expired and never online shows only
        // the expired toast.
        if(!mDevice.isValidate()){
            showShortToast(getStrByResId(R.string.targetExpired));
            return false;
        }
        if(mDevice.getSpeed()==-9){
            showShortToast(getStrByResId(R.string.targetUnactivated));
            return false;
        }
        return true;
    }

    /**
     * 请求设备 基础参数
     */
    private void queryDeviceIniInfo() {
        // Without a device id, nothing is requested and the progress dialog is not shown.
        if(deviceId==0) return;
        mProgressDialog.show();
        HashMap<String, String> hashmap = new HashMap<>();
        hashmap.put("deviceid", ItStringUtil.safeToString(deviceId));
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlDeviceAndGpsone, hashmap));
    }

    /**
     * 请求 未读的告警数量
     */
    private void loadDataArmUnread() {
        // Skips the request for an expired or never-online device; with no record at all it still
        // sends it.
        if (mDevice != null) {
            if (!mDevice.isValidate())
                return;
            if (mDevice.getSpeed() == -9)
                return;
        }
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("deviceid", ItStringUtil.safeToString(deviceId));
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlUnreadAlarmNumber, hashMap));
    }

    @Override
    public void onResponse(String json, Call call, Response response, HttpPackageParams httpPackageParams) {
        super.onResponse(json, call, response, httpPackageParams);
        // The dialog is hidden for every answer to either request, including failures.
        hideProgressDialog();
        // Any non-success result code shows its mapped error text and stops, so a failed device
        // request leaves mDevice null.
        if (HttpUtils.getResultByJson(json) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(json), this));
            return;
        }
        if (httpPackageParams.getUrl().equals(Constants.Urls.urlUnreadAlarmNumber)) {
            ArmUnreadEntry armUnreadEntry = null;
            try {
                // A parse failure leaves the entry null, and the alarm dot keeps its current
                // state.
                armUnreadEntry = mGson.fromJson(json, ArmUnreadEntry.class);
            } catch (Exception e) {
            }
            if (armUnreadEntry == null)
                return;
            int unreadCount = armUnreadEntry.getRecord();
            // The count is capped at ArmUnreadCount; only whether it is above zero affects the
            // view, e.g. 0 hides the dot and 7 shows it.
            if(unreadCount>Constants.DeviceConfig.ArmUnreadCount){
                unreadCount=Constants.DeviceConfig.ArmUnreadCount;
            }
            if (unreadCount > 0) {
                vAlarmStatus.setVisibility(View.VISIBLE);
            } else {
                vAlarmStatus.setVisibility(View.GONE);
            }
        }else if (httpPackageParams.getUrl().equals(Constants.Urls.urlDeviceAndGpsone)) {
            // An answer without a record leaves mDevice as it was and requests nothing more.
            DeviceAndGpsoneEntry deviceAndGpsoneEntry=mGson.fromJson(json,DeviceAndGpsoneEntry.class);
            if(deviceAndGpsoneEntry==null)
                return;
            if(deviceAndGpsoneEntry.getRecord()==null)
                return;
            mDevice=deviceAndGpsoneEntry.getRecord();
            // updateUi needs mDevice set first, and the unread request goes out only after the
            // record is known, so loadDataArmUnread can skip expired or never-online devices.
            updateUi();
            loadDataArmUnread();
        }
    }

    /**
     * 更新ui
     */
    private void updateUi() {
        // Rows are only made visible here, never hidden; the tire alarm dot shows only when the
        // device has both tire pressure data and a tire alarm.
        if(mDevice.isHastirepressure()){
           findViewById(R.id.rly_tirepressure).setVisibility(View.VISIBLE);
           findViewById(R.id.view_line_tirepressure).setVisibility(View.VISIBLE);
           if(mDevice.isHastirealarm()){
               vTireAlarm.setVisibility(View.VISIBLE);
           }
        }
        // hasobddata is an int flag, and only the value 1 reveals the OBD row.
        if (mDevice.getHasobddata() == 1) {
            findViewById(R.id.rly_obd).setVisibility(View.VISIBLE);
            findViewById(R.id.view_line_obd).setVisibility(View.VISIBLE);
        }
        // The record's name and IMEI replace the values from the intent and fill the IMEI row and
        // the title.
        deviceName=mDevice.getDevicename();
        imei=mDevice.getImei();
        ((TextView) findViewById(R.id.tv_imei)).setText(imei);
        ((TextView)findViewById(R.id.tabs_title)).setText(mDevice.getDevicename());
        // Command, command history, geofence and location sharing need a user who is neither
        // virtual nor a read-only end user; settings, below, are hidden only from virtual users.
        if(!isVirtualUser&&!isReadOnlyEndUser){
            findViewById(R.id.rly_devicecommand).setVisibility(View.VISIBLE);
            findViewById(R.id.rly_devicecommandhis).setVisibility(View.VISIBLE);
            findViewById(R.id.rly_geofence).setVisibility(View.VISIBLE);
            findViewById(R.id.rly_sharelocation).setVisibility(View.VISIBLE);
            findViewById(R.id.view_line_devicecommand).setVisibility(View.VISIBLE);
            findViewById(R.id.view_line_devicecommandhis).setVisibility(View.VISIBLE);
            findViewById(R.id.view_line_geofence).setVisibility(View.VISIBLE);
            findViewById(R.id.view_line_sharelocation).setVisibility(View.VISIBLE);
        }
        if(!isVirtualUser){
            findViewById(R.id.rly_devicesettings).setVisibility(View.VISIBLE);
            findViewById(R.id.view_line_devicesettings).setVisibility(View.VISIBLE);
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the detail screen, request code DeviceDetail, carries a new name;
        // an empty name keeps the current one.
        if(resultCode!=RESULT_OK) return;
        switch (requestCode){
            case Constants.RequestCode.DeviceDetail:
                String newName=data.getStringExtra("devicename");
                if(!TextUtils.isEmpty(newName)) {
                    deviceName=newName;
                    // Keeping the record's name in step means later screens also get the new name
                    // inside the entry extra.
                    mDevice.setDevicename(deviceName);
                    ((TextView)findViewById(R.id.tabs_title)).setText(deviceName);
                }
                break;
        }
    }
}
