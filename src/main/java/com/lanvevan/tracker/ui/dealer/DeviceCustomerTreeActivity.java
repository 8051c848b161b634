/*
 * Shows the chain of dealer accounts above one device, up to ten levels, and opens the customer
 * functions screen for a tapped level. The device id and name arrive as intent extras. iniView
 * hides all ten rows, wires their clicks and sends the list query, and onResponse then fills the
 * rows in record order. The parsed response is kept in parents so that onClick can map a tapped
 * row's position back to the same record.
 */
package com.lanvevan.tracker.ui.dealer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.common.GpsApplication;
import com.lanvevan.tracker.model.DeviceParentListEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.ErrorUtil;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 单设备的所属代理层级
 */

public class DeviceCustomerTreeActivity extends BaseActivity implements View.OnClickListener{
    private int deviceId;
    private String deviceName;

    /**
     * Row containers and their labels are in the same order, so index i in either array refers to
     * the same level and to record i of the response.
     */
    private RelativeLayout[] rlyParents;
    private TextView[] tvParents;
    /**
     * Holds the last successful list response and is null until one has been parsed.
     */
    private DeviceParentListEntry parents;

    @Override
    protected void iniData() {
        super.iniData();
        setContentView(R.layout.activity_device_customer_tree);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both extras are read before super.onCreate is called, and iniView later uses both
        // fields.
        Bundle b = getIntent().getExtras();
        deviceId = b.getInt("deviceId");
        deviceName = b.getString("deviceName");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void iniView() {
        super.iniView();
        ((TextView) findViewById(R.id.tabs_title)).setText(deviceName);
        ((TextView) findViewById(R.id.tabs_right_tv)).setVisibility(View.INVISIBLE);
        tvParents = new TextView[]{(TextView) findViewById(R.id.tv_parent1),(TextView) findViewById(R.id.tv_parent2),
                (TextView) findViewById(R.id.tv_parent3),(TextView) findViewById(R.id.tv_parent4), (TextView) findViewById(R.id.tv_parent5),
                (TextView) findViewById(R.id.tv_parent6)
                ,(TextView) findViewById(R.id.tv_parent7),(TextView) findViewById(R.id.tv_parent8),
                (TextView) findViewById(R.id.tv_parent9),(TextView) findViewById(R.id.tv_parent10)};
        rlyParents = new RelativeLayout[]{ (RelativeLayout) findViewById(R.id.rly_parent1),(RelativeLayout) findViewById(R.id.rly_parent2)
                ,(RelativeLayout) findViewById(R.id.rly_parent3),(RelativeLayout) findViewById(R.id.rly_parent4),(RelativeLayout) findViewById(R.id.rly_parent5)
                ,(RelativeLayout) findViewById(R.id.rly_parent6),(RelativeLayout) findViewById(R.id.rly_parent7),(RelativeLayout) findViewById(R.id.rly_parent8)
                ,(RelativeLayout) findViewById(R.id.rly_parent9), (RelativeLayout) findViewById(R.id.rly_parent10)};

        // Every row starts invisible and becomes visible in onResponse only when a record exists
        // for its index; all rows share this activity as their click listener.
        for (RelativeLayout rly : rlyParents) {
            setOnClickByView(rly);
            rly.setVisibility(View.INVISIBLE);
        }

        queryDeviceCustomerList(deviceId);
    }

    /**
     * Asks the application to finish activities of this class; the right-hand title text that
     * would lead here is hidden in iniView.
     */
    public void onTitleRightTextListener(View view) {
        GpsApplication.getInstance().FinishActivityByClass(DeviceCustomerTreeActivity.class);
    }

    /**
     * Shows the progress dialog, which onResponse hides, and sends the device id as the string
     * parameter deviceid.
     */
    private void queryDeviceCustomerList(int deviceId) {
        mProgressDialog.show();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("deviceid", deviceId + "");
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlDeviceCustomerList, params));
    }

    public void setOnClickByView(View view) {
        view.setOnClickListener(this);
    }

    @Override
    public void onResponse(String stringResult, Call call, Response response, HttpPackageParams params) {
        super.onResponse(stringResult, call, response, params);
        hideProgressDialog();
        // Any result code other than the success code shows the mapped error text and leaves the
        // rows as they were.
        if (HttpUtils.getResultByJson(stringResult) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(stringResult), this));
            return;
        }

        if (params.getUrl().equals(Constants.Urls.urlDeviceCustomerList)) {
            parents = mGson.fromJson(stringResult, DeviceParentListEntry.class);
            // An empty or missing list leaves every row hidden, and records past the tenth are
            // skipped by the bound check. Each label is the name followed by the account in
            // parentheses, so name Alpha with account a01 gives Alpha(a01).
            if (parents != null && parents.getRecord() != null && parents.getRecord().size() != 0) {
                for (int i = 0; i < parents.getRecord().size(); i++) {
                    DeviceParentListEntry.RecordBean rd = parents.getRecord().get(i);
                    if (i < tvParents.length) {
                        rlyParents[i].setVisibility(View.VISIBLE);
                        tvParents[i].setText(String.format("%s(%s)", rd.getName(), rd.getAccount()));
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The first level does not open customer functions; taps on its row or its label do
        // nothing.
        if(view.getId() != R.id.rly_parent1 && view.getId() != R.id.tv_parent1){

            Intent it = null;
            DeviceParentListEntry.RecordBean rd = null;
            // The tapped row's position in rlyParents picks the record at the same position, and
            // that record's customer id and name are passed on.
            for(int i=0; i<rlyParents.length; i++){
                if(rlyParents[i].getId() == view.getId()){
                    it = new Intent(this, CustomerFunctionsActivity.class);
                    rd = parents.getRecord().get(i);
                    break;
                }
            }
            if(it != null && rd != null) {
                it.putExtra("customerid", rd.getCustomerid());
                it.putExtra("customername", rd.getName());
                startActivity(it);
            }
        }
    }
}
