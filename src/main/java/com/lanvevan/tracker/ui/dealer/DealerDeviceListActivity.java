/*
 * Hosts a device list fragment scoped to one customer, whose id and name come from intent extras.
 * onCreate sets the layout, then reads the extras, then hands them to the fragment declared in
 * that layout, so iniView depends on both earlier steps.
 */
package com.lanvevan.tracker.ui.dealer;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.ui.fragment.DeviceListFragment;

public class DealerDeviceListActivity extends BaseActivity {
    private static final String TAG = "DealerDeviceListActivity";


    private long  customerid;
    private String customername="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dealer_device_list);

        iniData();
        iniView();
    }

    @Override
    protected void switchLanguage() {
        super.switchLanguage();
    }

    @Override
    protected void iniData() {

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The id is read with getInt into a long, so the caller must put it as an int; absent
            // extras leave 0 and an empty name.
            customerid = extras.getInt("customerid");
            customername= extras.getString("customername","");
        }

    }

    @Override
    protected void iniView() {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment_device);
        // A missing fragment is skipped rather than cast.
        if (fragment != null) {
            ((DeviceListFragment) fragment).setCustomerInfoForBusiness(customerid, customername);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onTitleLeftListener(View view) {
        onBackPressed();
    }

    public void onTitleRightListener(View view) {

    }
}
