/*
 * Collects a target customer and a list of IMEIs, then sends them in one request to the address
 * returned by url(). The target comes either from the customerid and customername extras read in
 * onCreate or from SubCustomerListActivity through onActivityResult. showCustomerName redraws the
 * target each time it changes. The Done action checks both inputs before sending, and onResponse
 * either shows the server's mapped error or, on success, raises the home refresh flag and closes.
 * titleId and url are the two hooks a subclass overrides to reuse the screen, as the sale screen
 * does.
 */
package com.lanvevan.tracker.ui.dealer;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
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
 * Moves a list of IMEIs to a target customer, given as the customerid extra or picked.
 */
public class DeviceBatchMoveActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = "DeviceBatchMoveActivity";
    /**
     * Ties the picker launched from onClick to the check in onActivityResult.
     */
    private final static int REQUESTCODE_TARGETCUSTOMER = 1;

    /**
     * Zero means no target is set, and the Done action refuses to send while it is zero.
     */
    private int targetCustomerId = 0;
    private String targetCustomerName;
    /**
     * Only the picker sets this, so a target passed in the extras is shown without an account.
     */
    private String targetAccount;

    private TextView tvTargetCustomer;
    private EditText etImeis;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, which calls iniView.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // With no such extras the id stays 0 and the name becomes "", so the screen opens with
            // no target.
            targetCustomerId = extras.getInt("customerid", 0);
            targetCustomerName = extras.getString("customername", "");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void iniView() {
        setContentView(R.layout.activity_device_batch_move);
        ((TextView) findViewById(R.id.tabs_title)).setText(getStrByResId(titleId()));
        ((TextView) findViewById(R.id.tabs_right_tv)).setText(getString(R.string.done));
        findViewById(R.id.tabs_right_tv).setVisibility(View.VISIBLE);

        tvTargetCustomer = (TextView) findViewById(R.id.tv_target_customer_name);
        etImeis = (EditText) findViewById(R.id.et_imeis);

        findViewById(R.id.tabs_back).setOnClickListener(this);
        findViewById(R.id.rly_targetcustomer).setOnClickListener(this);

        // Shows the target from the extras as soon as the text view exists.
        showCustomerName();
    }

    private void showCustomerName() {
        // For example, name "Shop A" with account "a01" shows "Shop A(a01)". A null or empty
        // account shows the name alone, and id 0 clears the field.
        if (targetCustomerId > 0) {
            String name = targetCustomerName;
            if (!TextUtils.isEmpty(targetAccount)) {
                name = String.format("%s(%s)", name, targetAccount);
            }
            tvTargetCustomer.setText(name);
        } else {
            tvTargetCustomer.setText("");
        }
    }

    /**
     * The IMEIs typed one per line or separated by commas (or spaces), joined with commas.
     */
    private String getImeis() {
        StringBuilder sb = new StringBuilder();
        // The input splits on runs of commas and whitespace, so "123\n456, ,789" gives
        // "123,456,789". A leading separator yields an empty first token, which the length check
        // skips. Duplicates are kept.
        for (String imei : etImeis.getText().toString().split("[,\\s]+")) {
            if (imei.length() > 0) {
                if (sb.length() > 0) sb.append(",");
                sb.append(imei);
            }
        }
        return sb.toString();
    }

    public void onTitleRightTextListener(View v) {
        // The target is checked before the IMEIs, so only one toast appears per tap.
        if (targetCustomerId == 0) {
            showShortToast(getStrByResId(R.string.selectCustomer));
            return;
        }
        String imeis = getImeis();
        if (imeis.length() == 0) {
            showShortToast(getStrByResId(R.string.d2_input_imeis));
            return;
        }

        // The dialog shown here is hidden in onResponse, whether the result is a success or an
        // error.
        mProgressDialog.show();
        HashMap<String, String> map = new HashMap<>();
        map.put("imeis", imeis);
        // The id is sent as its decimal string.
        map.put("customerid", targetCustomerId + "");
        mOkgoUtil.loadData(this, new HttpPackageParams(url(), map));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tabs_back:
                myFinish(etImeis, this);
                break;
            case R.id.rly_targetcustomer:
                // The picked customer comes back in onActivityResult under
                // REQUESTCODE_TARGETCUSTOMER.
                startActivityForResult(new Intent(this, SubCustomerListActivity.class), REQUESTCODE_TARGETCUSTOMER);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResponse(String jsonStr, Call call, Response response, HttpPackageParams params) {
        super.onResponse(jsonStr, call, response, params);
        hideProgressDialog();
        // On any result code other than success the mapped message is toasted and the screen stays
        // open with its inputs kept.
        if (HttpUtils.getResultByJson(jsonStr) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(jsonStr), this));
            return;
        }

        // Comparing with url() rather than a fixed address lets a subclass's own request be
        // recognised here.
        if (params.getUrl().equals(url())) {
            // Sets the application-wide needRefreshHome flag, which outlives this activity.
            GpsApplication.getInstance().needRefreshHome = true;
            showShortToast(getStrByResId(R.string.success));
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker answers with no extras on Back; the current target is then kept.
        if (requestCode == REQUESTCODE_TARGETCUSTOMER && data != null && data.getIntExtra("customerid", 0) > 0) {
            targetCustomerId = data.getIntExtra("customerid", 0);
            targetCustomerName = data.getStringExtra("customername");
            // The account may be null, and showCustomerName then shows the name alone.
            targetAccount = data.getStringExtra("customeraccount");
            showCustomerName();
        }
    }

    /**
     * The title resource hook; a subclass returns its own string.
     */
    protected int titleId() {
        return R.string.moveDevices;
    }

    /** The request that takes the devices to the target customer. */
    protected String url() {
        return Constants.Urls.urlBatchMoveDevices;
    }
}
