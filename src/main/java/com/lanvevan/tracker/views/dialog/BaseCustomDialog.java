package com.lanvevan.tracker.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Base of the app's dialogs: reports a touch outside the dialog window through onTouchOutside()
 * while the dialog may be closed that way.
 */
public class BaseCustomDialog extends Dialog {

    /**
     * Mirrors the platform flag, which Dialog does not expose through a getter.
     */
    private boolean mCancelOnTouchOutside = true;

    public BaseCustomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected BaseCustomDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
        // Super is called first, so the platform flag and this copy always agree.
        mCancelOnTouchOutside = cancel;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes the event, so Dialog's own handling does not cancel a second
        // time after onTouchOutside.
        if (mCancelOnTouchOutside && isShowing() && isOutside(event)) {
            onTouchOutside();
            return true;
        }
        return super.onTouchEvent(event);
    }

    private boolean isOutside(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            return true;
        }
        // Only down and up are tested; moves never count as outside.
        if (event.getAction() != MotionEvent.ACTION_DOWN && event.getAction() != MotionEvent.ACTION_UP) {
            return false;
        }
        View decorView = getWindow().getDecorView();
        // The slop margin lets a touch just past the edge still count as inside.
        int slop = ViewConfiguration.get(getContext()).getScaledWindowTouchSlop();
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Event coordinates are relative to the window, so the decor view's size marks the window
        // bounds.
        return x < -slop || y < -slop
                || x > decorView.getWidth() + slop || y > decorView.getHeight() + slop;
    }

    /**
     * Called for a touch outside the window; closes the dialog. Subclasses report it after
     * calling super.
     */
    protected void onTouchOutside() {
        cancel();
    }
}
