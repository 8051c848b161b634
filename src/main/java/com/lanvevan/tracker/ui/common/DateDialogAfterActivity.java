/*
 * Shows a day, hour and minute picker for choosing a moment from today onward and hands the choice
 * to a caller through a static listener. The day wheel lists 180 dates starting with today and
 * opens on today, with hour and minute preset to the current time. Wheel change listeners copy
 * values into dayIndex, hourIndex and minuteIndex. The done button turns these into a parsed long
 * for DateChooseListener, or into a time string for DateChooseListener1 when the "isHM" extra
 * hides the day wheel. The listeners are static, so they must be set before launch; onDestroy
 * clears them.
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
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.LogUtil;

import java.lang.reflect.Field;
import java.util.Calendar;

/**
 * date picker
 */
public class DateDialogAfterActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "DateDialogActivity";
    private NumberPicker mDateDayPicker;
    private NumberPicker mHourPicker;
    private NumberPicker mMinutePicker;

    private TextView okButtonLH, cancelButtonLH;

    private Calendar mDate;

    private String[] mDayDatas;

    /**
     * Selected day row, hour and minute; hourIndex and minuteIndex equal the hour and minute
     * themselves because those wheels run from 0.
     */
    private int dayIndex, hourIndex, minuteIndex;

    private static DateChooseListener mDateChooseListener;

    private static DateChooseListener1 mDateChooseListener1;

    /**
     * Number of selectable days; row 0 is today and row 179 is 179 days ahead.
     */
    private final static int MaxDay = 180;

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
        // No intent extra sets the start; the dialog opens on today at the current hour and
        // minute.
        mDate = Calendar.getInstance();
        dayIndex = 0;
        hourIndex = mDate.get(Calendar.HOUR_OF_DAY);
        minuteIndex = mDate.get(Calendar.MINUTE);

        mDateDayPicker.setMaxValue(mDayDatas.length - 1);
        mDateDayPicker.setMinValue(0);
        mDateDayPicker.setDisplayedValues(mDayDatas);
        mDateDayPicker.setValue(0);
        // Without this, scrolling up from today would wrap around to the last row, 179 days ahead.
        mDateDayPicker.setWrapSelectorWheel(false);

        mHourPicker.setMaxValue(23);
        mHourPicker.setMinValue(0);
        mHourPicker.setValue(hourIndex);

        mMinutePicker.setMaxValue(59);
        mMinutePicker.setMinValue(0);
        mMinutePicker.setValue(minuteIndex);

        initListener();
        String title = getIntent().getStringExtra("title");
        if (!ItStringUtil.isEmpty(title)) {
            TextView tvTitle = findViewById(R.id.tv_time);
            tvTitle.setText(title);
        }
    }

    /**
     * Fills forwards from today, so index 0 is today; entries are "year-month-day" with a 1-based
     * month and no zero padding.
     */
    private void iniDayData() {
        mDayDatas = new String[MaxDay];
        Calendar calendar = Calendar.getInstance();
        for (int i = 0; i < mDayDatas.length; i++) {
            mDayDatas[i] = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
    }

    /**
     * Writes NumberPicker's private mSelectionDivider field through reflection to recolour the
     * divider; if the field is absent nothing changes, and a failure is only printed.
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
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_done:
                if (mDateChooseListener != null && !isHM) {
                    // Hour and minute are appended without padding, e.g. hour 9 and minute 5 give
                    // "9:5:00" after the date, before parsing to a long.
                    long chooseTime = DateUtil.getLongByStringTime(mDayDatas[dayIndex] + " " + hourIndex + ":" + minuteIndex + ":00");
                    mDateChooseListener.onUpdata(chooseTime);
                }
                if (isHM && mDateChooseListener1 != null) {
                    // Delivers "hour:minute" unpadded, e.g. "9:5"; the long-value listener is
                    // skipped in this mode.
                    mDateChooseListener1.onUpdata(hourIndex + ":" + minuteIndex);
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
        // Clears the static listeners so they no longer hold the caller's objects; each launch
        // needs a fresh registration.
        mDateChooseListener = null;
        mDateChooseListener1 = null;
    }

    /**
     * Each wheel's listener mirrors its current value into the index field that onClick reads when
     * done is pressed.
     */
    private void initListener() {
        mDateDayPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker view, int oldVal, int newVal) {
                LogUtil.e("当前所选日期:" + mDayDatas[newVal]);
                mDate.add(Calendar.DAY_OF_MONTH, newVal - oldVal);
                dayIndex = mDateDayPicker.getValue();
            }
        });

        mHourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker view, int oldVal, int newVal) {
                hourIndex = mHourPicker.getValue();
            }
        });

        mMinutePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker view, int oldVal, int newVal) {
                minuteIndex = mMinutePicker.getValue();
            }
        });
    }

    //get the number of days in a month depending on year, month
    private int getDaysInMonthAndYear(int years, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, years);
        // Converts the 1-based month to Calendar's 0-based MONTH.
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


    public interface DateChooseListener {
        void onUpdata(long time);
    }

    public interface DateChooseListener1 {
        void onUpdata(String time);
    }
}
