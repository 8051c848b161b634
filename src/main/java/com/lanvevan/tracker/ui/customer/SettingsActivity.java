/*
 * Shows a settings menu whose two rows each open another screen. iniView makes the activity the
 * click listener for both rows, and onClick chooses the target screen by view id.
 */
package com.lanvevan.tracker.ui.customer;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.ui.Device.DeviceServerInfoActivity;
import com.lanvevan.tracker.ui.base.BaseActivity;

/**
 * Settings list: app notifications (ArmSettingActivity) and the service provider
 * (DeviceServerInfoActivity).
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "SettingsActivity";

    @Override
    protected void iniData() {
        super.iniData();
        setContentView(R.layout.activity_settings);
    }

    @Override
    protected void iniView() {
        super.iniView();
        ((TextView) findViewById(R.id.tabs_title)).setText(getStrByResId(R.string.setting));
        // Both rows share this activity's onClick, so a new row needs its id added to the switch
        // there as well.
        findViewById(R.id.rly_app_notify).setOnClickListener(this);
        findViewById(R.id.rly_service_provider).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Stays null for any id the switch does not handle, so such clicks start nothing.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.rly_app_notify:
                intent = new Intent(this, ArmSettingActivity.class);
                break;
            case R.id.rly_service_provider:
                intent = new Intent(this, DeviceServerInfoActivity.class);
                break;
            default:
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }
}
