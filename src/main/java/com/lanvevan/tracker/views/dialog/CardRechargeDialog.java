/*
 * The constructor inflates the layout and wires the views through iniData. A caller may then
 * preselect a row with setCardType, and calls showDialog to size and show the dialog. The chosen
 * type is held only in the two rows' selected state, and getCardType reads it back on confirm.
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
 * Recharge card type chooser: annual (Constants.CardType.rechargeOneYear) or lifelong
 * (rechargeLifelong). Confirm hands the selected card type to the listener.
 */
public class CardRechargeDialog extends BaseCustomDialog implements View.OnClickListener {

    /**
     * Window width in pixels, read once in iniData; showDialog makes the dialog nine tenths of it.
     */
    private int mWidth = 0;
    private TextView mDoneTv;
    private TextView mUnDoneTv;
    private View dialogView;
    private Context context;

    private RelativeLayout rlyAnnual;
    private RelativeLayout rlyLifelong;

    public interface CustomerTypeDialogListener {
        /**
         * tag is the chosen card type, either rechargeOneYear or rechargeLifelong.
         */
        void onClick(int tag);
    }

    private CustomerTypeDialogListener mDialogLisTener;

    public void setmDialogLisTener(CustomerTypeDialogListener mDialogLisTener) {
        this.mDialogLisTener = mDialogLisTener;
    }

    public CardRechargeDialog(Context context) {
        super(context, R.style.mbasedialog_style);
        this.context = context;
        // The views exist once the constructor returns, so setCardType can be called before
        // showDialog.
        iniData();
    }

    void iniData() {
        mWidth = DipUtil.getWindowWidth(context);
        // Inflated without a parent; its size comes from the layout params that showDialog passes
        // to setContentView.
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_card_recharge, null);

        mDoneTv = (TextView) dialogView.findViewById(R.id.tv_done);
        mUnDoneTv = (TextView) dialogView.findViewById(R.id.tv_undone);
        rlyAnnual = (RelativeLayout) dialogView.findViewById(R.id.rly_card_annual);
        rlyLifelong = (RelativeLayout) dialogView.findViewById(R.id.rly_card_lifelong);

        rlyAnnual.setOnClickListener(this);
        rlyLifelong.setOnClickListener(this);
        mDoneTv.setOnClickListener(this);
        mUnDoneTv.setOnClickListener(this);
        getWindow().setGravity(Gravity.CENTER);
        // Annual is the default, so confirming without a tap reports rechargeOneYear.
        rlyAnnual.setSelected(true);
    }

    public void showDialog() {
        // For example, a screen 1080 px wide gives a dialog 972 px wide.
        ViewGroup.LayoutParams dialogParams = new ViewGroup.LayoutParams(mWidth * 9 / 10,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(dialogView, dialogParams);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        show();
    }

    @Override
    public void onClick(View v) {
        // A row tap only moves the selection so that one row is selected, and the dialog stays
        // open.
        if (v.getId() == R.id.rly_card_annual || v.getId() == R.id.rly_card_lifelong) {
            rlyAnnual.setSelected(v.getId() == R.id.rly_card_annual);
            rlyLifelong.setSelected(v.getId() == R.id.rly_card_lifelong);
            return;
        }
        // Done and cancel both close the dialog, but only done reports the type, and only when a
        // listener is set.
        if (v.getId() == R.id.tv_done && mDialogLisTener != null) {
            mDialogLisTener.onClick(getCardType());
        }
        dismiss();
    }

    /**
     * rechargeLifelong selects the lifelong row; any other type selects annual.
     */
    public CardRechargeDialog setCardType(int cardType) {
        rlyLifelong.setSelected(cardType == Constants.CardType.rechargeLifelong);
        rlyAnnual.setSelected(cardType != Constants.CardType.rechargeLifelong);
        return this;
    }

    private int getCardType() {
        // The selection lives in the rows' view state; no field holds it.
        if (rlyLifelong.isSelected()) {
            return Constants.CardType.rechargeLifelong;
        }
        return Constants.CardType.rechargeOneYear;
    }
}
