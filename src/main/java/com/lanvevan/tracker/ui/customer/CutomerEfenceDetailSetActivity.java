/*
 * Edits one geofence's name, optional overspeed limit and up to three daily time windows, then
 * sends them to the server as a create or an update. iniData reads the fence from Intent extras
 * and derives two switch flags; iniView binds the views, fills them through updateUI and wires
 * listeners that keep hasSpeedSwitch, isAllDaySwitch and the six time strings in step with the
 * screen. Tapping save runs saveSettings, which validates and calls apiNetwork; onResponse then
 * closes this screen, first opening a device-binding screen when a fence was created. Picked times
 * arrive through a static listener on DateDialogActivity, registered right after that activity is
 * started.
 */
package com.lanvevan.tracker.ui.customer;

import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.common.GpsApplication;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.ui.common.DateDialogActivity;
import com.lanvevan.tracker.utils.ApiNetwork;
import com.lanvevan.tracker.utils.CalculateUtil;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.SettingsUtil;
import com.lanvevan.tracker.views.SwitchView;

import java.util.Locale;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class CutomerEfenceDetailSetActivity extends BaseActivity {
    private final String TAG = "--EfenceDetailSet--";

    private long loginCustomerId;
    /**
     * Parsed with Long.parseLong only on the edit path of saveSettings, so it must hold a number
     * whenever isNewAdd is false.
     */
    private String fenceId; // long string
    private String fenceName;
    private String color;

    private int geofenceType;
    /**
     * Passed to the server unchanged in both create and update calls.
     */
    private String geofenceParam;
    private String maptype;
    /**
     * Holds the metric speed string: read from extras, replaced in saveSettings by the converted
     * value or by "" when the speed switch is off, and converted back to the display unit in
     * updateUI.
     */
    private String speed;

    private String usetimes;//字符串格式: 8:00,17:00;12:00,13:00;00:00,00:00 ，如果为空则为全天
    /**
     * Both flags start from hasSpeedAlertFn and isAllDayFn, are changed by the switch listeners
     * and setSwitchByInt, and decide which checks saveSettings runs.
     */
    private Boolean hasSpeedSwitch;
    private Boolean isAllDaySwitch;

    /**
     * Chooses newGeofence (uses loginCustomerId) or updateGeofence (uses fenceId and color) in
     * saveSettings.
     */
    private boolean isNewAdd;
    private EditText mEtFenceName;
    private EditText mEtSpeed;
    private SwitchView mSwitchSpeed, mSwitchAllday;

    /**
     * The 10 to 400 range is applied to the metric value, both when loading in hasSpeedAlertFn and
     * when saving, whatever unit the user sees.
     */
    private static final int OVERSPEED_MIN_VALUE = 10;
    private static final int OVERSPEED_MAX_VALUE = 400;
    private LinearLayout llyTime;
    private RelativeLayout rlySpeed;
    /**
     * The six window bounds default to "00:00"; initTime, the time pickers and saveSettings all
     * read and write these fields rather than the text views.
     */
    private String sStartTime1 = "00:00";
    private String sStartTime2 = "00:00";
    private String sStartTime3 = "00:00";
    private String sEndTime1 = "00:00";
    private String sEndTime2 = "00:00";
    private String sEndTime3 = "00:00";
    /**
     * Sent as usetimes when all-day is on, and matched exactly by isAllDayFn so a fence saved that
     * way reopens with all-day on.
     */
    private String sTime00 = "00:00,00:00;00:00,00:00;00:00,00:00";

    private ImageView mDel1;
    private ImageView mDel2;
    private TextView mStartTime1;
    private TextView mStartTime2;
    private TextView mStartTime3;
    private TextView mEndTime1;
    private TextView mEndTime2;
    private TextView mEndTime3;

    @Override
    protected void iniData() {
        super.iniData();
        setContentView(R.layout.activity_customer_efence_detial_set);

        // speed and usetimes must be read before the two flag helpers at the end, since both
        // helpers read those fields.
        isNewAdd = getIntent().getBooleanExtra("isNewAdd", false);
        // -1 when the extra is missing; the value is only sent on the create path.
        loginCustomerId = getIntent().getLongExtra("loginCustomerId", -1);
        fenceId = getIntent().getStringExtra("fenceId");
        geofenceType = getIntent().getIntExtra("geofenceType", Constants.DeviceConfig.EfenceTypeCircle);
        geofenceParam = getIntent().getStringExtra("geofenceParam");
        color = getIntent().getStringExtra("color");
        maptype = getIntent().getStringExtra("maptype");

        fenceName = getIntent().getStringExtra("fenceName");
        speed = ItStringUtil.safeToString(getIntent().getStringExtra("speed"));
        usetimes = getIntent().getStringExtra("usetimes");

        hasSpeedSwitch = hasSpeedAlertFn();
        isAllDaySwitch = isAllDayFn();
    }


    @Override
    protected void iniView() {
        super.iniView();

        ((TextView) (findViewById(R.id.tabs_title))).setText(getString(R.string.fence));
        ((TextView) (findViewById(R.id.tabs_right_tv))).setText(getString(R.string.save));
        ((TextView) (findViewById(R.id.tabs_right_tv))).setVisibility(View.VISIBLE);

        mEtFenceName = findViewById(R.id.et_geofencename);
        mEtSpeed = findViewById(R.id.et_speed);
        mSwitchSpeed = findViewById(R.id.switch_speed);
        mSwitchAllday = findViewById(R.id.switch_allday);
        rlySpeed = (RelativeLayout) findViewById(R.id.speed_rly);
        llyTime = (LinearLayout) findViewById(R.id.time_lly);
        mStartTime1 = (TextView) findViewById(R.id.tv_start1);
        mStartTime2 = (TextView) findViewById(R.id.tv_start2);
        mStartTime3 = (TextView) findViewById(R.id.tv_start3);
        mEndTime1 = (TextView) findViewById(R.id.tv_end1);
        mEndTime2 = (TextView) findViewById(R.id.tv_end2);
        mEndTime3 = (TextView) findViewById(R.id.tv_end3);
        mDel1 = findViewById(R.id.iv_del1);
        mDel2 = findViewById(R.id.iv_del2);


        // Runs after every view field above is assigned, because updateUI and initTime write into
        // them; the listeners below are attached only afterwards.
        updateUI();//从设置更新数据到UI

        findViewById(R.id.tabs_right_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveSettings();
            }
        });

        mEtFenceName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon needs both text and focus; the focus listener below covers the
                // other trigger, so the icon hides when focus leaves a non-empty field.
                if (s.length() > 0 && mEtFenceName.hasFocus()) {
                    mDel1.setVisibility(View.VISIBLE);
                } else {
                    mDel1.setVisibility(View.GONE);
                }
            }
        });

        mEtFenceName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditText editText = (EditText) v;
                if (hasFocus && editText.getText().length() > 0) {
                    mDel1.setVisibility(View.VISIBLE);
                } else {
                    mDel1.setVisibility(View.GONE);
                }
            }
        });

        mEtSpeed.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0 && mEtSpeed.hasFocus()) {
                    mDel2.setVisibility(View.VISIBLE);
                } else {
                    mDel2.setVisibility(View.GONE);
                }
            }
        });


        mEtSpeed.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditText editText = (EditText) v;
                if (hasFocus && editText.getText().length() > 0) {
                    mDel2.setVisibility(View.VISIBLE);
                } else {
                    mDel2.setVisibility(View.GONE);
                }
            }
        });

        mSwitchSpeed.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                // Mirrors setSwitchByInt's "on" branch, so a manual toggle and the initial load
                // leave the same view visibility and flag.
                view.setOpened(true);
                rlySpeed.setVisibility(View.VISIBLE);
                hasSpeedSwitch = true;
            }

            @Override
            public void toggleToOff(SwitchView view) {
                view.setOpened(false);
                rlySpeed.setVisibility(View.GONE);
                hasSpeedSwitch = false;
            }
        });

        mSwitchAllday.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                view.setOpened(true);
                // All-day on hides the three time windows; their stored strings are kept but
                // ignored by saveSettings.
                llyTime.setVisibility(View.GONE);
                isAllDaySwitch = true;
            }

            @Override
            public void toggleToOff(SwitchView view) {
                view.setOpened(false);
                llyTime.setVisibility(View.VISIBLE);
                isAllDaySwitch = false;
            }
        });

    }

    public void onDelFenceNameListener(View view) {
        // Clearing the text fires afterTextChanged with length 0, which hides mDel1.
        mEtFenceName.setText("");
    }

    public void onDelSpeedListener(View view) {
        mEtSpeed.setText("");
    }

    /**
     * Validates in order name, speed, then time windows; the first failure shows a toast and
     * returns, so no request is sent.
     */
    private void saveSettings() {

        String etSpeed = mEtSpeed.getText().toString().trim();
        fenceName = mEtFenceName.getText().toString().trim();

        // Only the trimmed text counts, so a name of spaces is treated as empty.
        if (ItStringUtil.isEmpty(fenceName)) {
            showShortToast(getStrByResId(R.string.fenceNameNull));
            mEtFenceName.requestFocus();
            return;
        }

        if (hasSpeedSwitch) {// 检查速度
            if (ItStringUtil.isEmpty(etSpeed)) {
                showShortToast(getStrByResId(R.string.overspeedBetweenError));
                mEtSpeed.requestFocus();
                return;
            }

            // isDigitsOnly rejects input such as "12.5" or "-3", so only whole numbers pass; it
            // counts any Unicode digit, which is why Arabic-language input is converted before
            // parsing below.
            if (!TextUtils.isDigitsOnly(etSpeed)) {
                showShortToast(getStrByResId(R.string.overspeedBetweenError));
                mEtSpeed.requestFocus();
                return;
            }

            Locale locale = Locale.getDefault();
            String sLanguage = locale.getLanguage();

            double overspeedDisplayValue = Double.parseDouble("ar".equals(sLanguage) ?
                    ItStringUtil.convertArabicNumberChar(etSpeed) : etSpeed); //如果是阿拉伯语，需要先转换一下数据

            // The entered number is in the user's display unit; the returned metric string is what
            // gets range-checked and stored in speed.
            String speedBaseStr = CalculateUtil.getKmValue(this, overspeedDisplayValue);  //根据单位返回 公制对应的值
            // The returned string is converted again for the "ar" language so Double.parseDouble
            // below can read it.
            if ("ar".equals(sLanguage)) {
                speedBaseStr = ItStringUtil.convertArabicNumberChar(speedBaseStr);
            }

            double speedBase = Double.parseDouble(speedBaseStr);
            // Example: if the metric string comes back as "450", 450 > 400 and the save is refused
            // with focus on the speed field.
            if (speedBase < OVERSPEED_MIN_VALUE || speedBase > OVERSPEED_MAX_VALUE) {
                showShortToast(getStrByResId(R.string.overspeedBetweenError));
                mEtSpeed.requestFocus();
                return;
            }

            speed = speedBaseStr;
        } else {
            // An empty speed is what hasSpeedAlertFn reads as "no speed alert" when the fence is
            // reopened.
            speed = "";
        }

        // All-day sends sTime00 instead of an empty string; isAllDayFn treats both as all-day.
        if (isAllDaySwitch) {
            usetimes = sTime00;
        } else {
            // Each window is checked with ItStringUtil.isStartTimeLargerThanEndTime, and the toast
            // names the failing window number.
            if (ItStringUtil.isStartTimeLargerThanEndTime(sStartTime1, sEndTime1)) {
                showShortToast(getString(R.string.durationTime) + " 1: " + getStrByResId(R.string.distimeError));
                return;
            }

            if (ItStringUtil.isStartTimeLargerThanEndTime(sStartTime2, sEndTime2)) {
                showShortToast(getString(R.string.durationTime) + " 2: " + getStrByResId(R.string.distimeError));
                return;
            }

            if (ItStringUtil.isStartTimeLargerThanEndTime(sStartTime3, sEndTime3)) {
                showShortToast(getString(R.string.durationTime) + " 3: " + getStrByResId(R.string.distimeError));
                return;
            }

            // Example: windows 08:00-12:00 and 13:00-18:00 with the third unset give
            // "08:00,12:00;13:00,18:00;00:00,00:00".
            usetimes = sStartTime1 + "," + sEndTime1 + ";" + sStartTime2 + "," + sEndTime2 + ";" + sStartTime3 + "," + sEndTime3;
        }


        if (isNewAdd) {
            apiNetwork.newGeofence(loginCustomerId, fenceName, geofenceType, geofenceParam, speed, usetimes, maptype);
        } else {
            // fenceId is parsed only here, so a non-numeric id throws at save time on this path.
            apiNetwork.updateGeofence(Long.parseLong(fenceId), fenceName, geofenceType, geofenceParam, color, speed, usetimes, maptype);
        }

    }

    @Override
    public void onResponse(String response, Call call, Response originalRsp, HttpPackageParams httpPackageParams) {
        super.onResponse(response, call, originalRsp, httpPackageParams);
        hideProgressDialog();

        // Any code other than NET_SUCCESS_CODE shows the mapped error text and keeps the screen
        // open so the user can retry.
        if (HttpUtils.getResultByJson(response) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(response), this));
        } else {
            showShortToast(getStrByResId(R.string.saveSuccess));
            // Closes the detail screen that opened this one so it does not show stale fence data.
            GpsApplication.getInstance().FinishActivityByClass(CutomerEfenceDetailActivity.class);// 关闭旧的界面

            // The request URL tells which call produced this response, since create and edit share
            // this callback.
            String apiUrl = httpPackageParams.getUrl();

            if (apiUrl.equals(ApiNetwork.urlCustomerCreateFence)) {// 如果是新增，则跳转到设备绑定界面
                handleNewEfenceResponse(response);
            } else if (apiUrl.equals(ApiNetwork.urlCustomerEditFence)) {// 如果是编辑，则关闭当前界面
                // new Handler() posts to the current thread's looper; finish runs 500 ms later.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        finish();
                    }
                }, 500);// 500毫秒后关闭
            }

        }
    }

    /**
     * Captures the tapped row id before opening the picker; because the listener is static on
     * DateDialogActivity, any later start or end tap replaces it, so only the latest registration
     * receives the picked value.
     */
    public void onStartListener(final View obj) {


        final int vId = obj.getId();
        Intent dateIntent = new Intent(this, DateDialogActivity.class);
        dateIntent.putExtra("title", getStrByResId(R.string.beginTime));
        dateIntent.putExtra("isHM", true);
        startActivity(dateIntent);

        DateDialogActivity.setmDateChooseListener1(new DateDialogActivity.DateChooseListener1() {
            @Override
            public void onUpdata(String data) {

                if (vId == R.id.rly_start1) {
                    mStartTime1.setText(data);
                    sStartTime1 = data;
                    // The new start is stored even when the warning shows; the warning is skipped
                    // while the end is still "00:00", the unset default, since any start would
                    // exceed it.
                    if (ItStringUtil.isStartTimeLargerThanEndTime(sStartTime1, sEndTime1) && !sEndTime1.equals("00:00")) {
                        showShortToast(getStrByResId(R.string.distimeError));
                        return;
                    }
                }

                if (vId == R.id.rly_start2) {
                    mStartTime2.setText(data);
                    sStartTime2 = data;
                    if (ItStringUtil.isStartTimeLargerThanEndTime(sStartTime2, sEndTime2) && !sEndTime2.equals("00:00")) {
                        showShortToast(getStrByResId(R.string.distimeError));
                        return;
                    }
                }

                if (vId == R.id.rly_start3) {
                    mStartTime3.setText(data);
                    sStartTime3 = data;
                    if (ItStringUtil.isStartTimeLargerThanEndTime(sStartTime3, sEndTime3) && !sEndTime3.equals("00:00")) {
                        showShortToast(getStrByResId(R.string.distimeError));
                        return;
                    }
                }
            }
        });
    }

    public void onEndListener(final View obj) {
        final int vId = obj.getId();
        Intent dateIntent = new Intent(this, DateDialogActivity.class);
        dateIntent.putExtra("title", getStrByResId(R.string.endTime));
        dateIntent.putExtra("isHM", true);
        startActivity(dateIntent);

        DateDialogActivity.setmDateChooseListener1(new DateDialogActivity.DateChooseListener1() {
            @Override
            public void onUpdata(String data) {
                // Unlike the start check there is no "00:00" exemption, so choosing 00:00 as an
                // end after a later start warns immediately.
                if (vId == R.id.rly_end1) {
                    mEndTime1.setText(data);
                    sEndTime1 = data;
                    if (ItStringUtil.isStartTimeLargerThanEndTime(sStartTime1, sEndTime1)) {
                        showShortToast(getStrByResId(R.string.distimeError));
                        return;
                    }
                }
                if (vId == R.id.rly_end2) {
                    mEndTime2.setText(data);
                    sEndTime2 = data;
                    if (ItStringUtil.isStartTimeLargerThanEndTime(sStartTime2, sEndTime2)) {
                        showShortToast(getStrByResId(R.string.distimeError));
                        return;
                    }
                }
                if (vId == R.id.rly_end3) {
                    mEndTime3.setText(data);
                    sEndTime3 = data;
                    if (ItStringUtil.isStartTimeLargerThanEndTime(sStartTime3, sEndTime3)) {
                        showShortToast(getStrByResId(R.string.distimeError));
                        return;
                    }
                }
            }
        });
    }

    /**
     * Only 1 counts as on; every other value takes the off branch. The view id selects which panel
     * and flag are updated.
     */
    private void setSwitchByInt(SwitchView obj, int val) {
        int vId = obj.getId(); //根据具体的vId做出对应的处理
        if (val == 1) {
            obj.setOpened(true);
            if (vId == R.id.switch_speed) {
                rlySpeed.setVisibility(View.VISIBLE);
                hasSpeedSwitch = true;
            }
            if (vId == R.id.switch_allday) {
                llyTime.setVisibility(View.GONE);
                isAllDaySwitch = true;
            }
        } else {
            obj.setOpened(false);
            if (vId == R.id.switch_speed) {
                rlySpeed.setVisibility(View.GONE);
                hasSpeedSwitch = false;
            }
            if (vId == R.id.switch_allday) {
                llyTime.setVisibility(View.VISIBLE);
                isAllDaySwitch = false;
            }
        }

    }

    private void updateUI() {
        // The unit label from settings becomes the speed field's hint, telling the user which unit
        // to type.
        String curSpeedUnit = SettingsUtil.getSpeedUnitShow(this, mShareData);
        int switchSpeedInt = hasSpeedSwitch ? 1 : 0;
        int switchAllDayInt = isAllDaySwitch ? 1 : 0;
        ((TextView) findViewById(R.id.tv_duration1)).setText(getString(R.string.durationTime) + " 1:");
        ((TextView) findViewById(R.id.tv_duration2)).setText(getString(R.string.durationTime) + " 2:");
        ((TextView) findViewById(R.id.tv_duration3)).setText(getString(R.string.durationTime) + " 3:");

        mEtSpeed.setHint(curSpeedUnit);
        mEtFenceName.setText(ItStringUtil.safeToString(fenceName));

        // An empty speed is written as is; otherwise the stored metric value is converted to the
        // display unit before showing it.
        if (ItStringUtil.isEmpty(speed)){
            mEtSpeed.setText(speed);
        }else {
            Double speedDouble = Double.parseDouble(ItStringUtil.safeToString(speed));
            mEtSpeed.setText(CalculateUtil.getSpeedValueDisplay(this, speedDouble));
        }
        setSwitchByInt(mSwitchSpeed, switchSpeedInt);
        setSwitchByInt(mSwitchAllday, switchAllDayInt);

        // initTime runs last so the time texts reflect usetimes parsed from the extras.
        initTime();

    }

    /**
     * Example: "08:00,12:00;13:00,18:00;00:00,00:00" splits on ";" into three windows, each split
     * on "," into start and end; null or empty usetimes leaves all six at "00:00".
     */
    private void initTime() {
        if (usetimes != null && !ItStringUtil.isEmpty(usetimes)) {
            String[] arr = usetimes.split(";");
            if (!ItStringUtil.isEmpty(arr[0])) {
                String[] temparr = arr[0].split(",");
                sStartTime1 = temparr[0];
                sEndTime1 = temparr[1];
            }
            if (!ItStringUtil.isEmpty(arr[1])) {
                String[] temparr = arr[1].split(",");
                sStartTime2 = temparr[0];
                sEndTime2 = temparr[1];
            }
            if (!ItStringUtil.isEmpty(arr[2])) {
                String[] temparr = arr[2].split(",");
                sStartTime3 = temparr[0];
                sEndTime3 = temparr[1];
            }
        }
        // The text views are set even when nothing was parsed, showing the "00:00" defaults.
        mStartTime1.setText(sStartTime1);
        mStartTime2.setText(sStartTime2);
        mStartTime3.setText(sStartTime3);
        mEndTime1.setText(sEndTime1);
        mEndTime2.setText(sEndTime2);
        mEndTime3.setText(sEndTime3);
    }

    private void handleNewEfenceResponse(String response) {
        try {
            JSONObject responseJsonObject = new JSONObject(response);
            // The binding screen opens only when the response carries geofenceid; the new id and
            // the saved name are passed to it.
            if (responseJsonObject.has("geofenceid")) {
                long newFenceId = responseJsonObject.getLong("geofenceid");
                Intent intent = new Intent(this, EfenceDeviceBindActivity.class);
                intent.putExtra("geofenceid", newFenceId);
                intent.putExtra("geofencename", fenceName);
                startActivity(intent);
            }
        } catch (Exception e) {
        } finally {
            // finally closes this screen in every case, including a JSON parse failure or a
            // missing id.
            finish();//关闭当前界面
        }
    }


    /**
     * Returns true only for a speed inside 10..400, e.g. "60" gives true while "5" or "" gives
     * false.
     */
    private Boolean hasSpeedAlertFn() {
        if (ItStringUtil.isEmpty(speed)) {
            return false;
        } else {
            double speedValue = Double.parseDouble(speed);
            if (!ItStringUtil.isEmpty(speed) && speedValue >= OVERSPEED_MIN_VALUE && speedValue <= OVERSPEED_MAX_VALUE) {
                return true;
            } else {
                return false;
            }
        }
    }

    private Boolean isAllDayFn() {
        // Empty usetimes or the all-zero sTime00 string both mean all-day; any other string turns
        // the switch off and shows the windows.
        if (ItStringUtil.isEmpty(usetimes) || usetimes.equals(sTime00)) {
            return true;
        } else {
            return false;
        }
    }

    void setTxtById(int vId, String text) {
        // Does nothing when no view with that id is found; otherwise sets text through
        // ItStringUtil.safeToString.
        TextView tv = (TextView) (findViewById(vId));
        if (tv != null) {
            tv.setText(ItStringUtil.safeToString(text));
        }
    }
}
