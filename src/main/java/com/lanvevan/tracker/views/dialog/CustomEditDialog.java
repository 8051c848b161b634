/*
 * Shows a centered text-entry dialog with a title, message, extra content area, an edit field and
 * confirm and cancel buttons. Every constructor builds and wires the views through iniData,
 * chained setters fill in the field and labels, and showDialog sizes and shows the window. Taps
 * reach one listener as a tag plus the typed text on confirm, or empty text otherwise. Both
 * buttons close the dialog after reporting unless noDismiss is set, and outside taps are reported
 * through onTouchOutside.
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

public class CustomEditDialog extends BaseCustomDialog implements View.OnClickListener {

    private Context context;
    /**
     * Window width read once in iniData; showDialog uses four fifths of it.
     */
    private int mWidth = 0;
    private TextView mTitleTv;
    private TextView mContent;
    private TextView mDoneTv;
    private EditText mEditTxt;
    private LinearLayout mContentView;
    private TextView mUnDoneTv;
    private View dialogView;

    /**
     * When true, both buttons report without closing the dialog; the outside-touch part is applied
     * only by showDialog, so the flag must be set before calling it.
     */
    private boolean noDismiss = false;
    /**
     * Guards only the confirm button.
     */
    private boolean canClick = true;

    public CustomEditDialog(Context context) {
        super(context, R.style.mbasedialog_style);
        this.context = context;
        iniData();
    }

    public CustomEditDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        iniData();
    }

    public CustomEditDialog(Context context, boolean noDismiss) {
        super(context, R.style.mbasedialog_style);
        this.context = context;
        this.noDismiss = noDismiss;
        iniData();
    }

    protected CustomEditDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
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
     * Called from every constructor, so all view fields are set before any setter or showDialog
     * runs. Only the two buttons get click listeners.
     */
    void iniData() {
        mWidth = DipUtil.getWindowWidth(context);
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_custom_edit, null);
        mDoneTv = (TextView) dialogView.findViewById(R.id.tv_done);
        mEditTxt = (EditText) dialogView.findViewById(R.id.edit_text);

        mUnDoneTv = dialogView.findViewById(R.id.tv_undone);
        mTitleTv = (TextView) dialogView.findViewById(R.id.tv_title);
        mContent = (TextView) dialogView.findViewById(R.id.tv_content);
        mContentView = (LinearLayout) dialogView.findViewById(R.id.content_view);
        mDoneTv.setOnClickListener(this);
        mUnDoneTv.setOnClickListener(this);
        getWindow().setGravity(Gravity.CENTER);
    }

    /**
     * Only affects later reads of context, such as in addTextViewToContentView; the width and
     * views built in iniData are unchanged.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public void showDialog() {
        // For example, a 1080 px window gives a dialog 1080*4/5 = 864 px wide, with the height
        // wrapping the content.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(mWidth * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(dialogView, layoutParams);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        show();

        // Runs after show() and overrides the true set above; the back key can still cancel.
        if (noDismiss) {
            setCanceledOnTouchOutside(false);
        }
    }

    public interface CustomDialogLisTener {
        void onClick(int tag, String text);
    }

    @Override
    public void onClick(View view) {
        // Text is passed exactly as typed, with no locale digit conversion. canClick false ignores
        // the tap and keeps the dialog open.
        if (view.getId() == R.id.tv_done) {
            if (!canClick) return;
            if (mDialogLisTener != null) {
                mDialogLisTener.onClick(Constants.DialogOperationDone, mEditTxt.getText().toString());
            }
        } else if (view.getId() == R.id.tv_undone) {
            if (mDialogLisTener != null) {
                mDialogLisTener.onClick(Constants.DialogOperationCancel, "");
            }
        }
        // Here noDismiss keeps the dialog open after cancel too, not only after confirm.
        if (noDismiss) {
            return;
        }
        // Reached after both confirm and cancel, whether or not a listener is set.
        dismiss();
    }


    @Override
    protected void onTouchOutside() {
        // Base handling runs first, then the listener gets the click-space tag with empty text.
        super.onTouchOutside();
        if (mDialogLisTener != null) {
            mDialogLisTener.onClick(Constants.DialogOperationClickSpace, "");
        }
    }


    public CustomEditDialog setTitle(String title) {
        mTitleTv.setText(ItStringUtil.safeToString(title));
        return this;
    }

    public CustomEditDialog setEditTxt(String title) {
        mEditTxt.setText(ItStringUtil.safeToString(title));
        // Moves the cursor to the end of the preset text so that typing appends to it.
        mEditTxt.setSelection(mEditTxt.getText().length());
        return this;
    }

    public CustomEditDialog addViewToContentView(View view) {
        mContentView.addView(view);
        return this;
    }

    public CustomEditDialog addTextViewToContentView(String text) {
        TextView tv = new TextView(context);
        tv.setTextColor(context.getResources().getColor(R.color.text_black));
        tv.setText(text);
        mContentView.addView(tv);
        // The params exist only after addView, because the LinearLayout assigns default
        // LinearLayout.LayoutParams to the new child. The 10 dp top margin is converted to pixels
        // by DipUtil.dip2px.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tv.getLayoutParams();
        layoutParams.topMargin = DipUtil.dip2px(context, 10);
        return this;
    }

    public CustomEditDialog setContent(String content) {
        mContent.setText(ItStringUtil.safeToString(content));
        return this;
    }

    public CustomEditDialog setRightBtnText(String text) {
        mDoneTv.setText(ItStringUtil.safeToString(text));
        return this;
    }

    /**
     * Exposes the confirm button so callers can restyle or disable it directly.
     */
    public TextView getmDoneTv() {
        return mDoneTv;
    }

    public CustomEditDialog setLeftBtn(String text) {
        mUnDoneTv.setText(ItStringUtil.safeToString(text));
        return this;
    }

    public CustomEditDialog setLeftBtnGone() {
        mUnDoneTv.setVisibility(View.GONE);
        return this;
    }

    /**
     * Only one listener is kept; a later setmDialogLisTener replaces it, and with null the buttons
     * still dismiss but report nothing.
     */
    private CustomDialogLisTener mDialogLisTener;

    public void setmDialogLisTener(CustomDialogLisTener mDialogLisTener) {
        this.mDialogLisTener = mDialogLisTener;
    }

}
