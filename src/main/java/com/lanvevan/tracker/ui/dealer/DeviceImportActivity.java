/*
 * Imports a list of IMEIs for a target customer under a chosen device type, paid with the login
 * customer's normal or lifelong import cards. iniView sends two requests, one for the card balance
 * and one for the device type list. onResponse tells these and the final import apart by URL: it
 * fills the balance line, loads the type list with its first entry preselected, or, when the
 * import succeeds, raises the home refresh flag and closes. The target comes from the extras or
 * from SubCustomerListActivity, and the type comes from a dialog over the loaded list. The Done
 * action checks the target, the type and the IMEIs in that order before sending.
 */
package com.lanvevan.tracker.ui.dealer;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.common.GpsApplication;
import com.lanvevan.tracker.model.CardBalanceEntry;
import com.lanvevan.tracker.model.DeviceTypesEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Imports a list of IMEIs for a target customer, paid with the login customer's normal or
 * lifelong import cards.
 */
public class DeviceImportActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = "DeviceImportActivity";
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

    /**
     * Empty until the device type response arrives, so a type dialog opened before then has no
     * items.
     */
    private List<DeviceTypesEntry.RecordBean> mDeviceTypes = new ArrayList<>();
    /**
     * Null until the list loads or the user picks a type, and the Done action refuses to send
     * while it is null.
     */
    private DeviceTypesEntry.RecordBean mDeviceType;

    private TextView tvTargetCustomer, tvDeviceType, tvMyBalance;
    private RadioGroup rgCardType;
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
        setContentView(R.layout.activity_device_import);
        ((TextView) findViewById(R.id.tabs_title)).setText(getStrByResId(R.string.importImei));
        ((TextView) findViewById(R.id.tabs_right_tv)).setText(getString(R.string.done));
        findViewById(R.id.tabs_right_tv).setVisibility(View.VISIBLE);

        tvTargetCustomer = (TextView) findViewById(R.id.tv_target_customer_name);
        tvDeviceType = (TextView) findViewById(R.id.tv_devicetype);
        tvMyBalance = (TextView) findViewById(R.id.tv_mybalance);
        rgCardType = (RadioGroup) findViewById(R.id.rg_cardtype);
        etImeis = (EditText) findViewById(R.id.et_imeis);

        findViewById(R.id.tabs_back).setOnClickListener(this);
        findViewById(R.id.rly_targetcustomer).setOnClickListener(this);
        findViewById(R.id.rly_devicetype).setOnClickListener(this);

        // Shows the target from the extras as soon as the text view exists.
        showCustomerName();

        // The balance request goes out without the progress dialog; only the device type request
        // below shows it.
        HashMap<String, String> map = new HashMap<>();
        map.put("customerid", GpsApplication.getInstance().getLoginAccountInfo().getCustomerid() + "");
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlCardBalance, map));

        mProgressDialog.show();
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlDeviceTypes, new HashMap<String, String>()));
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

    private void chooseDeviceType() {
        // The names are built from the list as it is now, in the same order, so the dialog's index
        // maps straight back to mDeviceTypes.
        String[] names = new String[mDeviceTypes.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = mDeviceTypes.get(i).getTypename();
        }
        new AlertDialog.Builder(this).setTitle(getStrByResId(R.string.d2_device_type))
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A pick replaces both the preselected type and the label.
                        mDeviceType = mDeviceTypes.get(which);
                        tvDeviceType.setText(mDeviceType.getTypename());
                    }
                }).show();
    }

    /**
     * The IMEIs typed one per line or separated by commas (or spaces), joined with commas.
     */
    private String getImeis() {
        StringBuilder sb = new StringBuilder();
        // Splits on runs of commas and whitespace, so "123\n456, ,789" gives "123,456,789"; empty
        // tokens are skipped and duplicates kept.
        for (String imei : etImeis.getText().toString().split("[,\\s]+")) {
            if (imei.length() > 0) {
                if (sb.length() > 0) sb.append(",");
                sb.append(imei);
            }
        }
        return sb.toString();
    }

    public void onTitleRightTextListener(View v) {
        // The target is checked first, then the type, then the IMEIs, so one tap shows at most one
        // toast.
        if (targetCustomerId == 0) {
            showShortToast(getStrByResId(R.string.selectCustomer));
            return;
        }
        if (mDeviceType == null) {
            showShortToast(getStrByResId(R.string.d2_select_device_type));
            return;
        }
        String imeis = getImeis();
        if (imeis.length() == 0) {
            showShortToast(getStrByResId(R.string.d2_input_imeis));
            return;
        }
        // Any checked id other than the lifelong button, including none checked, selects the
        // normal import card.
        int cardType = rgCardType.getCheckedRadioButtonId() == R.id.rb_card_lifelong
                ? Constants.CardType.importLifelong : Constants.CardType.importNormal;

        mProgressDialog.show();
        HashMap<String, String> map = new HashMap<>();
        map.put("customerid", targetCustomerId + "");
        // The server gets the type id; the type name is only shown on screen.
        map.put("devicetype", mDeviceType.getTypeid() + "");
        map.put("cardtype", cardType + "");
        map.put("imeis", imeis);
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlImportDevice, map));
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
            case R.id.rly_devicetype:
                chooseDeviceType();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResponse(String jsonStr, Call call, Response response, HttpPackageParams params) {
        super.onResponse(jsonStr, call, response, params);
        hideProgressDialog();
        // Any non-success result, for any of the three requests, toasts the mapped message and
        // leaves the screen as it was.
        if (HttpUtils.getResultByJson(jsonStr) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(jsonStr), this));
            return;
        }

        if (params.getUrl().equals(Constants.Urls.urlImportDevice)) {
            // Sets the application-wide needRefreshHome flag, which outlives this activity.
            GpsApplication.getInstance().needRefreshHome = true;
            showShortToast(getStrByResId(R.string.success));
            finish();
        } else if (params.getUrl().equals(Constants.Urls.urlDeviceTypes)) {
            // Gson returns null for an empty body, and the type list is then left unchanged.
            DeviceTypesEntry entry = mGson.fromJson(jsonStr, DeviceTypesEntry.class);
            if (entry == null) {
                return;
            }
            // Clearing before adding makes a repeated answer replace the list rather than append
            // to it.
            mDeviceTypes.clear();
            mDeviceTypes.addAll(entry.getRecord());
            // The first type is chosen until the user picks another.
            if (mDeviceType == null && mDeviceTypes.size() > 0) {
                mDeviceType = mDeviceTypes.get(0);
                tvDeviceType.setText(mDeviceType.getTypename());
            }
        } else if (params.getUrl().equals(Constants.Urls.urlCardBalance)) {
            // A null parse leaves the balance line unchanged.
            CardBalanceEntry entry = mGson.fromJson(jsonStr, CardBalanceEntry.class);
            if (entry == null) {
                return;
            }
            // Shows the import balances: the normal card count, then the lifelong one, each
            // formatted by cardNumberToString.
            tvMyBalance.setText(String.format("%s:%s(%s),%s(%s)", getStrByResId(R.string.myAsset),
                    getStrByResId(R.string.newCard), ItStringUtil.cardNumberToString(entry.getRecord().getImportpoint()),
                    getStrByResId(R.string.newCardLifelong), ItStringUtil.cardNumberToString(entry.getRecord().getZsimportpoint())));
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
}
