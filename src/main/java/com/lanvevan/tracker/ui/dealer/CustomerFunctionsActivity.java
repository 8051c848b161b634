/*
 * Acts as the action menu for one customer: each row either opens another screen for that customer
 * or sends a request after a confirm dialog. onCreate reads the customer id and name and requests
 * the profile, and onResponse stores the reply in userInfoEntry and customertype and marks the
 * title for Virtual customers. Rows that navigate build an Intent in onClick, which then adds the
 * customer id, name and type as extras; sale, card move and balance depend on the loaded profile.
 * Every reply, including reset, delete and card balance, comes back through onResponse and is
 * handled according to the request URL.
 */
package com.lanvevan.tracker.ui.dealer;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.common.GpsApplication;
import com.lanvevan.tracker.model.CardBalanceEntry;
import com.lanvevan.tracker.model.UserInfoEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.views.dialog.CustomDialog;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

public class CustomerFunctionsActivity extends BaseActivity implements  View.OnClickListener {
    private static final String TAG = "CustomerFunctionsActivity";

    private String customerName;
    /**
     * Null until the profile reply is parsed; sale, moveCard and viewBalance check it before using
     * it.
     */
    private UserInfoEntry userInfoEntry = null;
    private int customerId = 0;
    /**
     * The starting value 2 holds until the profile reply replaces it; onClick passes it on as an
     * extra and uses it to choose the screen for the import row.
     */
    private int customertype = 2;

    public View mTabsBackView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        final Bundle bundle = getIntent().getExtras();
        // Bundle.getInt gives 0 when the extra is missing, and queryProfile then sends no request.
        // Both values are read before super.onCreate so they are set for any code the base class
        // runs.
        customerId = bundle.getInt("customerid");
        customerName = bundle.getString("customername");

        super.onCreate(savedInstanceState);

