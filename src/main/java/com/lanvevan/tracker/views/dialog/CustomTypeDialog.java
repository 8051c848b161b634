/*
 * Lets the user pick one customer type from fixed rows and passes the chosen type to a listener
 * when confirm is tapped. Two index-aligned arrays tie each row view to its type: row clicks and
 * setCustomerType keep exactly one row selected, and getCustomerType maps that row back to its
 * type. With noDismiss, neither button closes the dialog and an outside touch does not cancel it,
 * so the caller must dismiss it.
 */
package com.lanvevan.tracker.views.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.utils.DipUtil;

/**
 * Customer type chooser: one row per Constants.CustomerType. Confirm hands the selected type to
 * the listener.
 */
public class CustomTypeDialog extends BaseCustomDialog implements View.OnClickListener {

    private int mWidth = 0;
    private TextView mDoneTv;
    private TextView mUnDoneTv;
    private View dialogView;
    private Context context;
    /**
     * When true, the dialog stays open after either button and ignores outside touches; the back
     * key still cancels it because setCancelable(true) stays on.
     */
    private boolean noDismiss = false;

    private RelativeLayout[] rlyOptions;
    /** Customer type of each row, in the order of rlyOptions. */
    private int[] typeOptions;

    public interface CustomerTypeDialogListener {
        void onClick(int customType);
    }

    private CustomerTypeDialogListener mDialogLisTener;

    public void setmDialogLisTener(CustomerTypeDialogListener mDialogLisTener) {
        this.mDialogLisTener = mDialogLisTener;
    }

    public CustomTypeDialog(Context context, boolean noDismiss) {
        super(context, R.style.mbasedialog_style);
        this.context = context;
        this.noDismiss = noDismiss;
        iniData();
    }

    void iniData() {
        mWidth = DipUtil.getWindowWidth(context);
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_customer_type, null);

        mDoneTv = (TextView) dialogView.findViewById(R.id.tv_done);
        mUnDoneTv = (TextView) dialogView.findViewById(R.id.tv_undone);

        rlyOptions = new RelativeLayout[]{
                (RelativeLayout) dialogView.findViewById(R.id.rly_type_dealer),
                (RelativeLayout) dialogView.findViewById(R.id.rly_type_user),
                (RelativeLayout) dialogView.findViewById(R.id.rly_type_virtual)};
        // Must stay index-aligned with rlyOptions, so a new row needs its type added at the same
        // position.
        typeOptions = new int[]{Constants.CustomerType.Dealer, Constants.CustomerType.EndUser,
                Constants.CustomerType.Virtual};

        for (int i = 0; i < rlyOptions.length; i++) {
            rlyOptions[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int j = 0; j < rlyOptions.length; j++) {
                        // Rows are matched by view id, so each row needs a distinct id for exactly
                        // one to end up selected.
                        rlyOptions[j].setSelected(v.getId() == rlyOptions[j].getId());
                    }
                }
            });
        }

        mDoneTv.setOnClickListener(this);
        mUnDoneTv.setOnClickListener(this);
        getWindow().setGravity(Gravity.CENTER);
        // The first row, the dealer type, is selected by default until setCustomerType or a tap
        // changes it.
        rlyOptions[0].setSelected(true);
    }

    public void showDialog() {
        // Nine tenths of the screen width, e.g. 1080 px gives 972 px.
        ViewGroup.LayoutParams dialogParams = new ViewGroup.LayoutParams(mWidth * 9 / 10,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(dialogView, dialogParams);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        show();
        // Outside-touch cancel is switched off only after show, for the noDismiss case.
        if (noDismiss) {
            setCanceledOnTouchOutside(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Cancel, and any other view routed here, calls no listener; it only reaches the dismiss
        // step below.
        if (v.getId() == R.id.tv_done) {
            if (mDialogLisTener != null) {
                mDialogLisTener.onClick(getCustomerType());
            }
        }
        if (noDismiss) {
            return;
        }
        // Reached by either button when noDismiss is false.
        dismiss();
    }

    /**
     * Selects the row of the given type; a type without a row selects the first one.
     */
    public CustomTypeDialog setCustomerType(int customerType) {
        // The loop has no break, so if a type appeared twice the later row would win. For EndUser
        // the index becomes 1. An unknown type leaves the index at 0, selecting the first row.
        int index = 0;
        for (int i = 0; i < typeOptions.length; i++) {
            if (typeOptions[i] == customerType) {
                index = i;
            }
        }
        for (int i = 0; i < rlyOptions.length; i++) {
            rlyOptions[i].setSelected(i == index);
        }
        // Returns this, so the call can be chained with showDialog.
        return this;
    }

    private int getCustomerType() {
        // Returns the first selected row's type; the fallback covers the case where no row is
        // selected.
        for (int i = 0; i < rlyOptions.length; i++) {
            if (rlyOptions[i].isSelected()) {
                return typeOptions[i];
            }
        }
        return typeOptions[0];
    }
}
