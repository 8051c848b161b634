/*
 * Shows a centered dialog for entering a number, with a title, a message, an extra content area, a
 * text field whose unit label starts as KM/H, and confirm and cancel buttons. Every constructor
 * builds and wires the views through iniData, the chained setters fill them in, and showDialog
 * sizes and shows the window. Taps go to the single listener from setmDialogLisTener as a tag plus
 * text, and outside taps are reported through onTouchOutside. noDismiss is read when showDialog
 * runs and canClick when a tap arrives, so each must be set before that moment to take effect.
 */
package com.lanvevan.tracker.views.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.utils.DipUtil;
import com.lanvevan.tracker.utils.ItStringUtil;

import java.util.Locale;

public class CustomArmDialog extends BaseCustomDialog implements View.OnClickListener {

    private Context context;
    /**
     * Window width read once in iniData; showDialog sizes the dialog from this stored value, so a
     * later change in window size is not reflected.
     */
    private int mWidth = 0;
    private TextView mTitleTv;
    private TextView mContent;
    private TextView mDoneTv;
    private EditText mEditTxt;
    private TextView tvUnit;
    private LinearLayout mContentView;
    private TextView mUnDoneTv;
    private View dialogView;

    /**
     * Read by showDialog only after show() to turn off cancel-on-outside-touch, so setting it
     * after showDialog does not change that behaviour.
     */
    private boolean noDismiss = false;
    /**
     * Checked only for the confirm button; the cancel button ignores it.
     */
    private boolean canClick = true;

    public CustomArmDialog(Context context) {
        super(context, R.style.mbasedialog_style);
        this.context = context;
        iniData();
    }

    public CustomArmDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        iniData();
    }

    public CustomArmDialog(Context context, boolean noDismiss) {
        super(context, R.style.mbasedialog_style);
        this.context = context;
        this.noDismiss = noDismiss;
        iniData();
    }

    protected CustomArmDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        iniData();
    }

    public void setNoDismiss(boolean noDismiss) {
        this.noDismiss = noDismiss;
    }

    public void setCanClick(boolean canClick) {
        this.canClick = canClick;
    }

    /**
     * Called from every constructor, so all view fields are set once construction returns and the
     * setters can be used before showDialog. The layout is inflated with no parent, so its width
     * comes from the params that showDialog passes.
     */
    void iniData() {
        mWidth = DipUtil.getWindowWidth(context);
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_custom_arm, null);
        mDoneTv = (TextView) dialogView.findViewById(R.id.tv_done);
        mEditTxt = (EditText) dialogView.findViewById(R.id.edit_text);
        tvUnit = (TextView) dialogView.findViewById(R.id.tv_unit);
        mUnDoneTv = dialogView.findViewById(R.id.tv_undone);
        mTitleTv = (TextView) dialogView.findViewById(R.id.tv_title);
        mContent = (TextView) dialogView.findViewById(R.id.tv_content);
        mContentView = (LinearLayout) dialogView.findViewById(R.id.content_view);
        mDoneTv.setOnClickListener(this);
        mUnDoneTv.setOnClickListener(this);
        getWindow().setGravity(Gravity.CENTER);
        // Default unit label; setUnitTextView replaces it.
        tvUnit.setText("KM/H");

    }

    /**
     * Only affects later reads of context, such as in addTextViewToContentView; the width and the
     * views built in iniData keep the context passed to the constructor.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public void showDialog() {
        // Width is four fifths of the stored window width in integer math, e.g. 1080 px gives
        // 1080*4/5 = 864 px; height wraps the content.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(mWidth * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(dialogView, layoutParams);
        setCanceledOnTouchOutside(true);
        // The back key still cancels even with noDismiss, because only outside touch is switched
        // off below.
        setCancelable(true);
        show();

        // Runs after show() and overrides the true set above.
        if (noDismiss) {
            setCanceledOnTouchOutside(false);
        }
    }

    public interface CustomDialogLisTener {
        void onClick(int tag, String text);
    }

    @Override
    public void onClick(View view) {
        // Confirm passes tag 1 and leaves the dialog open, so the caller must dismiss it after
        // checking the value. canClick false ignores the tap entirely.
        if (view.getId() == R.id.tv_done) {
            if (!canClick) return;
            if (mDialogLisTener != null) {
                String returnText = mEditTxt.getText().toString();
                // Only when the default locale's language is Arabic does the text pass through
                // ItStringUtil.convertArabicNumberChar before reaching the listener.
                if ("ar".equals(Locale.getDefault().getLanguage())) {
                    returnText = ItStringUtil.convertArabicNumberChar(returnText);
                }
                mDialogLisTener.onClick(Constants.DialogOperationDone, returnText);
            }
        } else if (view.getId() == R.id.tv_undone) {
            if (mDialogLisTener != null) {
                mDialogLisTener.onClick(Constants.DialogOperationCancel, "");
            }
            // Cancel dismisses whatever noDismiss and canClick hold, even when no listener is set.
            dismiss();
        }
        if (noDismiss) {
            return;
        }

    }


    @Override
    protected void onTouchOutside() {
        // Base handling runs first, then the listener gets the click-space tag with empty text.
        super.onTouchOutside();
        if (mDialogLisTener != null) {
            mDialogLisTener.onClick(Constants.DialogOperationClickSpace, "");
        }
    }


    public CustomArmDialog setTitle(String title) {
        mTitleTv.setText(ItStringUtil.safeToString(title));
        return this;
    }

    public CustomArmDialog setEditTxt(String title) {
        mEditTxt.setText(ItStringUtil.safeToString(title));
        // Puts the cursor after the last character so that typing appends to the preset value.
        mEditTxt.setSelection(mEditTxt.getText().length());
        return this;
    }

    //add Unit
    public CustomArmDialog setUnitTextView(String str) {
        tvUnit.setText(ItStringUtil.safeToString(str));
        return this;
    }

    public CustomArmDialog addViewToContentView(View view) {
        mContentView.addView(view);
        return this;
    }

    public CustomArmDialog addTextViewToContentView(String text) {
        TextView tv = new TextView(context);
        tv.setTextColor(context.getResources().getColor(R.color.text_black));
        tv.setText(text);
        mContentView.addView(tv);
        // The params are read after addView because the LinearLayout gives the child default
        // LinearLayout.LayoutParams when it is added; before that getLayoutParams returns null.
        // The 10 dp top margin is converted to pixels by DipUtil.dip2px.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tv.getLayoutParams();
        layoutParams.topMargin = DipUtil.dip2px(context, 10);
        return this;
    }

    public CustomArmDialog setContent(String content) {
        mContent.setText(ItStringUtil.safeToString(content));
        return this;
    }

    public CustomArmDialog setRightBtnText(String text) {
        mDoneTv.setText(ItStringUtil.safeToString(text));
        return this;
    }

    /**
     * Gives callers the confirm button itself so they can restyle or disable it directly.
     */
    public TextView getmDoneTv() {
        return mDoneTv;
    }

    public CustomArmDialog setLeftBtn(String text) {
        mUnDoneTv.setText(ItStringUtil.safeToString(text));
        return this;
    }

    public CustomArmDialog setLeftBtnGone() {
        mUnDoneTv.setVisibility(View.GONE);
        return this;
    }

    /**
     * Holds only one listener; a later setmDialogLisTener replaces it, and with null, taps report
     * nothing but cancel still dismisses.
     */
    private CustomDialogLisTener mDialogLisTener;

    public void setmDialogLisTener(CustomDialogLisTener mDialogLisTener) {
        this.mDialogLisTener = mDialogLisTener;
    }

}
