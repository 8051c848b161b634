package com.lanvevan.tracker.ui.dealer;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.lanvevan.tracker.R;
import com.lanvevan.tracker.adapter.SearchCustomerAdapter;
import com.lanvevan.tracker.adapter.SearchDeviceAdapter;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.model.SearchCustomerResultEntry;
import com.lanvevan.tracker.model.SearchDeviceResultEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.CommonUtils;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.PermissionUtil;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Dealer search: customers or devices by key, or a device by a scanned code. A device opens
 * DealerDeviceFunctionsActivity, a customer CustomerFunctionsActivity.
 */
public class DealerSearchActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "DealerSearchActivity";

    private EditText etSearchContent;
    private TextView tvSearchCustomer;
    private TextView tvSearchDevice;
    private TextView tvNodata;
    private ListView mListviewCustomer;
    private ListView mListviewDevice;

    private ArrayList<SearchCustomerResultEntry.RecordBean> mCustomerList;
    private ArrayList<SearchDeviceResultEntry.RecordBean> mDeviceList;
    private SearchCustomerAdapter customerAdapter;
    private SearchDeviceAdapter deviceAdapter;

    /**
     * Constants.SearchType: 1 customers, 2 devices; sent as "type".
     */
    private int searchType = Constants.SearchType.Device;
    private boolean scan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            scan = extras.getBoolean("scan", false);
        }
        super.onCreate(savedInstanceState);
        if (scan) {
            startScan();
        }
    }

    @Override
    protected void iniView() {
        setContentView(R.layout.activity_dealer_search);
        ((TextView) findViewById(R.id.tabs_title)).setText(getStrByResId(R.string.search));
        ((TextView) findViewById(R.id.tabs_right_tv)).setText(getStrByResId(R.string.search));
        findViewById(R.id.tabs_right_tv).setVisibility(View.VISIBLE);

        etSearchContent = (EditText) findViewById(R.id.et_searchcontent);
        tvSearchCustomer = (TextView) findViewById(R.id.tv_typecustomer);
        tvSearchDevice = (TextView) findViewById(R.id.tv_typedevice);
        tvNodata = (TextView) findViewById(R.id.tv_nodata);
        mListviewCustomer = (ListView) findViewById(R.id.listview_customer);
        mListviewDevice = (ListView) findViewById(R.id.listview_device);

        setOnClickByView(findViewById(R.id.tabs_back));
        setOnClickByView(findViewById(R.id.tabs_right_tv));
        setOnClickByView(findViewById(R.id.iv_scan));
        setOnClickByView(tvSearchCustomer);
        setOnClickByView(tvSearchDevice);

        etSearchContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    querySearch();
                    return true;
                }
                return false;
            }
        });

        mCustomerList = new ArrayList<>();
        mDeviceList = new ArrayList<>();
        customerAdapter = new SearchCustomerAdapter(this, mCustomerList);
        deviceAdapter = new SearchDeviceAdapter(this, mDeviceList);
        mListviewCustomer.setAdapter(customerAdapter);
        mListviewDevice.setAdapter(deviceAdapter);

        mListviewCustomer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchCustomerResultEntry.RecordBean bean = mCustomerList.get(position);
                Intent intent = new Intent(DealerSearchActivity.this, CustomerFunctionsActivity.class);
                intent.putExtra("customerid", bean.getId());
                intent.putExtra("customername", bean.getName());
                startActivity(intent);
            }
        });
        mListviewDevice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchDeviceResultEntry.RecordBean bean = mDeviceList.get(position);
                Intent intent = new Intent(DealerSearchActivity.this, DealerDeviceFunctionsActivity.class);
                intent.putExtra("deviceid", bean.getId());
                intent.putExtra("imei", bean.getImei());
                intent.putExtra("devicename", bean.getName());
                startActivity(intent);
            }
        });

        setSearchType(searchType);
    }

    public void setOnClickByView(View view) {
        view.setOnClickListener(this);
    }

    private void setSearchType(int type) {
        searchType = type;
        boolean customer = type == Constants.SearchType.Customer;
        tvSearchCustomer.setBackgroundResource(customer ? R.drawable.view_textview_border : R.drawable.view_textview_border_unselect);
        tvSearchCustomer.setTextColor(getResources().getColor(customer ? R.color.white : R.color.main_color));
        tvSearchDevice.setBackgroundResource(customer ? R.drawable.view_textview_border_unselect : R.drawable.view_textview_border);
        tvSearchDevice.setTextColor(getResources().getColor(customer ? R.color.main_color : R.color.white));
        etSearchContent.setHint(getStrByResId(customer ? R.string.accountAndName : R.string.nameImeiSim));
        mListviewCustomer.setVisibility(customer ? View.VISIBLE : View.GONE);
        mListviewDevice.setVisibility(customer ? View.GONE : View.VISIBLE);
    }

    /**
     * Starts the scanner, asking for the camera first when it is not granted; the answer comes to
     * onRequestPermissionsResult.
     */
    private void startScan() {
        if (PermissionUtil.checkPermission(this, Manifest.permission.CAMERA)) {
            CommonUtils.scan(this);
        } else {
            PermissionUtil.askPermissions(this, Constants.PermissionRequestCode.CAMERA, Manifest.permission.CAMERA);
        }
    }

    /**
     * Sends the trimmed key with the current type; a key under 2 characters only shows a toast.
     */
    private void querySearch() {
        String key = etSearchContent.getText().toString().trim();
        if (key.length() < 2) {
            showShortToast(getStrByResId(R.string.inputLen2));
            return;
        }
        mProssDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("key", key);
        params.put("type", searchType + "");
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlSearch, params));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tabs_back:
                myFinish(etSearchContent, this);
                break;
            case R.id.tabs_right_tv:
                querySearch();
                break;
            case R.id.iv_scan:
                startScan();
                break;
            case R.id.tv_typecustomer:
                setSearchType(Constants.SearchType.Customer);
                break;
            case R.id.tv_typedevice:
                setSearchType(Constants.SearchType.Device);
                break;
        }
    }

    @Override
    public void onResponse(String body, Call call, Response response, HttpPackageParams params) {
        super.onResponse(body, call, response, params);
        hideProssDialog();
        if (HttpUtils.getResultByJson(body) != 0) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(body), this));
            return;
        }

        if (params.getUrl().equals(Constants.Urls.urlSearch)) {
            // The reply is read by the type it was sent with.
            int size;
            if (("" + Constants.SearchType.Customer).equals(params.getParams().get("type"))) {
                SearchCustomerResultEntry entry = mGson.fromJson(body, SearchCustomerResultEntry.class);
                if (entry == null || entry.getRecord() == null) return;
                mCustomerList.clear();
                mCustomerList.addAll(entry.getRecord());
                customerAdapter.notifyDataSetChanged();
                size = mCustomerList.size();
            } else {
                SearchDeviceResultEntry entry = mGson.fromJson(body, SearchDeviceResultEntry.class);
                if (entry == null || entry.getRecord() == null) return;
                mDeviceList.clear();
                mDeviceList.addAll(entry.getRecord());
                deviceAdapter.notifyDataSetChanged();
                size = mDeviceList.size();
            }
            tvNodata.setVisibility(size == 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        // null for results that are not from the scanner
        if (scanResult == null) {
            super.onActivityResult(requestCode, resultCode, intent);
            return;
        }

        String qrcode = scanResult.getContents();
        if (TextUtils.isEmpty(qrcode)) return;

        // A scanned code is a device IMEI: search the devices with it.
        etSearchContent.setText(qrcode.trim());
        setSearchType(Constants.SearchType.Device);
        querySearch();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == Constants.PermissionRequestCode.CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                CommonUtils.scan(this);
            } else {
                showMissingPermissionDialog();
            }
        }
    }

    private void showMissingPermissionDialog() {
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
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }
}
