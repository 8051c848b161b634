/*
 * Shows and edits the alert settings of one device, one switch per alert. onCreate reads the
 * device extras, iniView binds the ten switches, attaches a listener to each and asks the server
 * for the current settings; that response is parsed into settingsEntry and mirrored onto the
 * screen by updateUI. Each switch change sends its own request whose parameters hold the requested
 * value. onResponse matches the request URL: on success it sets the switch to that value and
 * writes it into settingsEntry's record, and on result code 10007 rollbackSwitchStatus turns the
 * switch back. settingsEntry stays null until the load succeeds, and while it is null switches
 * refuse to turn on and no update request is sent.
 */
package com.lanvevan.tracker.ui.Device;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.model.DeviceAlertSettingsEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.ui.customer.SetRestrictedDrivingAlarmActivity;
import com.lanvevan.tracker.utils.CalculateUtil;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.SettingsUtil;
import com.lanvevan.tracker.views.SwitchView;
import com.lanvevan.tracker.views.dialog.CustomArmDialog;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Also handles clicks itself: setOnClickByView registers this activity on the back tab and the
 * restricted-driving row, and onClick dispatches on the view id.
 */
public class DeviceSettingsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Sent as "fueltype". onResponse and rollbackSwitchStatus compare the echoed value with "1",
     * so 1 selects the refuel switch and any other value, including 0, selects the lost-fuel
     * switch.
     */
    private static final int FUEL_ALERT_TYPE_LOST = 0;
    private static final int FUEL_ALERT_TYPE_REFUEL = 1;

    /**
     * Sent as "doortype". The response and rollback code tests only for DOORSTATUS_OPEN, so any
     * other value is handled as the door-close switch.
     */
    private static final String DOORSTATUS_OPEN = "1";
    private static final String DOORSTATUS_CLOSE ="0";

    /**
     * Inclusive bounds checked against the speed after CalculateUtil.getKmValue has converted it,
     * not against the number the user typed.
     */
    private static final int OVERSPEED_MIN_VALUE = 10;
    private static final int OVERSPEED_MAX_VALUE = 400;

    /**
     * Inclusive bounds on the whole number typed into the engine-idle dialog. No unit conversion
     * is applied, unlike overspeed; a value below gets the min message and a value above gets the
     * max message.
     */
    private static final int ACCIDLE_MIN_VALUE = 2;
    private static final int ACCIDLE_MAX_VALUE = 120;

    /**
     * Inclusive bounds for the parking dialog, checked the same way as the engine-idle ones.
     */
    private static final int PARKING_MIN_VALUE = 2;
    private static final int PARKING_MAX_VALUE = 120;

    /**
     * Sent as "acctype". Response and rollback code compare with ACCTYPE_ACCON and treat every
     * other value as acc off.
     */
    private static final String ACCTYPE_ACCON = "1";
    private static final String ACCTYPE_ACCOFF = "0";

    /**
     * Bound in iniView. updateUI, onResponse and rollbackSwitchStatus set their state with
     * setOpened, and the listeners set it with toggleSwitch.
     */
    private SwitchView mSwitchOverspeed;
    private SwitchView mSwitchAccon;
    private SwitchView mSwitchAccoff;
    private SwitchView mSwitchDooropen;
    private SwitchView mSwitchDoorclose;
    private SwitchView mSwitchLostFuel;
    private SwitchView mSwitchReFuel;
    private SwitchView mSwitchEngineIdle;
    private SwitchView mSwitchParking;
    private SwitchView mSwitchOffline;


    private static final String TAG = "DeviceSettingsActivity";
    /**
     * Zero makes queryAlertSettings return without a request, so settingsEntry stays null and no
     * switch can be turned on.
     */
    private long deviceId = 0;
    private String imei;
    private String deviceName;
    public View mTabsBackView;
    private boolean available;
    private boolean neverOnline;
    /**
     * Null until the urlGetDeviceAlertSettings response is parsed in onResponse, its only
     * assignment. Successful updates write into its record, so later dialogs pre-fill with the
     * last value the server accepted.
     */
    private DeviceAlertSettingsEntry settingsEntry = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate, so deviceName and deviceId are already set
        // when the base class runs. "deviceid" is read as an int and widened to long.
        Bundle b = getIntent().getExtras();
        deviceId = b.getInt("deviceid");
        imei = b.getString("imei");
        deviceName = b.getString("devicename");
        available = b.getBoolean("available");
        neverOnline = b.getBoolean("neveronline");

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void iniData() {
        super.iniData();
    }

    @Override
    protected void iniView() {
        // The title comes from the "devicename" extra read in onCreate.
        setContentView(R.layout.activity_device_setting);
        TextView titleView = findViewById(R.id.tabs_title);
        titleView.setText(deviceName);

        mTabsBackView = findViewById(R.id.tabs_back);
        setOnClickByView(mTabsBackView);

        // Only the restricted-driving row and the back tab route clicks to onClick. The switches
        // report through their own state listeners.
        setOnClickByView(findViewById(R.id.rly_restricteddriving));
        mSwitchOverspeed = (SwitchView) findViewById(R.id.switch_view);
        mSwitchAccon = (SwitchView) findViewById(R.id.accon_switch_view);
        mSwitchAccoff = (SwitchView) findViewById(R.id.accoff_switch_view);
        mSwitchDooropen = (SwitchView) findViewById(R.id.switchview_dooropen);
        mSwitchDoorclose = (SwitchView) findViewById(R.id.switchview_doorclose);
        mSwitchLostFuel = (SwitchView) findViewById(R.id.switchview_oilLeakAlarm);
        mSwitchReFuel = (SwitchView) findViewById(R.id.switchview_refuelAlarm);
        mSwitchEngineIdle = (SwitchView) findViewById(R.id.switchview_engineIdleAlarm);
        mSwitchParking = (SwitchView) findViewById(R.id.switchview_parkingAlarm);
        mSwitchOffline = (SwitchView) findViewById(R.id.switchview_offlineAlarm);

        //超速开关
        handleOverspeedSwitch();
        //acc on 开关
        handleAcconSwitch();
        //acc off 开关
        handleAccoffSwitch();
        //dooropen 开关
        handleDooropenSwitch();
        //door close 开关
        handleDoorcloseSwitch();
        //lost fuel
        handleLostFuelSwitch();
        //refuel 开关
        handleRefuelSwitch();
        //怠速告警
        handleEngineIdleSwitch();
        //停车提醒
        handleParkingSwitch();
        //下线提醒
        handleOfflineSwitch();

        //查询详细的告警信息 期待获取速度值
        queryAlertSettings();
    }

    /**
     * Turning on opens a dialog for the speed threshold, validates and converts the input, then
     * sends switch "1" with the converted value. Turning off sends "0" with an empty value and no
     * dialog.
     */
    private void handleOverspeedSwitch() {
        mSwitchOverspeed.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                // The switch is shown on first. The null check and each rejection path below
                // switch it back off, so it only stays on while a request with "1" is pending.
                mSwitchOverspeed.toggleSwitch(true);
                if(settingsEntry == null){
                    mSwitchOverspeed.toggleSwitch(false);
                    return;
                }

                final CustomArmDialog dialog = new CustomArmDialog(DeviceSettingsActivity.this);
                // speedingvalue is kept as a string. It is parsed to double and shown through
                // getSpeedValueDisplay, and the unit label comes from SettingsUtil using
                // mShareData, so the field shows the same unit the user is expected to type.
                dialog.setTitle(getStrByResId(R.string.overspeedSet)).setEditTxt(CalculateUtil.getSpeedValueDisplay(DeviceSettingsActivity.this, Double.parseDouble(settingsEntry.getRecord().getSpeedingvalue()))).showDialog();
                dialog.setUnitTextView(SettingsUtil.getSpeedUnitShow(DeviceSettingsActivity.this, mShareData));
                dialog.setmDialogLisTener(new CustomArmDialog.CustomDialogLisTener() {
                    @Override
                    public void onClick(int action, String value) {
                        // Any action other than DialogOperationDone turns the switch back off and
                        // sends nothing.
                        if(action == Constants.DialogOperationDone){
                            //点击了确定
                            if(ItStringUtil.isEmpty(value)){
                                showShortToast(getStrByResId(R.string.overspeedBetweenError));
                                mSwitchOverspeed.toggleSwitch(false);
                                return;
                            }

                            // isDigitsOnly rejects signs and decimal points, so only whole
                            // non-negative numbers reach the unit conversion below. It accepts
                            // the digits of any script, which BigDecimal reads as well.
                            if(!TextUtils.isDigitsOnly(value)){
                                showShortToast(getStrByResId(R.string.overspeedBetweenError));
                                mSwitchOverspeed.toggleSwitch(false);
                                return;
                            }

                            //转化为公里值
                            String kmValue = CalculateUtil.getKmValue(DeviceSettingsActivity.this, new BigDecimal(value).doubleValue());

                            // Under an Arabic default locale the converted string goes through
                            // convertArabicNumberChar before Double.parseDouble reads it below.
                            if ("ar".equals(Locale.getDefault().getLanguage())) {
                                kmValue = ItStringUtil.convertArabicNumberChar(kmValue);
                            }

                            //判断这个值转化为公里值时候是否正确
                            double speed = Double.parseDouble(kmValue);
                            // Checked on the converted value: 9 is rejected, 10 and 400 pass, and
                            // 401 is rejected, all with the same between-range message.
                            if(speed < OVERSPEED_MIN_VALUE || speed > OVERSPEED_MAX_VALUE){
                                showShortToast(getStrByResId(R.string.overspeedBetweenError));
                                mSwitchOverspeed.toggleSwitch(false);
                                return;
                            }

                            // The dialog is dismissed only after a valid value has been sent. On
                            // each rejection it stays open with the switch off.
                            queryUpdateOverspeedSettings("1", kmValue);
                            dialog.dismiss();
                        }else{
                            mSwitchOverspeed.toggleSwitch(false);
                        }
                    }
                });
            }

            @Override
            public void toggleToOff(SwitchView view) {
                // Sends "0" with an empty "overspeed". onResponse stores the threshold only when
                // enabling, so the previous speedingvalue still pre-fills the next dialog.
                mSwitchOverspeed.toggleSwitch(false);
                queryUpdateOverspeedSettings("0","");
            }
        });
    }

    /**
     * ACC-on alert: no dialog, just sends "1" or "0" with acctype ACCTYPE_ACCON.
     */
    private void handleAcconSwitch() {
        mSwitchAccon.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {

            @Override
            public void toggleToOn(SwitchView view) {
                // Same show-then-revert pattern as overspeed: the switch stays on only if the
                // settings have loaded and the request goes out.
                mSwitchAccon.toggleSwitch(true);
                if(settingsEntry == null){
                    mSwitchAccon.toggleSwitch(false);
                    return;
                }

                queryUpdateAccOnAlarm("1");
            }

            @Override
            public void toggleToOff(SwitchView view) {
                mSwitchAccon.toggleSwitch(false);
                queryUpdateAccOnAlarm("0");
            }
        });
    }

    /**
     * ACC-off alert. It posts to the same URL as ACC-on but with acctype ACCTYPE_ACCOFF, and the
     * response branch uses that type to pick the switch.
     */
    private void handleAccoffSwitch() {
        mSwitchAccoff.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {

            @Override
            public void toggleToOn(SwitchView view) {
                mSwitchAccoff.toggleSwitch(true);
                if(settingsEntry == null){
                    mSwitchAccoff.toggleSwitch(false);
                    return;
                }

                queryUpdateAccOffAlarm("1");
            }

            @Override
            public void toggleToOff(SwitchView view) {
                mSwitchAccoff.toggleSwitch(false);
                queryUpdateAccOffAlarm("0");
            }
        });
    }

    /**
     * Door-open alert: sends doortype DOORSTATUS_OPEN with the new switch value.
     */
    private void handleDooropenSwitch() {
        mSwitchDooropen.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {

            @Override
            public void toggleToOn(SwitchView view) {
                mSwitchDooropen.toggleSwitch(true);
                if(settingsEntry == null){
                    mSwitchDooropen.toggleSwitch(false);
                    return;
                }
                queryUpdateDoorOpenAlarm("1");
            }

            @Override
            public void toggleToOff(SwitchView view) {
                mSwitchDooropen.toggleSwitch(false);
                queryUpdateDoorOpenAlarm("0");
            }
        });
    }

    /**
     * Door-close alert: same URL as door-open, told apart in onResponse by doortype
     * DOORSTATUS_CLOSE.
     */
    private void handleDoorcloseSwitch() {
        mSwitchDoorclose.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {

            @Override
            public void toggleToOn(SwitchView view) {
                mSwitchDoorclose.toggleSwitch(true);
                if(settingsEntry == null){
                    mSwitchDoorclose.toggleSwitch(false);
                    return;
                }
                queryUpdateDoorCloseAlarm("1");
            }

            @Override
            public void toggleToOff(SwitchView view) {
                mSwitchDoorclose.toggleSwitch(false);
                queryUpdateDoorCloseAlarm("0");
            }
        });
    }

    /**
     * Lost-fuel alert: sends fueltype 0 (FUEL_ALERT_TYPE_LOST).
     */
    private void handleLostFuelSwitch() {
        mSwitchLostFuel.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {

            @Override
            public void toggleToOn(SwitchView view) {
                mSwitchLostFuel.toggleSwitch(true);
                if(settingsEntry == null){
                    mSwitchLostFuel.toggleSwitch(false);
                    return;
                }
                queryUpdateFuelAlertSwitch(FUEL_ALERT_TYPE_LOST,"1");
            }

            @Override
            public void toggleToOff(SwitchView view) {
                mSwitchLostFuel.toggleSwitch(false);
                queryUpdateFuelAlertSwitch(FUEL_ALERT_TYPE_LOST,"0");
            }
        });
    }

    /**
     * Refuel alert: sends fueltype 1 (FUEL_ALERT_TYPE_REFUEL), which is the value onResponse tests
     * for.
     */
    private void handleRefuelSwitch() {
        mSwitchReFuel.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {

            @Override
            public void toggleToOn(SwitchView view) {
                mSwitchReFuel.toggleSwitch(true);
                if(settingsEntry == null){
                    mSwitchReFuel.toggleSwitch(false);
                    return;
                }
                queryUpdateFuelAlertSwitch(FUEL_ALERT_TYPE_REFUEL,"1");
            }

            @Override
            public void toggleToOff(SwitchView view) {
                mSwitchReFuel.toggleSwitch(false);
                queryUpdateFuelAlertSwitch(FUEL_ALERT_TYPE_REFUEL,"0");
            }
        });
    }

    /**
     * Turning on asks for an idle threshold and sends it with "1". Turning off sends the stored
     * threshold with "0".
     */
    private void handleEngineIdleSwitch() {
        mSwitchEngineIdle.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {

            @Override
            public void toggleToOn(SwitchView view) {
                mSwitchEngineIdle.toggleSwitch(true);
                if(settingsEntry == null){
                    mSwitchEngineIdle.toggleSwitch(false);
                    return;
                }
                final CustomArmDialog dialog = new CustomArmDialog(DeviceSettingsActivity.this);
                // The dialog is pre-filled with the stored accidlevalue and labelled with the
                // R.string.m unit string.
                dialog.setTitle(getStrByResId(R.string.time)).setEditTxt(ItStringUtil.safeToString(settingsEntry.getRecord().getAccidlevalue())).setUnitTextView(getStrByResId(R.string.m)).showDialog();
                dialog.setmDialogLisTener(new CustomArmDialog.CustomDialogLisTener() {
                    @Override
                    public void onClick(int action, String value) {
                        if(action == Constants.DialogOperationDone){
                            //点击了确定
                            if(ItStringUtil.isEmpty(value)){
                                showShortToast(getStrByResId(R.string.overtimeMinError));
                                mSwitchEngineIdle.toggleSwitch(false);
                                return;
                            }

                            // isDigitsOnly keeps signs and decimal points out, so Long.parseLong
                            // below only reads digit characters.
                            if(!TextUtils.isDigitsOnly(value)){
                                showShortToast(getStrByResId(R.string.overtimeMinError));
                                mSwitchEngineIdle.toggleSwitch(false);
                                return;
                            }

                            long outTime = Long.parseLong(value);
                            // Example: 1 shows overtimeMinError, 2 through 120 are accepted, and
                            // 121 shows overtimeMaxError. Each rejection turns the switch back off
                            // and leaves the dialog open.
                            if(outTime < ACCIDLE_MIN_VALUE){
                                showShortToast(getStrByResId(R.string.overtimeMinError));
                                mSwitchEngineIdle.toggleSwitch(false);
                                return;
                            }

                            if(outTime > ACCIDLE_MAX_VALUE){
                                showShortToast(getStrByResId(R.string.overtimeMaxError));
                                mSwitchEngineIdle.toggleSwitch(false);
                                return;
                            }

                            // After the 2..120 check the value fits in an int unchanged.
                            queryUpdateAccIdleAlertSwitch((int)outTime,"1");
                            dialog.dismiss();
                        }else{
                            mSwitchEngineIdle.toggleSwitch(false);
                        }
                    }
                });
            }

            @Override
            public void toggleToOff(SwitchView view) {
                mSwitchEngineIdle.toggleSwitch(false);
                // The stored threshold is sent with "0", so switching off leaves the saved idle
                // value as it is.
                queryUpdateAccIdleAlertSwitch(settingsEntry.getRecord().getAccidlevalue(),"0");
            }
        });
    }

    /**
     * Parking alert: the same dialog flow as engine idle, using the parking bounds and
     * "parkingthreshold".
     */
    private void handleParkingSwitch() {
        mSwitchParking.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {

            @Override
            public void toggleToOn(SwitchView view) {
                mSwitchParking.toggleSwitch(true);
                if(settingsEntry == null){
                    mSwitchParking.toggleSwitch(false);
                    return;
                }
                final CustomArmDialog dialog = new CustomArmDialog(DeviceSettingsActivity.this);
                // Pre-filled with the stored parkingvalue.
                dialog.setTitle(getStrByResId(R.string.time)).setEditTxt(ItStringUtil.safeToString(settingsEntry.getRecord().getParkingvalue())).setUnitTextView(getStrByResId(R.string.m)).showDialog();
                dialog.setmDialogLisTener(new CustomArmDialog.CustomDialogLisTener() {
                    @Override
                    public void onClick(int action, String value) {
                        if(action == Constants.DialogOperationDone){
                            //点击了确定
                            if(ItStringUtil.isEmpty(value)){
                                showShortToast(getStrByResId(R.string.overtimeMinError));
                                mSwitchParking.toggleSwitch(false);
                                return;
                            }

                            if(!TextUtils.isDigitsOnly(value)){
                                showShortToast(getStrByResId(R.string.overtimeMinError));
                                mSwitchParking.toggleSwitch(false);
                                return;
                            }

                            // Example: "0" is below PARKING_MIN_VALUE and "130" is above
                            // PARKING_MAX_VALUE. Each shows its own message and turns the switch
                            // off.
                            long outTime = Long.parseLong(value);
                            if(outTime < PARKING_MIN_VALUE){
                                showShortToast(getStrByResId(R.string.overtimeMinError));
                                mSwitchParking.toggleSwitch(false);
                                return;
                            }

                            if(outTime > PARKING_MAX_VALUE){
                                showShortToast(getStrByResId(R.string.overtimeMaxError));
                                mSwitchParking.toggleSwitch(false);
                                return;
                            }

                            queryUpdateParkingAlertSwitch((int)outTime,"1");
                            dialog.dismiss();
                        }else{
                            mSwitchParking.toggleSwitch(false);
                        }
                    }
                });
            }

            @Override
            public void toggleToOff(SwitchView view) {
                mSwitchParking.toggleSwitch(false);
                // The current parkingvalue is sent with switch "0", so the saved threshold stays
                // as it is.
                queryUpdateParkingAlertSwitch(settingsEntry.getRecord().getParkingvalue(),"0");
            }
        });
    }

    /**
     * Offline alert: no dialog, sends "alarmswitch" "1" or "0".
     */
    private void handleOfflineSwitch() {
        mSwitchOffline.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {

            @Override
            public void toggleToOn(SwitchView view) {
                mSwitchOffline.toggleSwitch(true);
                if(settingsEntry == null){
                    mSwitchOffline.toggleSwitch(false);
                    return;
                }
                queryUpdateOfflineAlertSwitch("1");
            }

            @Override
            public void toggleToOff(SwitchView view) {
                mSwitchOffline.toggleSwitch(false);
                queryUpdateOfflineAlertSwitch("0");
            }
        });
    }

    /**
     * Used by iniView for the views whose clicks onClick handles.
     */
    public void setOnClickByView(View view){
        view.setOnClickListener(this);
    }

    /**
     * Copies the loaded record onto the screen: each switch opens only when its flag is exactly 1,
     * so 0 or any other number shows it off. Returns without change when the entry or its record
     * is missing.
     */
    public void updateUI(){
        if(settingsEntry == null || settingsEntry.getRecord() == null){
            return;
        }

        int speedingswitch = settingsEntry.getRecord().getSpeeding();
        if(speedingswitch == 1){
            mSwitchOverspeed.setOpened(true);
        }else{
            mSwitchOverspeed.setOpened(false);
        }

        // The stored speed string is parsed and shown with its unit by getSpeedDisplayWithUnit.
        setTxtById(R.id.over_tv, CalculateUtil.getSpeedDisplayWithUnit(this, Double.parseDouble(settingsEntry.getRecord().getSpeedingvalue())));
        // Idle and parking thresholds are shown as the number followed by the R.string.m text.
        setTxtById(R.id.tv_accidlevalue, ItStringUtil.safeToString(settingsEntry.getRecord().getAccidlevalue()) + getStrByResId(R.string.m));
        setTxtById(R.id.tv_parkingvalue, ItStringUtil.safeToString(settingsEntry.getRecord().getParkingvalue()) + getStrByResId(R.string.m));

        //accon
        int acconVal    = settingsEntry.getRecord().getAccon();
        boolean acconSwitch = (1 == acconVal)?true:false;
        mSwitchAccon.setOpened(acconSwitch);

        //accoff
        int accoffVal    = settingsEntry.getRecord().getAccoff();
        boolean accoffSwitch = (1 == accoffVal)?true:false;
        mSwitchAccoff.setOpened(accoffSwitch);

        //dooropen
        int dooropenVal    = settingsEntry.getRecord().getDooropen();
        boolean dooropenSwitch = (1 == dooropenVal)?true:false;
        mSwitchDooropen.setOpened(dooropenSwitch);

        //doorclose
        int doorcloseVal    = settingsEntry.getRecord().getDoorclose();
        boolean doorcloseSwitch = (1 == doorcloseVal)?true:false;
        mSwitchDoorclose.setOpened(doorcloseSwitch);

        //lost fuel
        int lostFuelVal    = settingsEntry.getRecord().getOilsteal();
        boolean lostFuelSwitch = (1 == lostFuelVal)?true:false;
        mSwitchLostFuel.setOpened(lostFuelSwitch);

        //refuel
        int refuelVal    = settingsEntry.getRecord().getRefuel();
        boolean refuelSwitch = (1 == refuelVal)?true:false;
        mSwitchReFuel.setOpened(refuelSwitch);

        //停车提醒
        int parkingVal    = settingsEntry.getRecord().getParking();
        boolean parkingSwitch = (1 == parkingVal)?true:false;
        mSwitchParking.setOpened(parkingSwitch);

        //怠速告警
        int accidleVal    = settingsEntry.getRecord().getAccidle();
        boolean accidleSwitch = (1 == accidleVal)?true:false;
        mSwitchEngineIdle.setOpened(accidleSwitch);

        //下线提醒
        int offlineVal    = settingsEntry.getRecord().getOffline();
        boolean offlineSwitch = (1 == offlineVal)?true:false;
        mSwitchOffline.setOpened(offlineSwitch);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onTitleLeftListener(View v) {
        onBackPressed();
    }

    /**
     * Called for result code 10007. The request parameters hold the value that was asked for, so
     * the switch is set to the opposite: a requested "1" shows it off and anything else shows it
     * on. settingsEntry is left as it is, because onResponse writes it only on success. Example:
     * turning door close off sends doortype "0" and doorswitch "0", so this sets mSwitchDoorclose
     * back on. URLs with no branch here, such as the settings load, change nothing.
     */
    private void rollbackSwitchStatus(HttpPackageParams httpPackageParams) {
        String url = httpPackageParams.getUrl();
        if(url.equals(Constants.Urls.urlSaveOverspeedAlarmInfo)){
            String oldSwitchVal = httpPackageParams.getParams().get("overspeedswitch");
            if("1".equals(oldSwitchVal)){
                mSwitchOverspeed.setOpened(false);
            }else{
                mSwitchOverspeed.setOpened(true);
            }
        }else if(url.equals(Constants.Urls.urlSaveAccAlarmInfo)){
            String oldAccSwitch = httpPackageParams.getParams().get("accswitch");
            String oldAccType = httpPackageParams.getParams().get("acctype");

            // acctype is always present here, because both ACC query methods put it.
            if(oldAccType.equals(ACCTYPE_ACCON)){
                //accon
                if("1".equals(oldAccSwitch)){
                    mSwitchAccon.setOpened(false);
                }else{
                    mSwitchAccon.setOpened(true);
                }
            }else{
                //accoff
                if("1".equals(oldAccSwitch)){
                    mSwitchAccoff.setOpened(false);
                }else{
                    mSwitchAccoff.setOpened(true);
                }
            }
        }else if(url.equals(Constants.Urls.urlSaveDoorAlertSettings)){
            String switchvalue = httpPackageParams.getParams().get("doorswitch");
            String doortype = httpPackageParams.getParams().get("doortype");

            // Any doortype other than DOORSTATUS_OPEN reverts the door-close switch.
            if(doortype.equals(DOORSTATUS_OPEN)){
                //dooropen
                if("1".equals(switchvalue)){
                    mSwitchDooropen.setOpened(false);
                }else{
                    mSwitchDooropen.setOpened(true);
                }
            }else{
                //doorclose
                if("1".equals(switchvalue)){
                    mSwitchDoorclose.setOpened(false);
                }else{
                    mSwitchDoorclose.setOpened(true);
                }
            }

        }else if(url.equals(Constants.Urls.urlEditAccIdleSwitch)){

            // The engine-idle, parking and offline requests all use the key "alarmswitch", so the
            // URL decides which switch is reverted.
            String alarmswitch = httpPackageParams.getParams().get("alarmswitch");
            if(alarmswitch.equals("1")){
                mSwitchEngineIdle.setOpened(false);
            }else{
                mSwitchEngineIdle.setOpened(true);
            }
        }else if(url.equals(Constants.Urls.urlEditParkingSwitch)){
            String alarmswitch = httpPackageParams.getParams().get("alarmswitch");
            if(alarmswitch.equals("1")){
                mSwitchParking.setOpened(false);
            }else{
                mSwitchParking.setOpened(true);
            }
        }else if(url.equals(Constants.Urls.urlEditOfflineSwitch)){
            String alarmswitch = httpPackageParams.getParams().get("alarmswitch");
            if(alarmswitch.equals("1")){
                mSwitchOffline.setOpened(false);
            }else{
                mSwitchOffline.setOpened(true);
            }
        }else if(url.equals(Constants.Urls.urlEditFuelSwitch)){
            String switchvalue = httpPackageParams.getParams().get("fuelswitch");
            String fuelType = httpPackageParams.getParams().get("fueltype");

            // "1" is FUEL_ALERT_TYPE_REFUEL as sent by queryUpdateFuelAlertSwitch, and "0" falls
            // through to lost fuel.
            if(fuelType.equals("1")){
                //refuel
                if("1".equals(switchvalue)){
                    mSwitchReFuel.setOpened(false);
                }else{
                    mSwitchReFuel.setOpened(true);
                }
            }else{
                //lost fuel
                if("1".equals(switchvalue)){
                    mSwitchLostFuel.setOpened(false);
                }else{
                    mSwitchLostFuel.setOpened(true);
                }
            }
        }
    }

    @Override
    public void onResponse(String response, Call call, Response rawResponse, HttpPackageParams httpPackageParams) {
        super.onResponse(response, call, rawResponse, httpPackageParams);
        hideProgressDialog();

        // On any non-success code the message from ErrorUtil is shown. Only 10007 reverts the
        // switch; for other codes the switch keeps the state the user gave it and settingsEntry is
        // not updated.
        if(HttpUtils.getResultByJson(response) != Constants.Config.NET_SUCCESS_CODE){
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(response), this));

            if(HttpUtils.getResultByJson(response) == 10007){
                //需要回滚开关状态
                rollbackSwitchStatus(httpPackageParams);
            }
            return;
        }
        // On success each branch sets the switch to the requested value and, for most alerts,
        // writes that value into settingsEntry's record, so the screen and the cached record
        // match.
        if(httpPackageParams.getUrl().equals(Constants.Urls.urlSaveOverspeedAlarmInfo)){
            String switchVal = httpPackageParams.getParams().get("overspeedswitch");
            if("1".equals(switchVal)){
                // The threshold and its label are updated only when enabling. A disable request's
                // empty "overspeed" is never stored.
                settingsEntry.getRecord().setSpeedingvalue(httpPackageParams.getParams().get("overspeed"));

                setTxtById(R.id.over_tv, CalculateUtil.getSpeedDisplayWithUnit(this, Double.parseDouble(settingsEntry.getRecord().getSpeedingvalue())));
                mSwitchOverspeed.setOpened(true);
            }else{
                mSwitchOverspeed.setOpened(false);
            }
        }else if(httpPackageParams.getUrl().equals(Constants.Urls.urlSaveAccAlarmInfo)){

            String switchVal = httpPackageParams.getParams().get("accswitch");
            String acctype = httpPackageParams.getParams().get("acctype");

            if(acctype.equals(ACCTYPE_ACCON)){
                //accon
                if("1".equals(switchVal)){
                    mSwitchAccon.setOpened(true);
                }else{
                    mSwitchAccon.setOpened(false);
                }

                // safeToInt turns "1" or "0" into the flag that updateUI later compares with 1.
                settingsEntry.getRecord().setAccon(ItStringUtil.safeToInt(switchVal));

            }else{
                //accoff
                if("1".equals(switchVal)){
                    mSwitchAccoff.setOpened(true);
                }else{
                    mSwitchAccoff.setOpened(false);
                }

                settingsEntry.getRecord().setAccoff(ItStringUtil.safeToInt(switchVal));
            }
        }else if(httpPackageParams.getUrl().equals(Constants.Urls.urlGetDeviceAlertSettings)){
            // The whole response body is parsed into a new entry. After this the null guards in
            // the listeners and query methods let changes through.
            settingsEntry = mGson.fromJson(response, DeviceAlertSettingsEntry.class);
            updateUI();
        }else if(httpPackageParams.getUrl().equals(Constants.Urls.urlSaveDoorAlertSettings)){
            String switchvalue = httpPackageParams.getParams().get("doorswitch");
            String doortype = httpPackageParams.getParams().get("doortype");

            if(doortype.equals(DOORSTATUS_OPEN)){
                //dooropen
                if("1".equals(switchvalue)){
                    mSwitchDooropen.setOpened(true);
                }else{
                    mSwitchDooropen.setOpened(false);
                }

                // Door flags are stored per type, so door-open and door-close states are kept
                // apart even though they share one URL.
                settingsEntry.getRecord().setDooropen(ItStringUtil.safeToInt(switchvalue));
            }else{
                //doorclose
                if("1".equals(switchvalue)){
                    mSwitchDoorclose.setOpened(true);
                }else{
                    mSwitchDoorclose.setOpened(false);
                }

                settingsEntry.getRecord().setDoorclose(ItStringUtil.safeToInt(switchvalue));
            }
        }else if(httpPackageParams.getUrl().equals(Constants.Urls.urlEditAccIdleSwitch)){

            String alarmswitch = httpPackageParams.getParams().get("alarmswitch");
            if(alarmswitch.equals("1")){
                // The threshold is read back from the request parameters, not from the response
                // body, and is stored only when enabling.
                int accidlevalue = ItStringUtil.safeToInt(httpPackageParams.getParams().get("accidlethreshold"));
                settingsEntry.getRecord().setAccidlevalue(accidlevalue);
                setTxtById(R.id.tv_accidlevalue, ItStringUtil.safeToString(settingsEntry.getRecord().getAccidlevalue()) + getStrByResId(R.string.m));
                mSwitchEngineIdle.setOpened(true);
            }else{
                mSwitchEngineIdle.setOpened(false);
            }
        }else if(httpPackageParams.getUrl().equals(Constants.Urls.urlEditParkingSwitch)){
            String alarmswitch = httpPackageParams.getParams().get("alarmswitch");
            if(alarmswitch.equals("1")){
                // Parking threshold handled like engine idle: read back from the request, stored
                // and shown only on enable.
                int parkingvalue = ItStringUtil.safeToInt(httpPackageParams.getParams().get("parkingthreshold"));
                settingsEntry.getRecord().setParkingvalue(parkingvalue);
                setTxtById(R.id.tv_parkingvalue, ItStringUtil.safeToString(settingsEntry.getRecord().getParkingvalue()) + getStrByResId(R.string.m));
                mSwitchParking.setOpened(true);
            }else{
                mSwitchParking.setOpened(false);
            }
        }else if(httpPackageParams.getUrl().equals(Constants.Urls.urlEditFuelSwitch)){

            String switchvalue = httpPackageParams.getParams().get("fuelswitch");
            String fuelType = httpPackageParams.getParams().get("fueltype");

            if(fuelType.equals("1")){
                //refuel
                if("1".equals(switchvalue)){
                    mSwitchReFuel.setOpened(true);
                }else{
                    mSwitchReFuel.setOpened(false);
                }

                // The refuel flag is stored separately from the lost-fuel (oilsteal) flag, chosen
                // by the echoed fueltype.
                settingsEntry.getRecord().setRefuel(ItStringUtil.safeToInt(switchvalue));
            }else{
                //lost fuel
                if("1".equals(switchvalue)){
                    mSwitchLostFuel.setOpened(true);
                }else{
                    mSwitchLostFuel.setOpened(false);
                }

                settingsEntry.getRecord().setOilsteal(ItStringUtil.safeToInt(switchvalue));
            }
        }else if(httpPackageParams.getUrl().equals(Constants.Urls.urlEditOfflineSwitch)){
            String alarmswitch = httpPackageParams.getParams().get("alarmswitch");
            if(alarmswitch.equals("1")){
                mSwitchOffline.setOpened(true);
            }else{
                mSwitchOffline.setOpened(false);
            }

            // The flag is stored from the same "alarmswitch" parameter that chose the switch state
            // above.
            settingsEntry.getRecord().setOffline(ItStringUtil.safeToInt(httpPackageParams.getParams().get("alarmswitch")));
        }
    }

    /**
     * Loads the current alert settings for deviceId. onResponse parses the result into
     * settingsEntry and calls updateUI.
     */
    private void queryAlertSettings(){
        if(deviceId == 0){
            return;
        }

        mProgressDialog.show();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("deviceid", "" + deviceId);

        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlGetDeviceAlertSettings, params));
    }

    /**
     * View ids missing from the layout are ignored, and content goes through safeToString before
     * being shown.
     */
    void setTxtById(int viewId, String content) {
        TextView textView = (TextView) findViewById(viewId);
        if (textView != null) {
            textView.setText(ItStringUtil.safeToString(content));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.rly_restricteddriving:
                // The row does nothing until the settings have loaded.
                if(settingsEntry == null){
                    break;
                }
                Intent intent = new Intent(DeviceSettingsActivity.this, SetRestrictedDrivingAlarmActivity.class);
                intent.putExtra("deviceid", "" + deviceId);
                // The current restricted-driving state is passed as strings, read from
                // settingsEntry's record, so the row opens nothing until the settings have loaded.
                intent.putExtra("alarmswitch", "" + settingsEntry.getRecord().getRestricteddriving());
                intent.putExtra("restricteddrivingtime", settingsEntry.getRecord().getRestricteddrivingtime());
                // Request code 0 is the one onActivityResult checks for.
                startActivityForResult(intent, 0);
                break;
            case R.id.tabs_back:
                finish();
                break;
        }
    }

    /**
     * Each update method returns without sending while settingsEntry is null, shows the progress
     * dialog that onResponse hides, and uses parameter keys that onResponse and
     * rollbackSwitchStatus read back. A key renamed in one place must be renamed in all three.
     */
    private void queryUpdateOverspeedSettings(String switchValue, String value){
        if(settingsEntry == null){
            return;
        }

        mProgressDialog.show();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("deviceid", "" + deviceId);
        params.put("overspeedswitch", switchValue);
        // Empty when disabling; onResponse does not read it in that case.
        params.put("overspeed", value);

        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlSaveOverspeedAlarmInfo, params));
    }

    private void queryUpdateAccOnAlarm(String value){
        if(settingsEntry == null){
            return;
        }

        mProgressDialog.show();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("deviceid", "" + deviceId);
        // Fixed per method, so the ACC-on and ACC-off switches share one URL but are told apart in
        // the response.
        params.put("acctype", ACCTYPE_ACCON);
        params.put("accswitch", value);
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlSaveAccAlarmInfo, params));
    }

    private void queryUpdateAccOffAlarm(String value){
        if(settingsEntry == null){
            return;
        }
        mProgressDialog.show();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("deviceid", "" + deviceId);
        params.put("acctype", ACCTYPE_ACCOFF);
        params.put("accswitch", value);
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlSaveAccAlarmInfo, params));
    }

    private void queryUpdateDoorOpenAlarm(String value){
        if(settingsEntry == null){
            return;
        }
        mProgressDialog.show();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("deviceid", "" + deviceId);
        params.put("doortype", DOORSTATUS_OPEN);
        params.put("doorswitch", value);
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlSaveDoorAlertSettings, params));
    }

    private void queryUpdateDoorCloseAlarm(String value){
        if(settingsEntry == null){
            return;
        }
        mProgressDialog.show();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("deviceid", "" + deviceId);
        params.put("doortype", DOORSTATUS_CLOSE);
        params.put("doorswitch", value);
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlSaveDoorAlertSettings, params));
    }

    private void queryUpdateFuelAlertSwitch(int type,String value){
        if(settingsEntry == null){
            return;
        }

        mProgressDialog.show();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("deviceid", "" + deviceId);
        // The int type is sent as its decimal string: FUEL_ALERT_TYPE_LOST becomes "0" and
        // FUEL_ALERT_TYPE_REFUEL becomes "1", matching the "1" test in onResponse.
        params.put("fueltype", "" + type);
        params.put("fuelswitch", value);
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlEditFuelSwitch, params));
    }

    private void queryUpdateOfflineAlertSwitch(String value){
        if(settingsEntry == null){
            return;
        }

        mProgressDialog.show();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("deviceid", "" + deviceId);
        // Offline has no threshold; onResponse uses only this "alarmswitch" value.
        params.put("alarmswitch", value);
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlEditOfflineSwitch, params));
    }

    private void queryUpdateAccIdleAlertSwitch(int threshold,String value){
        if(settingsEntry == null){
            return;
        }

        mProgressDialog.show();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("deviceid", "" + deviceId);
        // Sent as a decimal string; onResponse reads it back with safeToInt when the switch is
        // "1".
        params.put("accidlethreshold", "" + threshold);
        params.put("alarmswitch", value);
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlEditAccIdleSwitch, params));
    }

    private void queryUpdateParkingAlertSwitch(int threshold, String value){
        if(settingsEntry == null){
            return;
        }

        mProgressDialog.show();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("deviceid", "" + deviceId);
        // Same shape as the engine-idle request, with "parkingthreshold" as the key that
        // onResponse reads back.
        params.put("parkingthreshold", "" + threshold);
        params.put("alarmswitch", value);
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlEditParkingSwitch, params));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches the startActivityForResult call in onClick. The result updates
        // only the cached record; nothing is sent from here. A result without "alarmswitch", or
        // one that arrives before the settings have (re)loaded, is skipped: the load brings the
        // saved state.
        if (requestCode == 0 && data != null && data.getStringExtra("alarmswitch") != null && settingsEntry != null) {
            String alarmswitch = "";
            String restricteddrivingtime = "";
            data.getStringExtra("deviceid");
            alarmswitch = data.getStringExtra("alarmswitch");
            restricteddrivingtime = data.getStringExtra("restricteddrivingtime");

            // The switch value comes back as a decimal string, matching the "" + int form onClick
            // sent, and is parsed to the record's int flag.
            settingsEntry.getRecord().setRestricteddriving(Integer.parseInt(alarmswitch));
            settingsEntry.getRecord().setRestricteddrivingtime(restricteddrivingtime);
        }
    }
}
