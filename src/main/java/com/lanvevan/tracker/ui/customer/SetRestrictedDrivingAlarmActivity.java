/*
 * Edits a device's restricted-driving alarm: an on/off switch and three start/end time slots in
 * "HH:mm" form. The switch state and the packed time string arrive as intent extras and are
 * unpacked by initTime into the six s* fields, which are mirrored in six TextViews. Each time row
 * opens DateDialogActivity, and a callback writes the chosen time back into the matching field.
 * Save checks the slots, packs them into one string and posts it with the switch state; on success
 * the new values are returned to the caller with RESULT_OK.
 */
package com.lanvevan.tracker.ui.customer;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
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

public class SetRestrictedDrivingAlarmActivity extends BaseActivity {

    /**
     * deviceId and the two settings come from the launching intent; alarmswitch is "1" for on and
     * "0" for off.
     */
    private String deviceId;
    private String restricteddrivingtime;
    private String alarmswitch;

    private LinearLayout llyTime;
    private SwitchView mSwitch;

    private TextView mStartTime1;
    private TextView mStartTime2;
    private TextView mStartTime3;
    private TextView mEndTime1;
    private TextView mEndTime2;
    private TextView mEndTime3;

    private final String TAG = "--RestrictedAlarm--";

    /**
     * The current slot times; "00:00" is both the default and the value a slot is reset to after a
     * failed check.
     */
    private String sStartTime1 = "00:00";
    private String sStartTime2 = "00:00";
    private String sStartTime3 = "00:00";
    private String sEndTime1 = "00:00";
    private String sEndTime2 = "00:00";
    private String sEndTime3 = "00:00";

    @Override
    protected void iniData() {
        super.iniData();
        setContentView(R.layout.activity_customer_restricteddrivingalarm);
        // alarmswitch must hold an integer string, because updateUI parses it with
        // Integer.parseInt.
        deviceId = getIntent().getStringExtra("deviceid");
        alarmswitch = getIntent().getStringExtra("alarmswitch");
        restricteddrivingtime = getIntent().getStringExtra("restricteddrivingtime");

    }