        // The profile must load before sale, viewBalance or moveCard are used. Those methods do
        // nothing while userInfoEntry has no record: a tap before the reply arrives, after it
        // failed, or when customerId is 0.
        queryProfile(customerId);
    }

    @Override
    protected void iniData() {
        super.iniData();
    }

    @Override
    protected void iniView() {


        setContentView(R.layout.activity_customer_functions);

        ((TextView) this.findViewById(R.id.tabs_title)).setText(customerName);

        mTabsBackView = this.findViewById(R.id.tabs_back);

        /** 添加所有菜单项的点击事件 */
        setOnClickByView(mTabsBackView);
        setOnClickByView(findViewById(R.id.rly_customerdetail));
        setOnClickByView(findViewById(R.id.rly_devicelist));
        setOnClickByView(findViewById(R.id.rly_newimei));
        setOnClickByView(findViewById(R.id.rly_moveimei));
        setOnClickByView(findViewById(R.id.rly_saleimei));
        setOnClickByView(findViewById(R.id.rly_newcustomer));
        setOnClickByView(findViewById(R.id.rly_customermove));
        setOnClickByView(findViewById(R.id.rly_movecard));
        setOnClickByView(findViewById(R.id.rly_balance));
        setOnClickByView(findViewById(R.id.rly_resetpwd));
        setOnClickByView(findViewById(R.id.rly_changepasswd));
        setOnClickByView(findViewById(R.id.rly_deleteuser));

        // The delete row is not offered for the logged-in account's own customer; INVISIBLE keeps
        // the row's space in the layout.
        if(customerId == GpsApplication.getInstance().getLoginAccountInfo().getCustomerid()){
            this.findViewById(R.id.rly_deleteuser).setVisibility(View.INVISIBLE);
        }

        // The import row is shown only when the stored CanImportDevice flag is true; a missing
        // flag counts as false.
        if (!mShareDataUser.getBoolean("CanImportDevice",false)) {
            this.findViewById(R.id.rly_newimei).setVisibility(View.GONE);
        }

    }

    public void setOnClickByView(View v) {

        // findViewById returns null for an id missing from the layout, and skipping it here avoids
        // a crash.
        if (null == v) {

            return;
        }

        v.setOnClickListener(this);
    }

    @Override
    protected void onResume() {

        super.onResume();

    }


    @Override
    public void onTitleLeftListener(View v) {
        this.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // 所有子菜单选项事件都在这里
        Intent intent = null;

        // Rows that navigate leave an Intent, while rows that show dialogs or toasts leave it
        // null.
        switch (v.getId()) {
            case R.id.tabs_back:
                this.finish();
                break;
            case R.id.rly_customerdetail: // 客户资料
                intent = new Intent(this, CustomerDetailActivity.class);
                break;
            case R.id.rly_devicelist:
                intent = new Intent(this, DealerDeviceListActivity.class);
                break;
            case R.id.rly_newimei: // 导入IMEI
                // Virtual customers are sent to the batch move screen instead of the import
                // screen.
                if (customertype == Constants.CustomerType.Virtual) {
                    intent = new Intent(this, DeviceBatchMoveActivity.class);
                }
                else {
                    intent = new Intent(this, DeviceImportActivity.class);
                }
                break;
            case R.id.rly_moveimei:
                intent = new Intent(this, DeviceBatchMoveActivity.class);
                break;
            case R.id.rly_saleimei:
                // Null when the profile has not loaded or the customer is Virtual.
                intent = sale();
                break;
            case R.id.rly_newcustomer:
                intent = new Intent(this, CustomerNewActivity.class);
                break;
            case R.id.rly_customermove:
                intent = new Intent(this, CustomerMoveActivity.class);
                break;
            case R.id.rly_movecard:
                // Null when the profile has not loaded or the type is not 1.
                intent = moveCard();
                break;
            case R.id.rly_balance:
                viewBalance();
                break;
            case R.id.rly_resetpwd:
                resetPassword();
                break;
            case R.id.rly_changepasswd: // 设置密码
                intent = new Intent(this, SetPasswordActivity.class);
                // Extras that SetPasswordActivity reads; the common customer extras are added
                // below as well.
                intent.putExtra("targetId", customerId);
                intent.putExtra("targetName", customerName);
                intent.putExtra("targetType", "customer");
                break;
            case R.id.rly_deleteuser:
                deleteCustomer();
                break;
            default:
                break;
        }

        // Every Intent carries the customer's id, name and current customertype, which is still 2
        // if the profile has not loaded yet.
        if (null != intent) {
            intent.putExtra("customerid", customerId);
            intent.putExtra("customername", customerName);
            intent.putExtra("customertype", customertype);
            this.startActivity(intent);
        }

    }

    private Intent sale() {

        Intent intent = null;
        if (null == userInfoEntry || null == userInfoEntry.getRecord()) {
            return null;
        }

        // Virtual customers can't sell, so a toast is shown instead of opening the screen.
        if (userInfoEntry.getRecord().getCustomertype() == Constants.CustomerType.Virtual) {
            showShortToast(getStrByResId(R.string.code20044));
        }
        else {
            intent = new Intent(this, DeviceBatchSellActivity.class);
        }

        return intent;
    }

    private void viewBalance() {
        if (null == userInfoEntry || null == userInfoEntry.getRecord()) {
            return;
        }

        // Only type 1 gets a balance request; every other type gets the same toast that sale uses.
        if (userInfoEntry.getRecord().getCustomertype() == 1) {
            queryCardBalance(customerId);
        }
        else {
            showShortToast(getStrByResId(R.string.code20044));
        }
    }

    private Intent moveCard(){
        Intent intent = null;
        if (null == userInfoEntry || null == userInfoEntry.getRecord()) {
            return null;
        }

        // As in viewBalance, only type 1 opens the card move screen.
        if (userInfoEntry.getRecord().getCustomertype() == 1) {
            intent = new Intent(this, CardMoveActivity.class);
        }
        else {
            showShortToast(getStrByResId(R.string.code20044));
        }

        return intent;
    }

    private void deleteCustomer() {

        // The delete request is sent only after the user confirms; Cancel has no listener, so it
        // just closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle(getStrByResId(R.string.delCustomer))
                .setMessage(getStrByResId(R.string.deleteCustomerTip))
                .setPositiveButton(getStrByResId(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                queryDeleteCustomer(customerId);
                            }
                        })
                .setNegativeButton(getStrByResId(R.string.cancel), null).show();

    }

    private void resetPassword(){

        // The reset request is sent only after the user confirms, the same way as delete.
        new AlertDialog.Builder(this)
                .setTitle(getStrByResId(R.string.resetPwd))
                .setMessage(getStrByResId(R.string.resetPwdTip))
                .setPositiveButton(getStrByResId(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                queryResetPassword();
                            }
                        })
                .setNegativeButton(getStrByResId(R.string.cancel), null).show();
    }

    /**
     * 查询客户资料
     */
    private void queryProfile(int customerid) {
        // A zero id means no request is sent and no progress dialog is shown.
        if (customerid == 0) {
            return;
        }
        // onResponse hides this dialog when the reply arrives.
        mProgressDialog.show();

        HashMap<String, String> map = new HashMap<>();
        map.put("customerid", ItStringUtil.safeToString(customerid));


        mOkgoUtil.loadData(CustomerFunctionsActivity.this,
                new HttpPackageParams(Constants.Urls.urlMyprofile, map));
    }

    private void queryDeleteCustomer(int customerid) {
        if (customerid == 0) {
            return;
        }
        mProgressDialog.show();

        HashMap<String, String> map = new HashMap<>();
        map.put("customerid", ItStringUtil.safeToString(customerid));

        mOkgoUtil.loadData(CustomerFunctionsActivity.this,
                new HttpPackageParams(Constants.Urls.urlDeleteCustomer, map));
    }

    /**
     * 查询卡信息
     * @param customerId
     */
    private void queryCardBalance(long customerId) {
        // Takes a long; the int customerId is widened when it is passed in.
        if ( customerId == 0 ) {
            return;
        }
        mProgressDialog.show();

        HashMap<String, String> map = new HashMap<>();
        map.put("customerid",  customerId + "");

        mOkgoUtil.loadData(CustomerFunctionsActivity.this, new HttpPackageParams(Constants.Urls.urlCardBalance, map));
    }

    private void queryResetPassword(){
        if (customerId == 0) {
            return;
        }
        mProgressDialog.show();

        HashMap<String, String> map = new HashMap<>();
        map.put("customerid",  ItStringUtil.safeToString(customerId));

        mOkgoUtil.loadData(CustomerFunctionsActivity.this, new HttpPackageParams(Constants.Urls.urlResetCustomerPasswd, map));
    }

    @Override
    public void onResponse(String result, Call call, Response response, HttpPackageParams params) {

        super.onResponse(result, call, response, params);

        // Hidden before the error check, so every reply clears it.
        hideProgressDialog();

        // A non-zero code only shows the mapped message; if this was the profile request,
        // userInfoEntry keeps its previous value.
        int errorCode = HttpUtils.getResultByJson(result);
        if (errorCode != 0) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(result), this));
            return;
        }

        if (params.getUrl().equals(Constants.Urls.urlResetCustomerPasswd)) {
            showShortToast(getStrByResId(R.string.resetPwdSuceess));
        }
        else if (params.getUrl().equals(Constants.Urls.urlMyprofile)) {
            // Stored only here; sale, moveCard and viewBalance read it later.
            userInfoEntry = mGson.fromJson(result, UserInfoEntry.class);
            if (null == userInfoEntry || null == userInfoEntry.getRecord()) {
                return;
            }
            // Updates the type that onClick passes to later screens and uses for the import row.
            this.customertype = userInfoEntry.getRecord().getCustomertype();

            if(customertype == Constants.CustomerType.Virtual){
                String title = String.format("%s(%s)",customerName,getStrByResId(R.string.gradeVirtual));
                ((TextView) this.findViewById(R.id.tabs_title)).setText(title);
            }
        }
        else if (params.getUrl().equals(Constants.Urls.urlCardBalance)) {
            CardBalanceEntry cardBalanceE = mGson.fromJson(result, CardBalanceEntry.class);
            if (null == cardBalanceE) {
                return;
            }

            // Each pair shows "-" unless the server gives a non-negative value for it.
            String newCardCount = "-";
            String newCardLifelongCount = "-";
            String annualCardCount = "-";
            String lifelongCardCount = "-";

            // Both values of a pair are shown when the pair's first value is non-negative:
            // importpoint 3 with zsimportpoint 0 gives cardNumberToString(3) and
            // cardNumberToString(0), while importpoint -1 leaves both as "-".
            if(cardBalanceE.getRecord().getImportpoint() >= 0){
                newCardCount = ItStringUtil.cardNumberToString(cardBalanceE.getRecord().getImportpoint());
                newCardLifelongCount = ItStringUtil.cardNumberToString(cardBalanceE.getRecord().getZsimportpoint());
            }

            if(cardBalanceE.getRecord().getYearrechargepoint() >= 0){
                annualCardCount = ItStringUtil.cardNumberToString(cardBalanceE.getRecord().getYearrechargepoint());
                lifelongCardCount = ItStringUtil.cardNumberToString(cardBalanceE.getRecord().getZsrechargepoint());
            }

            // Builds four lines in the form "label : value", one for each count.
            String msg = String.format("%s : %s", getStrByResId(R.string.newCard), newCardCount);
            msg += String.format("\n%s : %s", getStrByResId(R.string.newCardLifelong), newCardLifelongCount);
            msg += String.format("\n%s : %s", getStrByResId(R.string.annualCard), annualCardCount);
            msg += String.format("\n%s : %s", getStrByResId(R.string.lifeLongCard), lifelongCardCount);

            CustomDialog dialog = new CustomDialog(CustomerFunctionsActivity.this);
            // Removes the left button so the dialog has a single button.
            dialog.setTitle(getString(R.string.balance)).setLeftBtnGone().setContent(msg);
            dialog.showDialog();
        }
        else if (params.getUrl().equals(Constants.Urls.urlDeleteCustomer)) {
            // After a successful delete this menu closes, since it was opened for the removed
            // customer.
            showShortToast(getStrByResId(R.string.deleteCustomerSuccessTip));
            this.finish();
        }
    }
}
