/*
 * Extends the shared search screen so a dealer can scan a code into the device search and open the
 * dealer screens for a tapped result. A scan can start at once from onCreate or from the scan
 * icon, and both go through startScan. startScan either launches the scanner through
 * CommonUtils.scan or asks for the camera. onRequestPermissionsResult then either launches the
 * scanner or offers a dialog that leads to the app's settings page. The scanner's answer arrives
 * in onActivityResult, which fills the search box, switches to device search and runs the query
 * inherited from SearchActivity.
 */
package com.lanvevan.tracker.ui.dealer;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.model.SearchCustomerResultEntry;
import com.lanvevan.tracker.model.SearchDeviceResultEntry;
import com.lanvevan.tracker.ui.customer.SearchActivity;
import com.lanvevan.tracker.utils.CommonUtils;
import com.lanvevan.tracker.utils.PermissionUtil;

/**
 * Dealer search: SearchActivity with a scanner ("scan" extra: start it at once). A device opens
 * DealerDeviceFunctionsActivity, a customer CustomerFunctionsActivity.
 */
public class DealerSearchActivity extends SearchActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra defaults to false, so only callers that set it open the scanner on entry.
        if (getIntent().getBooleanExtra("scan", false)) {
            startScan();
        }
    }

    @Override
    protected void iniView() {
        // Runs the inherited setup first, so the inherited lists exist before their item click
        // listeners are replaced here.
        super.iniView();
        findViewById(R.id.iv_scan).setVisibility(View.VISIBLE);
        // Registers the icon so its clicks reach onClick below.
        setOnClickByView(findViewById(R.id.iv_scan));
        mListviewCustomer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter item is cast to the customer record, and its id and name go to the
                // next screen as the customerid and customername extras.
                SearchCustomerResultEntry.RecordBean bean = (SearchCustomerResultEntry.RecordBean) parent.getItemAtPosition(position);
                Intent intent = new Intent(DealerSearchActivity.this, CustomerFunctionsActivity.class);
                intent.putExtra("customerid", bean.getId());
                intent.putExtra("customername", bean.getName());
                startActivity(intent);
            }
        });
        mListviewDevice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Device rows carry three extras: the record id, the IMEI and the name.
                SearchDeviceResultEntry.RecordBean bean = (SearchDeviceResultEntry.RecordBean) parent.getItemAtPosition(position);
                Intent intent = new Intent(DealerSearchActivity.this, DealerDeviceFunctionsActivity.class);
                intent.putExtra("deviceid", bean.getId());
                intent.putExtra("imei", bean.getImei());
                intent.putExtra("devicename", bean.getName());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the scan icon is handled here; every other view goes to the parent so the inherited
        // buttons keep working.
        if (v.getId() == R.id.iv_scan) {
            startScan();
        } else {
            super.onClick(v);
        }
    }

    /**
     * Starts the scanner, asking for the camera first when it is not granted; the answer comes to
     * onRequestPermissionsResult.
     */
    private void startScan() {
        // With the camera already granted the scanner opens now. Otherwise the request uses the
        // CAMERA request code, which onRequestPermissionsResult matches.
        if (PermissionUtil.checkPermission(this, Manifest.permission.CAMERA)) {
            CommonUtils.scan(this);
        } else {
            PermissionUtil.askPermissions(this, Constants.PermissionRequestCode.CAMERA, Manifest.permission.CAMERA);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The result is null when the request code is not the integrator's, so other activity
        // results still reach the parent.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        // null for results that are not from the scanner
        if (scanResult == null) {
            super.onActivityResult(requestCode, resultCode, intent);
            return;
        }

        String qrcode = scanResult.getContents();
        // A cancelled scan gives no contents, and the search box is then left as it was.
        if (TextUtils.isEmpty(qrcode)) return;

        // A scanned code is a device IMEI: search the devices with it.
        etSearchContent.setText(qrcode.trim());
        // The screen is switched to device search before querySearch runs, so the trimmed code is
        // looked up among devices.
        setSearchDeviceStyle();
        querySearch();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Other request codes are left to the parent call above.
        if (requestCode == Constants.PermissionRequestCode.CAMERA) {
            // An empty grantResults array, which Android gives when the request is interrupted,
            // counts as a refusal and shows the dialog.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                CommonUtils.scan(this);
            } else {
                showMissingPermissionDialog();
            }
        }
    }

    private void showMissingPermissionDialog() {
        // Cancel only closes the dialog; the positive button opens the app's settings page, where
        // the camera can be granted by hand.
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.scanpermissiontips))
                .setNegativeButton(getString(R.string.cancel), null)
                .setPositiveButton(getString(R.string.setting), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startAppSettings();
                    }
                }).show();
    }

    /**
     * Opens this app's page in the system settings.
     */
    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: scheme with this app's own package name selects its details page.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }
}
