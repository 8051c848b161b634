/*
 * Moves a customer under a new parent. The customer and the parent are both picked in
 * SubCustomerListActivity, told apart by request code. The pick's id and name go into
 * customerId/customerName or parentId/parentName, where an id of 0 means nothing is chosen. The
 * Done text checks both ids and sends them to the move endpoint. On success it sets the
 * application flag needRefreshHome and closes.
 */
package com.lanvevan.tracker.ui.dealer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.common.GpsApplication;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.ErrorUtil;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Moves a customer (the "customerid" extra, or one picked) under a new parent (picked).
 */
public class CustomerMoveActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "CustomerMoveActivity";

    /**
     * These codes separate the two uses of the same picker; both read its customerid and
     * customername extras.
     */
    private final static int REQUESTCODE_CUSTOMER = 1;
    private final static int REQUESTCODE_PARENT = 2;

    /**
     * 0 stands for not chosen, and both updateUI and the Done check rely on this.
     */
    private int customerId = 0;
    private String customerName;
    private int parentId = 0;
    private String parentName;

    private TextView tvCustomer, tvParent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            customerId = extras.getInt("customerid", 0);
            // A caller can preselect the customer this way; the parent always starts unset,
            // because parentId is only set from a picker result.
            customerName = extras.getString("customername", "");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void iniView() {
        setContentView(R.layout.activity_customer_move);
        ((TextView) findViewById(R.id.tabs_title)).setText(getStrByResId(R.string.moveCustomer));
        ((TextView) findViewById(R.id.tabs_right_tv)).setText(getStrByResId(R.string.done));
        findViewById(R.id.tabs_right_tv).setVisibility(View.VISIBLE);

        tvCustomer = (TextView) findViewById(R.id.tv_customer_name);
        tvParent = (TextView) findViewById(R.id.tv_parent_name);

        setOnClickByView(findViewById(R.id.rly_customer));
        setOnClickByView(findViewById(R.id.rly_parent));

        updateUI();
    }

    public void setOnClickByView(View view) {
        view.setOnClickListener(this);
    }

    private void updateUI() {
        // A name is shown only for a positive id, so a cleared pick blanks the label even if an
        // old name is still stored.
        tvCustomer.setText(customerId > 0 ? customerName : "");
        tvParent.setText(parentId > 0 ? parentName : "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rly_customer:
                startActivityForResult(new Intent(this, SubCustomerListActivity.class), REQUESTCODE_CUSTOMER);
                break;
            case R.id.rly_parent:
                startActivityForResult(new Intent(this, SubCustomerListActivity.class), REQUESTCODE_PARENT);
                break;
        }
    }

    public void onTitleRightTextListener(View v) {
        // The checks run in order, so with neither chosen only the customer prompt is shown.
        if (customerId == 0) {
            showShortToast(getStrByResId(R.string.selectCustomer));
            return;
        }
        if (parentId == 0) {
            showShortToast(getStrByResId(R.string.d1_select_new_parent));
            return;
        }
        mProgressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("customerid", "" + customerId);
        params.put("parentid", "" + parentId);
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlMoveCustomer, params));
    }

    @Override
    public void onResponse(String body, Call call, Response response, HttpPackageParams params) {
        super.onResponse(body, call, response, params);
        hideProgressDialog();
        if (HttpUtils.getResultByJson(body) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(body), this));
            return;
        }
        if (params.getUrl().equals(Constants.Urls.urlMoveCustomer)) {
            // Sets the shared application flag before closing, so other screens can see that the
            // customer tree changed.
            GpsApplication.getInstance().needRefreshHome = true;
            showShortToast(getStrByResId(R.string.success));
            finish();
        }
    }

    /**
     * SubCustomerListActivity always answers; without extras (Back) the pick is cleared.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data leaves both picks as they were.
        if (data == null) return;
        if (requestCode == REQUESTCODE_CUSTOMER) {
            // A missing customerid extra yields 0, which clears this pick; the parent branch below
            // behaves the same way.
            customerId = data.getIntExtra("customerid", 0);
            customerName = data.getStringExtra("customername");
        } else if (requestCode == REQUESTCODE_PARENT) {
            parentId = data.getIntExtra("customerid", 0);
            parentName = data.getStringExtra("customername");
        }
        updateUI();
    }
}
