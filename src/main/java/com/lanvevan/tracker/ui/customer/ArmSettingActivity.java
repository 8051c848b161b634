/*
 * Shows and edits the account's alarm notification settings, loading them from the server and
 * posting the edited values back. The first response fills entry, and every switch, time picker
 * and type screen writes into that one record. The Save action sends the record's fields as a form
 * map. Both requests come back through onResponse, which tells them apart by URL. Until the first
 * response arrives, entry is null, so edits change only the views and saving does nothing.
 */
package com.lanvevan.tracker.ui.customer;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.model.ArmSettingEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.ui.common.DateDialogActivity;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.views.SwitchView;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

public class ArmSettingActivity extends BaseActivity {
    private final String TAG = "--ArmSettingActivity--";

    private SwitchView mReceiveNo;
    private SwitchView mVibration;
    private SwitchView mAllDay;
    private TextView mStartTime;
    private TextView mEndTime;
    /**
     * Holds the server record that edits are written into; it stays null until the query succeeds.
     */
    private ArmSettingEntry entry = null;
    /**
     * Container for the per-notification options, shown only while the receive switch is on.
     */
    private LinearLayout llyOptions;

    @Override
    protected void iniData() {
        super.iniData();
        // The layout must be set here, because iniView looks up views in it with findViewById.
        setContentView(R.layout.activity_arm_setting);
    }

