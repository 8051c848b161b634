/*
 * Shows a centered message dialog with a title, message text, an extra content area and confirm
 * and cancel buttons, and reports taps to one listener as an integer tag only. Every constructor
 * builds the views through iniData, chained setters fill them, and showDialog sizes and shows the
 * window unless the owning Activity is finishing. Unlike the two edit dialogs, the message text is
 * itself clickable, and both buttons close the dialog after reporting unless noDismiss is set.
 */
package com.lanvevan.tracker.views.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.utils.DipUtil;
import com.lanvevan.tracker.utils.ItStringUtil;

public class CustomDialog extends BaseCustomDialog implements View.OnClickListener {

    private Context context;
    /**
     * Window width read once in iniData; showDialog makes the dialog four fifths of it.
     */
    private int mWidth = 0;
    private TextView mTitleTv;
    private TextView mContent;
    private TextView mDoneTv;
    private LinearLayout mContentView;
    private TextView mUnDoneTv;
    private View dialogView;

    /**
     * When true, taps report without closing the dialog, the message-text callback is skipped, and
     * after showDialog an outside touch no longer cancels.
     */
    private boolean noDismiss = false;
    private boolean canClick = true;

    public CustomDialog(Context context) {
        super(context, R.style.mbasedialog_style);
        this.context = context;
        iniData();
    }

    public CustomDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        iniData();
    }

    public CustomDialog(Context context, boolean noDismiss) {
        super(context, R.style.mbasedialog_style);
        this.context = context;
        this.noDismiss = noDismiss;
        iniData();
    }

    protected CustomDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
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
     * Runs in every constructor, so the setters work before showDialog. Here the message text view
     * also gets this click listener, which the other dialogs do not do.
     */
    void iniData() {
        mWidth = DipUtil.getWindowWidth(context);
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_custom, null);
        mDoneTv = (TextView) dialogView.findViewById(R.id.tv_done);
        mUnDoneTv = dialogView.findViewById(R.id.tv_undone);
        mTitleTv = (TextView) dialogView.findViewById(R.id.tv_title);
        mContent = (TextView) dialogView.findViewById(R.id.tv_content);
        mContentView = (LinearLayout) dialogView.findViewById(R.id.content_view);
        mDoneTv.setOnClickListener(this);
        mUnDoneTv.setOnClickListener(this);
        mContent.setOnClickListener(this);
        getWindow().setGravity(Gravity.CENTER);
    }

    /**
     * Changes which context showDialog checks for a finishing Activity and which one
     * addTextViewToContentView uses; the width and views built in iniData stay as they were.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public void showDialog() {
        // Skips showing when the context is an Activity that is finishing, so no window is
        // attached to an Activity that is going away; a context that is not an Activity is shown
        // without this check.
        if (context != null && context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        // For example, a 720 px window gives a dialog 720*4/5 = 576 px wide, with the height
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
        void onClick(int tag);
    }

    @Override
    public void onClick(View view) {
        // With canClick false a confirm tap does nothing: no callback and no dismiss.
        if (view.getId() == R.id.tv_done) {
            if (!canClick) return;
            if (mDialogLisTener != null) {
                mDialogLisTener.onClick(Constants.DialogOperationDone);
            }
        } else if (view.getId() == R.id.tv_undone) {
            if (mDialogLisTener != null) {
                mDialogLisTener.onClick(Constants.DialogOperationCancel);
            }
        }
        // Everything below, including the message-text callback, is skipped when noDismiss is
        // true, so the buttons still report but never close the dialog.
        if (noDismiss) {
            return;
        }
        // A tap on the message text reports tag 2 and keeps the dialog open; any other view that
        // reaches here is one of the buttons, and that dismisses the dialog.
        if (view.getId() == R.id.tv_content) {
            if (mDialogLisTener != null) {
                mDialogLisTener.onClick(2);
            }
        } else {
            dismiss();
        }
    }


    @Override
    protected void onTouchOutside() {
        // Base handling runs first, then the listener receives the click-space tag.
        super.onTouchOutside();
        if (mDialogLisTener != null) {
            mDialogLisTener.onClick(Constants.DialogOperationClickSpace);
        }
    }


    public CustomDialog setTitle(String title) {
        mTitleTv.setText(ItStringUtil.safeToString(title));
        return this;
    }

    public CustomDialog addViewToContentView(View view) {
        mContentView.addView(view);
        return this;
    }

    public CustomDialog addTextViewToContentView(String text) {
        TextView tv = new TextView(context);
        tv.setTextColor(context.getResources().getColor(R.color.text_black));
        tv.setText(text);
        mContentView.addView(tv);
        // The params are read after addView because the LinearLayout gives the child default
        // LinearLayout.LayoutParams when it is added; before that they are null. The 10 dp top
        // margin is converted to pixels by DipUtil.dip2px.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tv.getLayoutParams();
        layoutParams.topMargin = DipUtil.dip2px(context, 10);
        return this;
    }

    public CustomDialog setContent(String content) {
        mContent.setText(ItStringUtil.safeToString(content));
        return this;
    }

    public CustomDialog setRightBtnText(String text) {
        mDoneTv.setText(ItStringUtil.safeToString(text));
        return this;
    }

    /**
     * Exposes the confirm button so callers can restyle or disable it directly.
     */
    public TextView getmDoneTv() {
        return mDoneTv;
    }

    public CustomDialog setLeftBtn(String text) {
        mUnDoneTv.setText(ItStringUtil.safeToString(text));
        return this;
    }

    public CustomDialog setLeftBtnGone() {
        mUnDoneTv.setVisibility(View.GONE);
        return this;
    }

    /**
     * Only one listener is kept; setting another replaces it, and null stops the callbacks but not
     * the dismissal.
     */
    private CustomDialogLisTener mDialogLisTener;

    public void setmDialogLisTener(CustomDialogLisTener mDialogLisTener) {
        this.mDialogLisTener = mDialogLisTener;
    }

}
