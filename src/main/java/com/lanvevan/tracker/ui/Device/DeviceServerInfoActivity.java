/*
 * Shows the service provider's contact card, fetched once when the views are set up, and lets the
 * user act on its fields. iniView wires five tap targets and calls loadData, which shows the
 * progress dialog and posts an empty parameter map to the provider-info URL. onResponse hides the
 * dialog, parses the JSON into the shared entry field and fills the header image and text views.
 * onClick reads that field. The phone row first checks the CALL_PHONE permission before realCall
 * dials, while email and address are copied to the clipboard. The portrait opens in an image
 * viewer and the web domain opens in a browser. A denied permission leads to a dialog that can
 * open the app's system settings page.
 */
package com.lanvevan.tracker.ui.Device;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.common.ImageOptions;
import com.lanvevan.tracker.model.ServerInfoEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.ui.common.ImageShowActivity;
import com.lanvevan.tracker.utils.CommonUtils;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.PermissionUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

public class DeviceServerInfoActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = "--DeviceServerInfoActivity--";

    @Override
    protected void iniData() {
        super.iniData();
        // iniView looks up views in this layout with findViewById, so the layout has to be in
        // place before iniView runs.
        setContentView(R.layout.activity_server_info);
    }

    @Override
    protected void iniView() {
        super.iniView();
        ((TextView) findViewById(R.id.tabs_title)).setText(getString(R.string.serviceProvider));
        findViewById(R.id.phone_rly).setOnClickListener(this);
        findViewById(R.id.email_rly).setOnClickListener(this);
        findViewById(R.id.address_rly).setOnClickListener(this);
        findViewById(R.id.iv_header).setOnClickListener(this);
        findViewById(R.id.rly_webpage).setOnClickListener(this);
        // The fetch starts right after the listeners are attached. Until onResponse fills them,
        // the views keep their layout defaults.
        loadData();
    }

    /**
     * onResponse writes the parsed provider response here, and onClick and realCall read it. It
     * stays null until a response with the success code is parsed.
     */
    ServerInfoEntry entry = null;

    @Override
    public void onClick(View v) {
        // Until a response with result code 0 and a record has been parsed, taps before or after a
        // failed load do nothing.
        if (entry == null || entry.getRecord() == null){
            return;
        }

        switch (v.getId()) {
            case R.id.phone_rly:
                call();
                break;
            case R.id.email_rly:
                CommonUtils.setClipboard(this, ItStringUtil.safeToString(entry.getRecord().getEmail()));
                showShortToast(getStrByResId(R.string.clipboard));
                break;
            case R.id.address_rly:
                CommonUtils.setClipboard(this, ItStringUtil.safeToString(entry.getRecord().getAddress()));
                showShortToast(getStrByResId(R.string.clipboard));
                break;
            case R.id.iv_header:
                Intent intent = new Intent(this, ImageShowActivity.class);
                // The portrait value goes to the viewer as is, under the "path" extra key. The
                // header load in onResponse passes it through safeToString first.
                intent.putExtra("path", entry.getRecord().getPortrait());
                startActivity(intent);
                break;
            case R.id.rly_webpage:
                // TextUtils.isEmpty is true for both null and "", so a record with no web domain
                // makes this tap do nothing.
                if (!TextUtils.isEmpty(entry.getRecord().getWebdomain())) {
                    Intent webIntent = new Intent(Intent.ACTION_VIEW);
                    webIntent.setData(Uri.parse(entry.getRecord().getWebdomain()));
                    try {
                        startActivity(webIntent);
                    } catch (ActivityNotFoundException e) {
                        // If no activity handles the VIEW intent, it retries against the stock
                        // browser component; if that is also absent, the tap does nothing.
                        webIntent.setClassName("com.android.browser",
                                "com.android.browser.BrowserActivity");
                        try {
                            startActivity(webIntent);
                        } catch (ActivityNotFoundException e2) {
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The call is placed at once only when CALL_PHONE is already granted. Otherwise the user's
     * answer arrives later in onRequestPermissionsResult, which calls realCall on a grant or shows
     * the settings dialog on a denial.
     */
    private void call() {
        if (PermissionUtil.checkPermission(this, Manifest.permission.CALL_PHONE)) {
            realCall();
        } else {
            // The CALL_PHONE request code is matched in onRequestPermissionsResult, so both places
            // must change together.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, Constants.PermissionRequestCode.CALL_PHONE);
        }
    }

    /**
     * This is reached from call() and from the permission callback. Both paths only run after
     * onClick has confirmed that entry and its record are non-null.
     */
    private void realCall() {
        String phone = entry.getRecord().getPhone();
        // If the record has no phone, nothing happens and no feedback is shown.
        if (ItStringUtil.isEmpty(phone)) {
            return;
        }
        // ACTION_CALL needs CALL_PHONE to still be granted at the moment startActivity runs.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + ItStringUtil.safeToString(phone)));//直接拨号
        try {
            startActivity(intent);
        } catch (Exception e) {
            return;
        }
    }

    private void loadData() {
        // The dialog shown here is hidden in onResponse, which receives the result of this
        // request.
        mProgressDialog.show();
        HashMap<String, String> map = new HashMap<>();
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlMyProviderInfo, map));
    }

    @Override
    public void onResponse(String response, Call call, Response rawResponse, HttpPackageParams params) {
        super.onResponse(response, call, rawResponse, params);

        // The dialog is hidden before the result code is checked, so it also closes when the
        // server returns an error code.
        hideProgressDialog();

        // On an error code, the message for that code is shown and entry is left as it was: still
        // null on the first load, so taps stay inert.
        if (HttpUtils.getResultByJson(response) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(response), this));
            return;
        }
        // The field is assigned before the null checks, so a response without a record still makes
        // entry non-null; the click handlers check its record too.
        entry = mGson.fromJson(response, ServerInfoEntry.class);
        if (null != entry && null != entry.getRecord()) {
            ImageView iv = (ImageView) findViewById(R.id.iv_header);
            // The portrait string is loaded into the same header view whose tap opens the
            // full-size viewer.
            ImageLoader.getInstance().displayImage(ItStringUtil.safeToString(entry.getRecord().getPortrait()), iv, ImageOptions.getHeaderOptions());
            ((TextView) findViewById(R.id.name_tv)).setText(ItStringUtil.safeToString(entry.getRecord().getCustomername()));
            ((TextView) findViewById(R.id.persion_name_tv)).setText(ItStringUtil.safeToString(entry.getRecord().getContact()));
            ((TextView) findViewById(R.id.phone_tv)).setText(ItStringUtil.safeToString(entry.getRecord().getPhone()));
            ((TextView) findViewById(R.id.email_tv)).setText(ItStringUtil.safeToString(entry.getRecord().getEmail()));
            ((TextView) findViewById(R.id.address_tv)).setText(ItStringUtil.safeToString(entry.getRecord().getAddress()));
            ((TextView) findViewById(R.id.tv_webpage)).setText(ItStringUtil.safeToString(entry.getRecord().getWebdomain()));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the CALL_PHONE request code is handled. Any other code passes through to the base
        // class call above and nothing more.
        switch (requestCode) {
            case Constants.PermissionRequestCode.CALL_PHONE:
                // An empty grantResults array counts as a denial, because the length check fails
                // before index 0 is read. Android delivers an empty array when the request is
                // interrupted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    realCall();
                } else {
                    showMissingPermissionDialog();
                }
                break;
        }
    }

    /**
     * The dialog explains that the call permission is missing. Its Settings button leads to
     * startAppSettings, where the user can grant the permission by hand.
     */
    private void showMissingPermissionDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog alertDialog = builder.create();

        builder.setMessage(getString(R.string.permissionhint));

        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });

        builder.setPositiveButton(getString(R.string.setting), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                startAppSettings();
            }
        });
        builder.show();
    }

    public void startAppSettings() {
        // The details page opened is for this app's own package, addressed with a "package:" URI
        // built from getPackageName().
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

}