    @Override
    protected void iniView() {
        super.iniView();
        ((TextView)findViewById(R.id.tabs_title)).setText(getString(R.string.appNotify));
        ((TextView)findViewById(R.id.tabs_right_tv)).setText(getString(R.string.save));
        ((TextView)findViewById(R.id.tabs_right_tv)).setVisibility(View.VISIBLE);

        mReceiveNo = (SwitchView)findViewById(R.id.switch_view);
        mVibration = (SwitchView)findViewById(R.id.switch_view1);
        mAllDay = (SwitchView)findViewById(R.id.switch_view2);
        mStartTime = (TextView)findViewById(R.id.tv_start);
        mEndTime = (TextView)findViewById(R.id.tv_end);
        llyOptions = (LinearLayout)findViewById(R.id.options_lly);

        // The query runs before any record exists, so the listeners below must check entry for
        // null.
        querySettings();

        findViewById(R.id.tabs_right_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSettings();
            }
        });

        mReceiveNo.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView v) {
                if (entry !=null && entry.getRecord() != null){
                    // Keeps the model in step with the switch, so the next save sends 1 for
                    // notifyswitch.
                    entry.getRecord().setNotifyswitch(1);
                }
                v.setOpened(true);
                llyOptions.setVisibility(View.VISIBLE);
            }

            @Override
            public void toggleToOff(SwitchView v) {
                if (entry !=null && entry.getRecord() != null){
                    entry.getRecord().setNotifyswitch(0);
                }
                v.setOpened(false);
                // Turning notifications off hides the dependent options, matching what onResponse
                // does for a stored value of 0.
                llyOptions.setVisibility(View.GONE);
            }
        });
        mVibration.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView v) {
                if (entry !=null && entry.getRecord() != null){
                    entry.getRecord().setVibrate(1);
                }
                v.setOpened(true);
            }

            @Override
            public void toggleToOff(SwitchView v) {
                if (entry !=null && entry.getRecord() != null){
                    entry.getRecord().setVibrate(0);
                }
                v.setOpened(false);
            }
        });
        mAllDay.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView v) {
                if (entry !=null && entry.getRecord() != null){
                    entry.getRecord().setWarnallday(1);
                }
                v.setOpened(true);
                // With all-day warning on, the begin and end time row is hidden because it does
                // not apply.
                findViewById(R.id.time_lly).setVisibility(View.GONE);
            }

            @Override
            public void toggleToOff(SwitchView v) {
                if (entry !=null && entry.getRecord() != null){
                    entry.getRecord().setWarnallday(0);
                }
                v.setOpened(false);
                findViewById(R.id.time_lly).setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Sends an empty parameter map; the answer is handled by the urlAlarmsettings branch of
     * onResponse.
     */
    private void querySettings(){
        mProgressDialog.show();
        HashMap<String, String> map = new HashMap<>();
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlAlarmsettings, map));
    }

    private void saveSettings(){
        // Nothing is sent before the record has loaded, so a failed query leaves Save with no
        // effect.
        if (entry == null || entry.getRecord() == null){
            return;
        }
        if (mProgressDialog != null){
            mProgressDialog.show();
        }
        HashMap<String, String> map = new HashMap<>();
        // Integer flags are turned into strings by concatenation, so 1 becomes "1".
        map.put("notifyswitch", entry.getRecord().getNotifyswitch() + "");
        map.put("vibrate", entry.getRecord().getVibrate() + "");
        map.put("warnallday", entry.getRecord().getWarnallday() + "");
        map.put("begintime", entry.getRecord().getBegintime());
        map.put("endtime", entry.getRecord().getEndtime());
        // Sends the digit string that ArmTypesActivity returned, or the server's value if the
        // types were never edited.
        map.put("alarms", entry.getRecord().getAlarmsettings());
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlSaveAlarmSettings, map));
    }

    /**
     * 系统通知设置
     * @param v
     */
    public void onSystemNotificationListener(View v){
        gotoAppNotificationSetting();
    }

    public void gotoAppNotificationSetting(){
        // Opens the app's notification settings page; if starting that activity throws, the catch
        // opens the app details page for this package.
        try{
            Intent intent = new Intent();
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getApplicationContext().getPackageName());
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, getApplicationInfo().uid);
            intent.putExtra("package", getPackageName());
            intent.putExtra("app_package", getPackageName());
            intent.putExtra("app_uid", getApplicationInfo().uid);
            startActivity(intent);
        } catch (Exception e){
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        }
    }

    /**
     * 设置类型
     * @param v
     */
    public void onArmTypeListener(View v){
        // Uses the loaded alarm flags or, before loading, a bean with all eight alarm types set to
        // 1.
        ArmSettingEntry.RecordBean.AlarmsBean alarmsBean = null;
        if (entry != null && entry.getRecord() != null){
            alarmsBean = entry.getRecord().getAlarms();
        } else{
            alarmsBean = new ArmSettingEntry.RecordBean.AlarmsBean();
            alarmsBean.setGeofencein(1);
            alarmsBean.setGeofenceout(1);
            alarmsBean.setLowbattery(1);
            alarmsBean.setMoving(1);
            alarmsBean.setOverspeed(1);
            alarmsBean.setPowerdisconnect(1);
            alarmsBean.setSos(1);
            alarmsBean.setVibration(1);
        }

        // Stays empty when nothing has loaded, and ArmTypesActivity finishes at once on an empty
        // string.
        String alarmSettings = "";
        if (entry != null && entry.getRecord() != null){
            alarmSettings = entry.getRecord().getAlarmsettings();
        }

        Intent intent = new Intent(this, ArmTypesActivity.class);
        intent.putExtra("bean", alarmsBean);
        intent.putExtra("alarmSettings", alarmSettings);
        // Request code 0 is the value that onActivityResult checks for.
        startActivityForResult(intent, 0);
    }

    /**
     * 开始时间
     * @param v
     */
    public void onStartListener(View v){
        Intent intent = new Intent(this, DateDialogActivity.class);
        intent.putExtra("title", getStrByResId(R.string.beginTime));
        intent.putExtra("isHM", true);
        startActivity(intent);

        // The callback is registered after the dialog is started; the chosen time is stored and
        // shown only when a record is loaded.
        DateDialogActivity.setmDateChooseListener1(new DateDialogActivity.DateChooseListener1() {
            @Override
            public void onUpdata(String newDate) {
                if (entry != null && entry.getRecord() != null){
                    entry.getRecord().setBegintime(newDate);
                    mStartTime.setText(newDate);
                }
            }
        });
    }

    /**
     * 结束时间
     * @param v
     */
    public void onEndListener(View v){
        Intent intent = new Intent(this, DateDialogActivity.class);
        intent.putExtra("title", getStrByResId(R.string.endTime));
        intent.putExtra("isHM", true);
        startActivity(intent);

        // Same pattern as the start time, but the result is written to endtime and shown in
        // mEndTime.
        DateDialogActivity.setmDateChooseListener1(new DateDialogActivity.DateChooseListener1() {
            @Override
            public void onUpdata(String newDate) {
                if (entry != null && entry.getRecord() != null){
                    entry.getRecord().setEndtime(newDate);
                    mEndTime.setText(newDate);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //设置类型完成之后
        if (requestCode == 0 && resultCode == RESULT_OK){
            String settings = data.getStringExtra("settings");
            // The returned string replaces the record's alarm settings and is sent as "alarms" on
            // the next save; it is not sent to the server until Save is pressed.
            entry.getRecord().setAlarmsettings(settings);
        }
    }

    @Override
    public void onResponse(String jsonStr, Call call, Response response, HttpPackageParams packageParams) {
        super.onResponse(jsonStr, call, response, packageParams);
        hideProgressDialog();
        // Any result code other than the success code shows a mapped error message and stops,
        // whichever request it answers.
        if (HttpUtils.getResultByJson(jsonStr) != Constants.Config.NET_SUCCESS_CODE){
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(jsonStr),
                    ArmSettingActivity.this));
            return;
        }
        if (packageParams.getUrl().equals(Constants.Urls.urlAlarmsettings)){
            //alarmsettings查询
            entry = mGson.fromJson(jsonStr, ArmSettingEntry.class);
            if (entry == null || entry.getRecord() == null){
                return;
            }
            // Each view takes its state from the stored value: notify 1 shows the options, and
            // all-day 1 hides the time row.
            setSwitchByInt(mReceiveNo, entry.getRecord().getNotifyswitch());
            if (entry.getRecord().getNotifyswitch() == 1){
                llyOptions.setVisibility(View.VISIBLE);
            } else {
                llyOptions.setVisibility(View.GONE);
            }
            setSwitchByInt(mVibration, entry.getRecord().getVibrate());
            setSwitchByInt(mAllDay, entry.getRecord().getWarnallday());
            if (entry.getRecord().getWarnallday() == 1){
                findViewById(R.id.time_lly).setVisibility(View.GONE);
            } else {
                findViewById(R.id.time_lly).setVisibility(View.VISIBLE);
            }
            // safeToString is used to set the begin and end times, which the record may leave
            // unset.
            mStartTime.setText(ItStringUtil.safeToString(entry.getRecord().getBegintime()));
            mEndTime.setText(ItStringUtil.safeToString(entry.getRecord().getEndtime()));
        } else if (packageParams.getUrl().equals(Constants.Urls.urlSaveAlarmSettings)){
            //alarmsettings修改
            showShortToast(getString(R.string.saveSuccess));
        }
    }

    /**
     * Only exactly 1 opens the switch; 0 or any other value, such as 2, closes it.
     */
    private void setSwitchByInt(SwitchView switchView, int val){
        if (val == 1){
            switchView.setOpened(true);
        }else{
            switchView.setOpened(false);
        }
    }
}
