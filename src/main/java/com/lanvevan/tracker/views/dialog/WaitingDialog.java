package com.lanvevan.tracker.views.dialog;

import android.content.Context;

import com.lanvevan.tracker.R;

/**
 * Small progress dialog shown while a request runs. An outside touch does not close it; the back
 * key does.
 */
public class WaitingDialog extends BaseCustomDialog {

    public WaitingDialog(Context context, int themeResId) {
        super(context, themeResId);
        // The layout is set in the constructor, so the dialog can be shown as soon as it is built.
        setContentView(R.layout.dialog_waiting);
        setCanceledOnTouchOutside(false);
    }
}