    @Override
    protected void iniView() {
        super.iniView();
        ((TextView)findViewById(R.id.tabs_title)).setText(getString(R.string.restrictedDrivingAlert));
        ((TextView)findViewById(R.id.tabs_right_tv)).setText(getString(R.string.save));
        ((TextView)findViewById(R.id.tabs_right_tv)).setVisibility(View.VISIBLE);

        mSwitch = (SwitchView) findViewById(R.id.switch_view2);
        llyTime = (LinearLayout) findViewById(R.id.time_lly);

        mStartTime1 = (TextView) findViewById(R.id.tv_start1);
        mStartTime2 = (TextView) findViewById(R.id.tv_start2);
        mStartTime3 = (TextView) findViewById(R.id.tv_start3);
        mEndTime1 = (TextView) findViewById(R.id.tv_end1);
        mEndTime2 = (TextView) findViewById(R.id.tv_end2);
        mEndTime3 = (TextView) findViewById(R.id.tv_end3);

        updateUI();

        findViewById(R.id.tabs_right_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSettings();
            }
        });

        // The listener applies the new state itself through setOpened and shows the time rows only
        // while the alarm is on.
        mSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                alarmswitch = "1";
                view.setOpened(true);
                llyTime.setVisibility(View.VISIBLE);
            }
            @Override
            public void toggleToOff(SwitchView view) {
                alarmswitch = "0";
                view.setOpened(false);
                llyTime.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Checks the slots only when the alarm is on. The first slot whose start is later than its end
     * is reset to "00:00"–"00:00" in both field and view, a toast names the slot, and the save
     * stops, so later slots are checked on the next tap.
     */
    private void saveSettings(){
        if (alarmswitch.equals("1")){
            if (ItStringUtil.isStartTimeLargerThanEndTime(sStartTime1, sEndTime1)) {
                showShortToast(getString(R.string.durationTime) + " 1: " + getStrByResId(R.string.distimeError));
                sStartTime1 = "00:00";
                sEndTime1 = "00:00";
                mStartTime1.setText("00:00");
                mEndTime1.setText("00:00");
                return;
            }

            if (ItStringUtil.isStartTimeLargerThanEndTime(sStartTime2, sEndTime2)) {
                showShortToast(getString(R.string.durationTime) + " 2: " + getStrByResId(R.string.distimeError));
                sStartTime2 = "00:00";
                sEndTime2 = "00:00";
                mStartTime2.setText("00:00");
                mEndTime2.setText("00:00");
                return;
            }

            if (ItStringUtil.isStartTimeLargerThanEndTime(sStartTime3, sEndTime3)) {
                showShortToast(getString(R.string.durationTime) + " 3: " + getStrByResId(R.string.distimeError));
                sStartTime3 = "00:00";
                sEndTime3 = "00:00";
                mStartTime3.setText("00:00");
                mEndTime3.setText("00:00");
                return;
            }
        }

        // Packs the slots as "start,end" pairs joined by ";"; for example
        // "08:00,10:00;00:00,00:00;12:00,13:00". This is the same shape initTime parses.
        restricteddrivingtime = sStartTime1+","+sEndTime1+";"+sStartTime2+","+sEndTime2+";"+sStartTime3+","+sEndTime3;

        if (mProgressDialog != null){
            mProgressDialog.show();
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("alarmswitch", alarmswitch);
        params.put("deviceid", deviceId);
        params.put("restricteddrivingtime", restricteddrivingtime);
        mOkgoUtil.loadData(this,new HttpPackageParams(Constants.Urls.urlEditIllegaldrivingSwitch,params));
    }

    /**
     * Opens the time picker in hour-minute mode for a start time. The view id captured in the
     * callback picks which slot the chosen time fills.
     */
    public void onStartListener(View view){
        final int vId = view.getId();
        final Intent intent = new Intent(SetRestrictedDrivingAlarmActivity.this,DateDialogActivity.class);

        intent.putExtra("title",getStrByResId(R.string.beginTime));
        intent.putExtra("isHM",true);
        startActivity(intent);
        // The callback is registered on DateDialogActivity after launching it and receives the
        // picked time as a string.
        DateDialogActivity.setmDateChooseListener1(new DateDialogActivity.DateChooseListener1() {
            @Override
            public void onUpdata(String date) {
                if (vId == R.id.rly_start1){
                    mStartTime1.setText(date);
                    sStartTime1 = date;
                    // The warning is skipped while the slot's end is still "00:00", treated here
                    // as not yet chosen; so a start of "09:00" against end "00:00" raises no
                    // toast.
                    if (ItStringUtil.isStartTimeLargerThanEndTime(sStartTime1,sEndTime1)){
                        if (!sEndTime1.equals("00:00")){
                            showShortToast(getStrByResId(R.string.distimeError));
                            return;
                        }
                    }
                }

                if (vId == R.id.rly_start2){
                    mStartTime2.setText(date);
                    sStartTime2 = date;
                    if (ItStringUtil.isStartTimeLargerThanEndTime(sStartTime2,sEndTime2)){
                        if (!sEndTime2.equals("00:00")){
                            showShortToast(getStrByResId(R.string.distimeError));
                            return;
                        }
                    }
                }

                if (vId == R.id.rly_start3){
                    mStartTime3.setText(date);
                    sStartTime3 = date;
                    if (ItStringUtil.isStartTimeLargerThanEndTime(sStartTime3,sEndTime3)){
                        if (!sEndTime3.equals("00:00")){
                            showShortToast(getStrByResId(R.string.distimeError));
                            return;
                        }
                    }
                }
            }
        });
    }

    /**
     * The end-time counterpart of onStartListener; here any end earlier than its start raises the
     * toast, with no exception for "00:00".
     */
    public void onEndListener(View view){
        final int vId = view.getId();
        final Intent intent = new Intent(SetRestrictedDrivingAlarmActivity.this,DateDialogActivity.class);

        intent.putExtra("title",getStrByResId(R.string.endTime));
        intent.putExtra("isHM",true);
        startActivity(intent);
        DateDialogActivity.setmDateChooseListener1(new DateDialogActivity.DateChooseListener1() {
            @Override
            public void onUpdata(String date) {
                if (vId == R.id.rly_end1){
                    mEndTime1.setText(date);
                    sEndTime1 = date;
                    if (ItStringUtil.isStartTimeLargerThanEndTime(sStartTime1,sEndTime1)){
                        showShortToast(getStrByResId(R.string.distimeError));
                        return;
                    }
                }

                if (vId == R.id.rly_end2){
                    mEndTime2.setText(date);
                    sEndTime2 = date;
                    if (ItStringUtil.isStartTimeLargerThanEndTime(sStartTime2,sEndTime2)){
                        showShortToast(getStrByResId(R.string.distimeError));
                        return;
                    }
                }

                if (vId == R.id.rly_end3){
                    mEndTime3.setText(date);
                    sEndTime3 = date;
                    if (ItStringUtil.isStartTimeLargerThanEndTime(sStartTime3,sEndTime3)){
                        showShortToast(getStrByResId(R.string.distimeError));
                    }
                }
            }
        });
    }

    @Override
    public void onResponse(String json, Call call, Response response, HttpPackageParams params) {
        super.onResponse(json, call, response, params);
        hideProgressDialog();
        if(HttpUtils.getResultByJson(json) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(json), this));
            return;
        }
        if (params.getUrl().equals(Constants.Urls.urlEditIllegaldrivingSwitch)){
            showShortToast(getString(R.string.saveSuccess));
            final Intent intent = getIntent();
            intent.putExtra("alarmswitch",alarmswitch);
            intent.putExtra("restricteddrivingtime",restricteddrivingtime);
            setResult(Activity.RESULT_OK,intent);
            finish();
        }
    }

    /**
     * A flag of 1 opens the switch and shows the time rows; every other value closes it and hides
     * them.
     */
    private void setSwitchByInt(SwitchView switchView,int flag){
        if (flag == 1){
            switchView.setOpened(true);
            llyTime.setVisibility(View.VISIBLE);
        }else{
            switchView.setOpened(false);
            llyTime.setVisibility(View.GONE);
        }
    }


    /**
     * Labels the three slot rows, then sets the switch from alarmswitch and fills the times.
     */
    private void updateUI(){
        ((TextView)findViewById(R.id.tv_duration1)).setText(getString(R.string.durationTime) + " 1:");
        ((TextView)findViewById(R.id.tv_duration2)).setText(getString(R.string.durationTime) + " 2:");
        ((TextView)findViewById(R.id.tv_duration3)).setText(getString(R.string.durationTime) + " 3:");

        setSwitchByInt(mSwitch,Integer.parseInt(alarmswitch));
        initTime();
    }

    /**
     * Unpacks restricteddrivingtime into the six fields. The limit of -1 keeps trailing empty
     * segments, so "08:00,10:00;;" gives three entries: slot 1 becomes 08:00–10:00 and slots 2 and
     * 3 keep "00:00". A non-empty string is expected to hold three ";"-separated segments, each
     * non-empty one holding a start and an end joined by ",".
     */
    private void initTime(){
        if (!ItStringUtil.isEmpty(restricteddrivingtime)){
            String[] allStrs = restricteddrivingtime.split(";", -1);
            String[] timeStrs;
            if (!ItStringUtil.isEmpty(allStrs[0])){
                timeStrs = allStrs[0].split(",");
                sStartTime1 = timeStrs[0];
                sEndTime1 = timeStrs[1];
            }

            if (!ItStringUtil.isEmpty(allStrs[1])){
                timeStrs = allStrs[1].split(",");
                sStartTime2 = timeStrs[0];
                sEndTime2 = timeStrs[1];
            }

            if (!ItStringUtil.isEmpty(allStrs[2])){
                timeStrs = allStrs[2].split(",");
                sStartTime3 = timeStrs[0];
                sEndTime3 = timeStrs[1];
            }
        }

        // The views are filled in every case, so an empty stored string still shows "00:00" in all
        // six.
        mStartTime1.setText(sStartTime1);
        mStartTime2.setText(sStartTime2);
        mStartTime3.setText(sStartTime3);
        mEndTime1.setText(sEndTime1);
        mEndTime2.setText(sEndTime2);
        mEndTime3.setText(sEndTime3);
    }

    /**
     * Hands the launching intent back unchanged with RESULT_CANCELED.
     */
    private void setResult(){
        setResult(Activity.RESULT_CANCELED,getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        setResult();
    }

    @Override
    public void onBackPressed() {
        setResult();
        finish();
    }
}
