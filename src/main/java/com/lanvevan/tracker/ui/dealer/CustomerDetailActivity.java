/*
 * Shows one customer's profile in editable fields, lets the user change its type, read-only flag
 * and timezone, and saves it back to the server. Extras from the starting Intent give the customer
 * id and name. iniView builds the screen, then queryCustomerDetail requests the profile, and
 * onResponse fills the fields and the shared customerType, isread and timezone values. The type
 * dialog, the read-only switch and the timezone picker only change those values, and
 * querySaveCustomer sends them with the text fields. checkReadonly and showCustomerType must run
 * again after customerType or isread changes so the switch and label match them.
 */
package com.lanvevan.tracker.ui.dealer;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.model.UserInfoEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.CommonUtils;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.TimezoneUtil;
import com.lanvevan.tracker.views.SwitchView;
import com.lanvevan.tracker.views.dialog.CustomTypeDialog;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

public class CustomerDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvCustomerType ,tvAccount;
    private TextView tvTimezone;
    private ImageView ivCustomerTypeChoose;
    /**
     * Stays Dealer until the profile reply sets the server's value; checkReadonly,
     * showCustomerType and chooseCustomerType all branch on it.
     */
    private int customerType = Constants.CustomerType.Dealer;
    /**
     * Zero when the extra is missing, in which case no profile is requested and a save sends
     * customerid 0.
     */
    private int customerId;
    /**
     * 1 when the read-only switch is on and 0 when it is off; set by the switch listener and by
     * the profile reply, and sent as is on save.
     */
    private int isread;
    /**
     * Timezone value from the profile reply or the picker; it is passed to TimezoneSelectActivity
     * and sent on save, and stays 0 until one of those sets it.
     */
    private int timezone;
    private String customerName;
    private EditText etName , etContact , etPhone , etTelphone , etEmail , etAddress;
    private SwitchView mSwitchReadonly;
    private RelativeLayout rlyReadonly;
    /**
     * Paired by index with delArray, so viewArray entry i gets the clear button with id
     * delArray[i]; the six add calls in iniView must keep the same order as the ids.
     */
    private ArrayList<View> viewArray = new ArrayList<>();
    private int[] delArray = {R.id.iv_name_del,R.id.iv_contact_del,R.id.iv_phone_del,R.id.iv_telphone_del,R.id.iv_email_del,R.id.iv_address_del};


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The extras are read before super.onCreate so customerId and customerName are already set
        // for any code the base class's onCreate runs.
        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            customerId = bundle.getInt("customerid",0);
            customerName = bundle.getString("customername","");
        }

        super.onCreate(savedInstanceState);

        // Keeps the keyboard hidden when the screen opens, even though the form is made of edit
        // fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void iniData() {
        super.iniData();
    }

    @Override
    protected void iniView() {
        super.iniView();

        setContentView(R.layout.activity_customer_detail);

        ((TextView) this.findViewById(R.id.tabs_title)).setText(customerName);
        ((TextView) this.findViewById(R.id.tabs_right_tv)).setText(getString(R.string.save));
        this.findViewById(R.id.tabs_right_tv).setVisibility(View.VISIBLE);

        rlyReadonly = (RelativeLayout) this.findViewById(R.id.rly_readonly);
        mSwitchReadonly = (SwitchView) this.findViewById(R.id.sv_readonly);
        // Each toggle moves the switch, records the new isread and reruns checkReadonly, which
        // sets the switch back to off for Dealer or to on for Virtual.
        mSwitchReadonly.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {

                mSwitchReadonly.toggleSwitch(true);
                isread = 1;
                checkReadonly();

            }

            @Override
            public void toggleToOff(SwitchView view) {
                mSwitchReadonly.toggleSwitch(false);
                isread = 0;
                checkReadonly();
            }
        });

        this.findViewById(R.id.rly_customertype).setOnClickListener(this);
        tvTimezone = (TextView) this.findViewById(R.id.tvTimezone);
        // The timezone row opens the picker through onClick.
        setOnClickByView(findViewById(R.id.rly_timezone));

        ivCustomerTypeChoose = (ImageView) findViewById(R.id.ivCustomerTypeChoose);

        etName = (EditText) this.findViewById(R.id.et_customername);
        tvAccount = (TextView) this.findViewById(R.id.tv_account);
        etContact = (EditText) this.findViewById(R.id.et_contact);
        etPhone = (EditText) this.findViewById(R.id.et_phone);
        etTelphone = (EditText) this.findViewById(R.id.et_telphone);
        etEmail = (EditText) this.findViewById(R.id.et_email);
        etAddress = (EditText) this.findViewById(R.id.et_address);

        viewArray.add(etName);
        viewArray.add(etContact);
        viewArray.add(etPhone);
        viewArray.add(etTelphone);
        viewArray.add(etEmail);
        viewArray.add(etAddress);

        tvCustomerType = (TextView)  this.findViewById(R.id.tvCustomertype);

        // 设置点击事件
        this.setOnClickByView(this.findViewById(R.id.tabs_back));
        // Tapping the account row copies the account text to the clipboard.
        this.setOnClickByView(this.findViewById(R.id.rly_account));

        // Run once with the defaults (Dealer, isread 0) so the switch and label are in a known
        // state before the profile reply runs them again.
        checkReadonly();

        showCustomerType();

        etName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    Editable edit = etName.getText();
                    if(edit instanceof Spannable){
                        Selection.setSelection((Spannable)edit, edit.length());
                    }
                }
            }
        });

        // This must follow the etName focus listener being set. Otherwise that listener would
        // replace the delete-button listener that initDelButton puts on etName.
        initDelButton();


        // Requested last, after every view and listener exists, because onResponse writes straight
        // into them.
        queryCustomerDetail();
    }

    /**
     * Dealer locks the switch off and Virtual locks it on; any other type enables the switch and
     * shows isread, so isread 1 opens it and 0 closes it. isread itself is not changed here.
     */
    private void checkReadonly(){
        if (customerType == Constants.CustomerType.Dealer) {
            mSwitchReadonly.setEnabled(false);
            rlyReadonly.setEnabled(false);
            mSwitchReadonly.setOpened(false);
        }
        else if(customerType == Constants.CustomerType.Virtual){
            mSwitchReadonly.setEnabled(false);
            rlyReadonly.setEnabled(false);
            mSwitchReadonly.setOpened(true);
        }
        else {
            mSwitchReadonly.setEnabled(true);
            rlyReadonly.setEnabled(true);
            if (isread == 1) {
                mSwitchReadonly.setOpened(true);
            }
            else {
                mSwitchReadonly.setOpened(false);
            }
        }
    }

    /**
     * Any value other than Dealer or Virtual shows the user label.
     */
    private void showCustomerType(){
        if (customerType == Constants.CustomerType.Dealer) {
            tvCustomerType.setText(getString(R.string.gradeDealer));
        }
        else if(customerType == Constants.CustomerType.Virtual){
            tvCustomerType.setText(getString(R.string.gradeVirtual));
        }
        else {
            tvCustomerType.setText(getString(R.string.gradeUser));
        }
    }

    /**
     * 添加点击事件
     * @param view
     */
    public void setOnClickByView(View view) {
        view.setOnClickListener(this);
    }

    /**
     * 查询客户资料
     */
    private void queryCustomerDetail() {
        // With no id there is nothing to load, so the fields stay empty.
        if (customerId == 0) {
            return;
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("customerid",  "" + customerId );

        mOkgoUtil.loadData(CustomerDetailActivity.this,
                new HttpPackageParams(Constants.Urls.urlMyprofile, map));
    }


    /**
     * 点击事件
     * @param v
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tabs_back:
                myFinish(etName,this);
                break;
            case R.id.rly_customertype:
                chooseCustomerType();
                break;
            case R.id.rly_timezone:
                // Passes the current timezone to the picker; the chosen value comes back through
                // onActivityResult.
                Intent intent = new Intent(this, TimezoneSelectActivity.class);
                intent.putExtra("timezone",timezone);
                startActivityForResult(intent, Constants.PageCode.CustomerDetail);
                break;
            case R.id.rly_account:
                CommonUtils.setClipboard(this, tvAccount.getText().toString());
                showShortToast(getStrByResId(R.string.clipboard));
                break;
            default:
                break;
        }
    }

    private void chooseCustomerType(){
        // A Virtual customer's type can't be changed here, so the dialog is not shown.
        if (customerType == Constants.CustomerType.Virtual) {
            return;
        }
        CustomTypeDialog dialog = new CustomTypeDialog(this, false);
        dialog.setmDialogLisTener(new CustomTypeDialog.CustomerTypeDialogListener() {
            @Override
            public void onClick(int customType) {
                // The chosen type replaces customerType, and then the label and switch are
                // refreshed to match it.
                customerType = customType;
                showCustomerType();
                checkReadonly();
            }
        });
        // Preselects the current type in the dialog.
        dialog.setCustomerType(customerType);
        dialog.showDialog();
    }

    /**
     * 标题右边textview事件
     * @param v
     */
    public void onTitleRightTextListener(View v) {
        // Save action for the title bar's right text, which iniView labels Save.
        querySaveCustomer();
    }

    private void querySaveCustomer(){
        // The name is the only field checked; the other fields are sent even when they are empty.
        if(!checkParameter()){
            return;
        }

        // onResponse hides this dialog when the reply arrives.
        mProgressDialog.show();
        HashMap<String, String> map = new HashMap<>();
        map.put("customername", ItStringUtil.safeToString(etName.getText()));
        map.put("contact", ItStringUtil.safeToString(etContact.getText()));
        map.put("phone", ItStringUtil.safeToString(etPhone.getText()));
        map.put("telephone", ItStringUtil.safeToString(etTelphone.getText()));
        map.put("email", ItStringUtil.safeToString(etEmail.getText()));
        map.put("address", ItStringUtil.safeToString(etAddress.getText()));
        // isread is sent as last set by the switch or the server, even for Dealer or Virtual,
        // where checkReadonly only changes what the switch shows.
        map.put("isread", "" + isread);
        map.put("customertype", "" + customerType);
        map.put("customerid", "" + customerId);
        map.put("timezone", "" + timezone);
        mOkgoUtil.loadData(CustomerDetailActivity.this, new HttpPackageParams(Constants.Urls.urlEditMyprofile, map));
    }

    private boolean checkParameter(){

        // Fails with a toast when the name is empty.
        if(TextUtils.isEmpty(ItStringUtil.safeToString(etName.getText()))){
            showShortToast(getStrByResId(R.string.customerNameNull));
            return false;
        }
        return true;
    }

    /**
     * okhttp的请求结果回调接口
     * @param result
     * @param call
     * @param response
     * @param params
     */
    @Override
    public void onResponse(String result, Call call, Response response, HttpPackageParams params) {
        super.onResponse(result, call, response, params);

        // Hidden before the error check, so a failed reply clears it too.
        hideProgressDialog();

        // A non-zero code shows the message mapped from that code and stops, leaving the fields as
        // they were.
        int errorCode = HttpUtils.getResultByJson(result);
        if (errorCode != 0) {
            showShortToast(ErrorUtil.getStrByCode(errorCode, this));
            return;
        }

        // Both replies come to this method and are told apart by the URL of the request they
        // answer.
        if (params.getUrl().equals(Constants.Urls.urlMyprofile)) {
            // 查询客户资料
            UserInfoEntry entry = mGson.fromJson(result, UserInfoEntry.class);
            if (null == entry || null == entry.getRecord()) {
                return;
            }

            etName.setText(ItStringUtil.safeToString(entry.getRecord().getCustomername()));
            etContact.setText(ItStringUtil.safeToString(entry.getRecord().getContact()));
            etPhone.setText(ItStringUtil.safeToString(entry.getRecord().getPhone()));
            etTelphone.setText(ItStringUtil.safeToString(entry.getRecord().getTelephone()));
            etEmail.setText(ItStringUtil.safeToString(entry.getRecord().getEmail()));
            etAddress.setText(ItStringUtil.safeToString(entry.getRecord().getAddress()));
            tvAccount.setText(ItStringUtil.safeToString(entry.getRecord().getAccount()));
            // isread and customerType are set before showCustomerType and checkReadonly run, so
            // the label and switch reflect the server's values.
            isread = entry.getRecord().getIsread();
            customerType = entry.getRecord().getCustomertype();
            tvTimezone.setText(TimezoneUtil.getTimezoneDisplay(entry.getRecord().getTimezone()));
            // Stored so the picker opens at this value and a save sends it back unchanged unless
            // another one is picked.
            timezone = entry.getRecord().getTimezone();
            showCustomerType();
            checkReadonly();

            // Puts the cursor after the loaded name.
            etName.setSelection(etName.getText().toString().length());

            // A Virtual customer loses the type-chooser icon, which matches chooseCustomerType
            // refusing to open, and the title becomes the name followed by the virtual label in
            // brackets.
            if(customerType == Constants.CustomerType.Virtual){
                ivCustomerTypeChoose.setVisibility(View.INVISIBLE);
                String title = String.format("%s(%s)",customerName,getStrByResId(R.string.gradeVirtual));
                ((TextView) this.findViewById(R.id.tabs_title)).setText(title);
            }

        }
        else if (params.getUrl().equals(Constants.Urls.urlEditMyprofile)) {
            showShortToast(getStrByResId(R.string.success));
            // Finishes the screen 300 ms after the success toast, posted through etName.
            etName.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            },300);

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The check is on resultCode, not requestCode; the chosen timezone arrives in the
        // "timezone" extra, and 480 is used when that extra is missing.
        if(resultCode == Constants.PageCode.TimezoneSelect){
            timezone = data.getExtras().getInt("timezone",480);
            tvTimezone.setText(TimezoneUtil.getTimezoneDisplay(timezone));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * For each field and button pair, the clear button shows only while its field has focus and
     * holds text. Trace: focusing etPhone while it holds "123" shows the button; tapping the
     * button sets "", afterTextChanged sees length 0 and hides it.
     */
    private void initDelButton(){

        for (int i=0;i<viewArray.size();i++) {

            // Every entry in viewArray is an EditText, which this cast relies on.
            final EditText editText = (EditText) viewArray.get(i);
            final ImageView delButton = (ImageView) this.findViewById(delArray[i]);

            // 输入框有焦点且有内容时显示清除按钮
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        EditText et = (EditText) v;
                        if(et.getText().length() > 0){
                            delButton.setVisibility(View.VISIBLE);
                        }
                        else {
                            delButton.setVisibility(View.GONE);
                        }
                    }
                    else {
                        delButton.setVisibility(View.GONE);
                    }
                }
            });
            // Keeps the button in step with typing and with setText calls; the focus check keeps
            // it hidden for text set while the field has no focus, such as the profile load.
            editText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length()>0 && editText.hasFocus() ) {
                        delButton.setVisibility(View.VISIBLE);
                    } else {
                        delButton.setVisibility(View.GONE);
                    }
                }
            });

            delButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the text triggers afterTextChanged, which hides this button.
                    editText.setText("");
                }
            });
        }
    }

}
