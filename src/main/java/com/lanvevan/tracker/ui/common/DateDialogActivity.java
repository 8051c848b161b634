/*
 * Shows a dialog-style screen with day, hour and minute wheels and hands the chosen moment to a
 * caller through a static listener. The day wheel lists the last 450 dates, ending with today. The
 * starting row, hour and minute come from the launching intent's extras or from the current time.
 * Each wheel's change listener copies its value into a field, and the done button reads those
 * fields. It then passes a parsed long to DateChooseListener, or an "HH:MM" string to
 * DateChooseListener1 when the "isHM" extra hides the day wheel.
 */
package com.lanvevan.tracker.ui.common;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.DateUtil;
import com.lanvevan.tracker.utils.DeviceUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.LogUtil;

import java.lang.reflect.Field;
import java.util.Calendar;

/**
 * date picker
 */
public class DateDialogActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "DateDialogActivity";
    private NumberPicker mDateDayPicker;
    private NumberPicker mHourPicker;
    private NumberPicker mMinutePicker;

    private TextView okButtonLH, cancelButtonLH;

    private Calendar mDate;

    private String[] mDayDatas;

    /**
     * Selected day row, hour and minute, kept in step with the wheels by the listeners in
     * initListener and read by onClick.
     */
    private int mDay, mHour, mMinute;

    /**
     * Static so the caller can register it before the activity exists; it stays set until
     * onDestroy sets it to null.
     */
    private static DateChooseListener mDateChooseListener;

    private static DateChooseListener1 mDateChooseListener1;

    /**
     * Length of the day list; row MaxDay - 1 is today.
     */
    private final int MaxDay = 450;

    /**
     * Set from the "isHM" extra; when true only hour and minute are shown and only
     * DateChooseListener1 is called.
     */
    private boolean isHM = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.date_picker_dialog);
        isHM = this.getIntent().getBooleanExtra("isHM", false);
        okButtonLH = findViewById(R.id.tv_done);
        cancelButtonLH = findViewById(R.id.tv_undone);
        okButtonLH.setOnClickListener(this);
        cancelButtonLH.setOnClickListener(this);
        mDateDayPicker = findViewById(R.id.day_picker);
        setNumberPickerDividerColor(mDateDayPicker);
        mHourPicker = findViewById(R.id.hour_picker);
        setNumberPickerDividerColor(mHourPicker);
        mMinutePicker = findViewById(R.id.minute_picker);
        setNumberPickerDividerColor(mMinutePicker);
        if (isHM) {
            mDateDayPicker.setVisibility(View.GONE);
        }
        // Blocks focus on each picker's inner text field, so values change by scrolling rather
        // than typing.
        mDateDayPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mHourPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mMinutePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        iniDayData();
        // The caller's Calendar supplies only the starting hour and minute; the starting day comes
        // from the separate "initialday" extra.
        Calendar initialTime = (Calendar) getIntent().getSerializableExtra("initialtime");
        if (initialTime != null) {
            mDate = initialTime;
        } else {
            mDate = Calendar.getInstance();
        }
        int initialDay = getIntent().getIntExtra("initialday", 0);
        // Out-of-range offsets fall back to 0, meaning today.
        if (initialDay < 0 || initialDay > MaxDay - 1) {
            initialDay = 0;
        }
        // initialday counts days back from today, which is the last entry of the list
        initialDay = initialDay + 1;
        // Turns the back-count into a row index: initialday 0 gives 450 - 1 = 449 (today),
        // initialday 3 gives 446.
        mDay = MaxDay - initialDay;
        mHour = mDate.get(Calendar.HOUR_OF_DAY);
        mMinute = mDate.get(Calendar.MINUTE);

        mDateDayPicker.setMaxValue(mDayDatas.length - 1);
        mDateDayPicker.setMinValue(0);
        // Shows the date strings in place of the raw indices 0..449.
        mDateDayPicker.setDisplayedValues(mDayDatas);
        mDateDayPicker.setValue(mDay);

        mHourPicker.setMaxValue(23);
        mHourPicker.setMinValue(0);
        mHourPicker.setValue(mHour);

        mMinutePicker.setMaxValue(59);
        mMinutePicker.setMinValue(0);
        mMinutePicker.setValue(mMinute);

        initListener();
        String title = getIntent().getStringExtra("title");
        if (!ItStringUtil.isEmpty(title)) {
            TextView tvTitle = findViewById(R.id.tv_time);
            tvTitle.setText(title);
        }
    }

    /**
     * Fills the array backwards from today so index 0 is the oldest date, 449 days ago; entries
     * are "year-month-day" with a 1-based month and no zero padding.
     */
    private void iniDayData() {
        mDayDatas = new String[MaxDay];
        Calendar calendar = Calendar.getInstance();
        for (int i = mDayDatas.length - 1; i >= 0; i--) {
            mDayDatas[i] = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
            calendar.add(Calendar.DAY_OF_YEAR, -1);
        }
    }

    /**
     * Replaces the wheel's selection divider with a text_black drawable by writing NumberPicker's
     * private mSelectionDivider field through reflection. If the field is absent nothing changes,
     * and a failure while setting it is only printed, leaving the default divider.
     */
    private void setNumberPickerDividerColor(NumberPicker picker) {
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    pf.set(picker, new ColorDrawable(getResources().getColor(R.color.text_black)));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();

                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                // Stop after the one matching field.
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_done:
                if (mDateChooseListener != null && !isHM) {
                    // Builds "date HH:MM:00" with hour and minute zero-padded to two digits, e.g.
                    // hour 7 and minute 5 give "07:05:00" after the date, then parses it to a
                    // long.
                    long chooseTime = DateUtil.getLongByStringTime(mDayDatas[mDay] + " " + DeviceUtil.leftPadding("" + mHour, '0', 2) + ":" + DeviceUtil.leftPadding("" + mMinute, '0', 2) + ":00");
                    mDateChooseListener.onUpdata(chooseTime);
                }
                // With isHM only the time text is delivered, e.g. "07:05"; the long-value listener
                // is skipped.
                if (isHM && mDateChooseListener1 != null) {
                    mDateChooseListener1.onUpdata(DeviceUtil.leftPadding("" + mHour, '0', 2) + ":" + DeviceUtil.leftPadding("" + mMinute, '0', 2));
                }
                finish();
                break;
            case R.id.tv_undone:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static listeners so they no longer hold the caller's objects, and the next
        // launch needs a fresh registration.
        mDateChooseListener = null;
        mDateChooseListener1 = null;
    }

    /**
     * Each wheel's listener mirrors its current value into mDay, mHour or mMinute, which onClick
     * reads when done is pressed.
     */
    private void initListener() {
        mDateDayPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker view, int oldVal, int newVal) {
                LogUtil.e("当前所选日期:" + mDayDatas[newVal]);
                mDate.add(Calendar.DAY_OF_MONTH, newVal - oldVal);
                mDay = mDateDayPicker.getValue();
            }
        });

        mHourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker view, int oldVal, int newVal) {
                mHour = mHourPicker.getValue();
            }
        });

        mMinutePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker view, int oldVal, int newVal) {
                mMinute = mMinutePicker.getValue();
            }
        });
    }

    //get the number of days in a month depending on year, month
    private int getDaysInMonthAndYear(int years, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, years);
        // Converts the 1-based month to Calendar's 0-based MONTH, e.g. month 2 sets FEBRUARY.
        calendar.set(Calendar.MONTH, month - 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Must be called before this activity is launched; it replaces any earlier listener.
     */
    public static void setmDateChooseListener(DateChooseListener dateChooseListener) {
        mDateChooseListener = dateChooseListener;
    }

    public static void setmDateChooseListener1(DateChooseListener1 dateChooseListener) {
        mDateChooseListener1 = dateChooseListener;
    }


    /**
     * Receives the long parsed from the chosen date and time.
     */
    public interface DateChooseListener {
        void onUpdata(long time);
    }

    public interface DateChooseListener1 {
        void onUpdata(String time);
    }
}
