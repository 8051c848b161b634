/*
 * The constructor inflates the layout and wires three alarm rows that act like radio buttons.
 * Callers prefill the dialog with the chained setName, setPhone and setType, then call showDialog
 * to size and show it. The selected row is held only in the rows' view state, and getType maps it
 * to an alarm type through the parallel typeOptions array. Cancel is reported too, with
 * Constants.DialogOperationCancel and the current field values.
 */
package com.lanvevan.tracker.views.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.utils.DipUtil;
import com.lanvevan.tracker.utils.ItStringUtil;

/**
 * Settings of a device geofence: name, phone number and alarm type (1 on entering, 2 on leaving,
 * 3 on both). Confirm with an empty name shows a tip and keeps the dialog open; otherwise it
 * hands the values to the listener with Constants.DialogOperationDone and closes.
 */
public class CustomEfenceDialog extends BaseCustomDialog implements View.OnClickListener {

    private Context context;
    private int mWidth = 0;
    private TextView mDoneTv;
    private TextView mUnDoneTv;
    private EditText mNameEt;
    private EditText mPhoneEt;
    private View dialogView;

    /**
     * The tap listener set in iniData keeps one of these rows selected at a time.
     */
    private RelativeLayout[] rlyOptions;
    /** Alarm type of each row, in the order of rlyOptions. */
    private int[] typeOptions;

    public CustomEfenceDialog(Context context) {
        super(context, R.style.mbasedialog_style);
        this.context = context;
        iniData();
    }

    void iniData() {
        mWidth = DipUtil.getWindowWidth(context);
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_efence, null);
        mDoneTv = (TextView) dialogView.findViewById(R.id.tv_done);
        mUnDoneTv = (TextView) dialogView.findViewById(R.id.tv_undone);
        mNameEt = (EditText) dialogView.findViewById(R.id.et_name);
        mPhoneEt = (EditText) dialogView.findViewById(R.id.et_phone);

        // This order must match typeOptions: entering, leaving, both.
        rlyOptions = new RelativeLayout[]{
                (RelativeLayout) dialogView.findViewById(R.id.rly_alarm_in),
                (RelativeLayout) dialogView.findViewById(R.id.rly_alarm_out),
                (RelativeLayout) dialogView.findViewById(R.id.rly_alarm_inout)};
        typeOptions = new int[]{1, 2, 3};

        for (int i = 0; i < rlyOptions.length; i++) {
            // The listener compares view ids, so each row needs its own id, or a tap would select
            // every row sharing it.
            rlyOptions[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int j = 0; j < rlyOptions.length; j++) {
                        rlyOptions[j].setSelected(v.getId() == rlyOptions[j].getId());
                    }
                }
            });
        }

        mDoneTv.setOnClickListener(this);
        mUnDoneTv.setOnClickListener(this);
        getWindow().setGravity(Gravity.CENTER);
        // Entering (type 1) is preselected, so getType has a selection before any tap.
        rlyOptions[0].setSelected(true);
    }

    public void showDialog() {
        // Nine tenths of the window width; for example, 720 px gives 648 px.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(mWidth * 9 / 10, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(dialogView, layoutParams);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        show();
    }

    public interface CustomDialogLisTener {
        void onClick(int tag, String efencename, String phone, int type);
    }

    @Override
    public void onClick(View view) {
        // Read before the branch, so done and cancel both report the trimmed texts.
        String name = mNameEt.getText().toString().trim();
        String phone = mPhoneEt.getText().toString().trim();
        if (view.getId() == R.id.tv_done) {
            if (ItStringUtil.isEmpty(name)) {
                // Returns without dismissing, so the user can enter a name; the phone may stay
                // empty.
                Toast.makeText(context, R.string.fenceNameNull, Toast.LENGTH_SHORT).show();
                return;
            }
            if (mDialogLisTener != null) {
                mDialogLisTener.onClick(Constants.DialogOperationDone, name, phone, getType());
            }
        } else if (view.getId() == R.id.tv_undone) {
            if (mDialogLisTener != null) {
                // Cancel still passes the edited name, phone and type, but with the cancel tag.
                mDialogLisTener.onClick(Constants.DialogOperationCancel, name, phone, getType());
            }
        }
        // Reached for done with a name and for cancel; the empty-name case has already returned.
        dismiss();
    }

    public CustomEfenceDialog setName(String name) {
        mNameEt.setText(ItStringUtil.safeToString(name));
        // Puts the cursor after the text; safeToString turns a null name into an empty field.
        mNameEt.setSelection(mNameEt.getText().length());
        return this;
    }

    public CustomEfenceDialog setPhone(String phone) {
        mPhoneEt.setText(ItStringUtil.safeToString(phone));
        return this;
    }

    /**
     * Selects the row of the given alarm type; an unknown type leaves the selection as it is.
     */
    public CustomEfenceDialog setType(int type) {
        // Finds the type's index in typeOptions and selects only the row at that index; for
        // example, 2 selects the leaving row.
        for (int i = 0; i < typeOptions.length; i++) {
            if (typeOptions[i] == type) {
                for (int j = 0; j < rlyOptions.length; j++) {
                    rlyOptions[j].setSelected(i == j);
                }
            }
        }
        return this;
    }

    private int getType() {
        for (int i = 0; i < rlyOptions.length; i++) {
            if (rlyOptions[i].isSelected()) {
                return typeOptions[i];
            }
        }
        // Falls back to the first type, 1, when no row is selected.
        return typeOptions[0];
    }

    /**
     * Optional; without a listener, confirm and cancel only close the dialog.
     */
    private CustomDialogLisTener mDialogLisTener;

    public void setmDialogLisTener(CustomDialogLisTener mDialogLisTener) {
        this.mDialogLisTener = mDialogLisTener;
    }
}
