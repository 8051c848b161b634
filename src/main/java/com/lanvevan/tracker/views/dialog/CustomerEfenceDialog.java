package com.lanvevan.tracker.views.dialog;

import android.content.Context;

import com.lanvevan.tracker.R;

/**
 * Name entry for a customer geofence: a CustomEditDialog titled "Fence name".
 */
public class CustomerEfenceDialog extends CustomEditDialog {

    public CustomerEfenceDialog(Context context) {
        super(context);
        // Only the title differs from CustomEditDialog.
        setTitle(context.getString(R.string.fenceName));
    }
}
