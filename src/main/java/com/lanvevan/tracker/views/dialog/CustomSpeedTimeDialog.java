/*
 * Shows a playback time window as two formatted rows, begin and end, and passes every user action
 * to one optional listener together with the current pair of times. The two long fields are shared
 * state: the setters write them and refresh the rows, and every report reads them at that moment.
 * The constructor builds the views and then sets the default window through the same setters, so
 * the setters can only run after iniData. A begin or end row tap leaves the dialog open; the
 * caller picks a time and writes it back before confirm checks the order.
 */
package com.lanvevan.tracker.views.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.utils.DateUtil;
import com.lanvevan.tracker.utils.DipUtil;

import java.util.Calendar;

/**
 * Playback time window: begin and end rows plus confirm/cancel. It starts at today 00:00 to now.
 * A tap on the begin row reports 4 and on the end row 5, leaving the
 * dialog open so the caller can pick a time and hand it back with setStartTime/setEndTime.
 * Confirm reports Constants.DialogOperationDone with the window (an end not after the begin shows
 * a tip instead); cancel reports DialogOperationCancel and an outside touch
 * DialogOperationClickSpace.
 */
public class CustomSpeedTimeDialog extends BaseCustomDialog implements View.OnClickListener {

    /**
     * Sent in the same id argument that also carries the Constants operation codes, so a listener
     * tells a row tap from confirm or cancel only by this value.
     */
    private static final int TAG_START_TIME = 4;
    private static final int TAG_END_TIME = 5;

    private Context context;
    /**
     * Screen width read once at construction; showDialog sizes the dialog from it.
     */
    private int mWidth = 0;
    private TextView mStartTimeTv;
    private TextView mEndTimeTv;
    private TextView mDoneTv;
    private TextView mUnDoneTv;
    private View dialogView;

    /**
     * Millisecond values as written by setStartTime and setEndTime; nothing orders them until
     * confirm is tapped.
     */
    private long startTime;
    private long endTime;

    public CustomSpeedTimeDialog(Context context) {
        super(context, R.style.mbasedialog_style);
        this.context = context;
        iniData();
    }

    void iniData() {
        mWidth = DipUtil.getWindowWidth(context);
        // Inflated without a parent, so the layout's own root size is not applied; showDialog
        // supplies the width and height instead.
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_speed_time, null);
        mStartTimeTv = (TextView) dialogView.findViewById(R.id.tv_start_time);
        mEndTimeTv = (TextView) dialogView.findViewById(R.id.tv_end_time);
        mDoneTv = (TextView) dialogView.findViewById(R.id.tv_done);
        mUnDoneTv = (TextView) dialogView.findViewById(R.id.tv_undone);
        dialogView.findViewById(R.id.rly_start_time).setOnClickListener(this);
        dialogView.findViewById(R.id.rly_end_time).setOnClickListener(this);
        mDoneTv.setOnClickListener(this);
        mUnDoneTv.setOnClickListener(this);
        getWindow().setGravity(Gravity.CENTER);

        // The end is taken from the calendar before its fields are cleared, so one Calendar yields
        // both values. At 14:35:10.250 the end is that instant and the begin is 00:00:00.000 on
        // the same day.
        Calendar calendar = Calendar.getInstance();
        setEndTime(calendar.getTimeInMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        setStartTime(calendar.getTimeInMillis());
    }

    public void showDialog() {
        // Four fifths of the screen width, e.g. 1080 px wide gives 864 px, with the height
        // following the content.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(mWidth * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(dialogView, layoutParams);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        show();
    }

    public interface CustomDialogLisTener {
        void onClick(int id, long startTime, long endTime);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rly_start_time) {
            notifyListener(TAG_START_TIME);
        } else if (view.getId() == R.id.rly_end_time) {
            notifyListener(TAG_END_TIME);
        } else if (view.getId() == R.id.tv_done) {
            // Equal times are rejected as well: the tip shows, the listener hears nothing and the
            // dialog stays open. Opened exactly at midnight, the default begin and end are equal
            // and confirm is refused until one changes.
            if (endTime <= startTime) {
                Toast.makeText(context, R.string.endTimeError, Toast.LENGTH_SHORT).show();
                return;
            }
            // The listener runs before dismiss, so it still sees the dialog's final times.
            notifyListener(Constants.DialogOperationDone);
            dismiss();
        } else if (view.getId() == R.id.tv_undone) {
            notifyListener(Constants.DialogOperationCancel);
            dismiss();
        }
    }

    @Override
    protected void onTouchOutside() {
        super.onTouchOutside();
        // Runs after the base class has handled the touch, and reports the times as they stand.
        notifyListener(Constants.DialogOperationClickSpace);
    }

    private void notifyListener(int id) {
        // With no listener, confirm and cancel still close the dialog and row taps do nothing.
        if (mDialogLisTener != null) {
            mDialogLisTener.onClick(id, startTime, endTime);
        }
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
        // The row text always follows the stored value, including the defaults set during
        // construction.
        mStartTimeTv.setText(DateUtil.getStringTimeByLong(startTime));
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
        mEndTimeTv.setText(DateUtil.getStringTimeByLong(endTime));
    }

    private CustomDialogLisTener mDialogLisTener;

    public void setmDialogLisTener(CustomDialogLisTener mDialogLisTener) {
        this.mDialogLisTener = mDialogLisTener;
    }
}
