/*
 * Collects the fields for a new customer account and submits them to the new-customer endpoint.
 * The parent comes from the launching extras and the customer type from CustomTypeDialog. The
 * timezone can be replaced through TimezoneSelectActivity's result. The save text validates the
 * required fields and posts everything as one form, including the parent id, type and timezone. On
 * success the application flag needRefreshHome is set and the screen closes.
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
import com.lanvevan.tracker.ui.Login.LoginActivity;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.SettingsUtil;
import com.lanvevan.tracker.utils.TimezoneUtil;
import com.lanvevan.tracker.views.dialog.CustomTypeDialog;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Adds a sub-customer under the customer given by the "customerid" extra.
 */
public class CustomerNewActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "CustomerNewActivity";

    /**
     * Sent as customerid in the save request; stays 0 when the screen is opened without extras.
     */
    private int parentId;
    private String parentName;
    /**
     * The type used until the dialog reports a pick; showCustomerType turns it into a label.
     */
    private int customerType = Constants.CustomerType.EndUser;
    /**
     * Held as an int, sent as its decimal string, and exchanged with TimezoneSelectActivity under
     * the extra key timezone.
     */
    private int timezone;

    private EditText etAccount, etPassword, etName, etContact, etPhone, etTelphone, etEmail, etAddress;
    private TextView tvCustomerType, tvTimezone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        // Without extras the parent id stays 0 and the parent name stays null.
        if (extras != null) {
            parentId = extras.getInt("customerid", 0);
            parentName = extras.getString("customername", "");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void iniData() {
        super.iniData();
        // A new customer starts in the signed-in account's timezone.
        timezone = SettingsUtil.getUserTimezone(mShareData);
    }

    @Override
    protected void iniView() {
        setContentView(R.layout.activity_customer_new);
        ((TextView) findViewById(R.id.tabs_title)).setText(getStrByResId(R.string.newCustomer));
        ((TextView) findViewById(R.id.tabs_right_tv)).setText(getStrByResId(R.string.save));
        findViewById(R.id.tabs_right_tv).setVisibility(View.VISIBLE);

        ((TextView) findViewById(R.id.tv_parent)).setText(parentName);
        etAccount = (EditText) findViewById(R.id.et_account);
        etPassword = (EditText) findViewById(R.id.et_password);
        etName = (EditText) findViewById(R.id.et_customername);
        etContact = (EditText) findViewById(R.id.et_contact);
        etPhone = (EditText) findViewById(R.id.et_phone);
        etTelphone = (EditText) findViewById(R.id.et_telphone);
        etEmail = (EditText) findViewById(R.id.et_email);
        etAddress = (EditText) findViewById(R.id.et_address);
        tvCustomerType = (TextView) findViewById(R.id.tvCustomertype);
        tvTimezone = (TextView) findViewById(R.id.tvTimezone);

        // Back is routed through this activity's onClick, so closing goes through myFinish with
        // the name field.
        setOnClickByView(findViewById(R.id.tabs_back));
        setOnClickByView(findViewById(R.id.rly_customertype));
        setOnClickByView(findViewById(R.id.rly_timezone));

        showCustomerType();
        tvTimezone.setText(TimezoneUtil.getTimezoneDisplay(timezone));
    }

    public void setOnClickByView(View view) {
        view.setOnClickListener(this);
    }

    private void showCustomerType() {
        // Any value other than Dealer or Virtual, EndUser included, is shown with the user grade
        // label.
        if (customerType == Constants.CustomerType.Dealer) {
            tvCustomerType.setText(getString(R.string.gradeDealer));
        } else if (customerType == Constants.CustomerType.Virtual) {
            tvCustomerType.setText(getString(R.string.gradeVirtual));
        } else {
            tvCustomerType.setText(getString(R.string.gradeUser));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tabs_back:
                myFinish(etName, this);
                break;
            case R.id.rly_customertype:
                // The dialog starts at the current type and reports a pick through the listener,
                // which updates both the field and the label.
                CustomTypeDialog dialog = new CustomTypeDialog(this, false);
                dialog.setmDialogLisTener(new CustomTypeDialog.CustomerTypeDialogListener() {
                    @Override
                    public void onClick(int customType) {
                        customerType = customType;
                        showCustomerType();
                    }
                });
                dialog.setCustomerType(customerType);
                dialog.showDialog();
                break;
            case R.id.rly_timezone:
                Intent intent = new Intent(this, TimezoneSelectActivity.class);
                intent.putExtra("timezone", timezone);
                // onActivityResult accepts the answer only for this request code together with the
                // TimezoneSelect result code.
                startActivityForResult(intent, Constants.PageCode.AddCustomer);
                break;
        }
    }

    /**
     * Account, password and name are required; the password is sent as its MD5.
     */
    public void onTitleRightTextListener(View v) {
        // Only the account is trimmed; the password is hashed exactly as typed, spaces included.
        String account = ItStringUtil.safeToString(etAccount.getText()).trim();
        String password = ItStringUtil.safeToString(etPassword.getText());
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            showShortToast(getStrByResId(R.string.login_empty));
            return;
        }
        // This check does not trim, so a name of spaces only counts as non-empty.
        if (TextUtils.isEmpty(ItStringUtil.safeToString(etName.getText()))) {
            showShortToast(getStrByResId(R.string.customerNameNull));
            return;
        }

        mProgressDialog.show();
        HashMap<String, String> map = new HashMap<>();
        // The optional fields are always put in the map, even when their boxes are empty.
        map.put("customerid", "" + parentId);
        map.put("account", account);
        map.put("passwd", LoginActivity.md5(password));
        map.put("customername", ItStringUtil.safeToString(etName.getText()));
        map.put("contact", ItStringUtil.safeToString(etContact.getText()));
        map.put("phone", ItStringUtil.safeToString(etPhone.getText()));
        map.put("telephone", ItStringUtil.safeToString(etTelphone.getText()));
        map.put("email", ItStringUtil.safeToString(etEmail.getText()));
        map.put("address", ItStringUtil.safeToString(etAddress.getText()));
        map.put("customertype", "" + customerType);
        map.put("timezone", "" + timezone);
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlNewCustomer, map));
    }

    @Override
    public void onResponse(String result, Call call, Response response, HttpPackageParams params) {
        super.onResponse(result, call, response, params);
        hideProgressDialog();
        int errorCode = HttpUtils.getResultByJson(result);
        // Any nonzero code shows its message and keeps the form open, with its input, for another
        // try.
        if (errorCode != 0) {
            showShortToast(ErrorUtil.getStrByCode(errorCode, this));
            return;
        }
        if (params.getUrl().equals(Constants.Urls.urlNewCustomer)) {
            GpsApplication.getInstance().needRefreshHome = true;
            showShortToast(getStrByResId(R.string.success));
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must match; any other result code keeps the current timezone and label.
        if (requestCode == Constants.PageCode.AddCustomer && resultCode == Constants.PageCode.TimezoneSelect) {
            // The current timezone is the fallback when the result lacks the extra.
            timezone = data.getIntExtra("timezone", timezone);
            tvTimezone.setText(TimezoneUtil.getTimezoneDisplay(timezone));
        }
    }
}
