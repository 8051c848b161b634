/*
 * Runs the dealer's home dashboard: a summary of device and card figures plus rows that open
 * search, scan, device, customer and card screens. iniView builds the layout, wires the rows to
 * onClick, requests the summary for the logged-in customer and hides import rows the user may not
 * use. The summary response lands in onResponse, which fills three text lines. onResume
 * re-requests the summary whenever the application-wide needRefreshHome flag is set, then clears
 * the flag. A camera permission result either starts a scan or offers a dialog that opens the
 * app's system settings.
 */
package com.lanvevan.tracker.ui.dealer;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.common.GpsApplication;
import com.lanvevan.tracker.model.CustomAccountEntry;
import com.lanvevan.tracker.model.SubCustomerEntry;
import com.lanvevan.tracker.model.SummaryInfoEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.ui.customer.CustomerTreeActivity;
import com.lanvevan.tracker.utils.CommonUtils;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

public class DealerFunctionsActivity extends BaseActivity implements View.OnClickListener{

    private final static String TAG = "DealerFunctionsActivity";
    /**
     * Back arrow of the title bar, routed to onClick, which finishes the screen.
     */
    public   View mTabsBackView;

    /**
     * Three summary lines filled by fillSummaryInfo: device counts, then year and lifelong values
     * for new cards and for recharge cards.
     */
    private TextView tvDevices;
    private TextView tvNewCards;
    private TextView tvRechargeCards;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getIntent().getExtras();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void iniData() {
        super.iniData();
    }

    @Override
    protected void iniView() {
        setContentView(R.layout.activity_dealer_functions);
        //标题title
        TextView title = (TextView) findViewById(R.id.tabs_title);
        title.setText(getStrByResId(R.string.business));
        mTabsBackView = findViewById(R.id.tabs_back);
        setOnClickByView(mTabsBackView);

        tvDevices = (TextView) findViewById(R.id.tv_devices);
        tvNewCards = (TextView) findViewById(R.id.tv_newcards);
        tvRechargeCards = (TextView) findViewById(R.id.tv_rechargecards);

        // Cleared so the lines stay blank until the summary response fills them.
        tvDevices.setText("");
        tvNewCards.setText("");
        tvRechargeCards.setText("");


        // Shows the customers icon on the right of the title bar.
        ImageView iv = (ImageView) findViewById(R.id.tabs_right);
        iv.setImageResource(R.drawable.selector_customers);
        findViewById(R.id.tabs_right).setVisibility(View.VISIBLE);

        // The search field can't take focus, so a tap fires its click listener and opens the
        // search screen instead of starting text entry here.
        findViewById(R.id.et_searchcontent).setFocusable(false);
        setOnClickByView(findViewById(R.id.rly_search));
        setOnClickByView(findViewById(R.id.iv_scan));
        setOnClickByView(findViewById(R.id.rly_deviceoverview));
        setOnClickByView(findViewById(R.id.rly_newcardoverview));
        setOnClickByView(findViewById(R.id.rly_rechargecardoverview));
        setOnClickByView(findViewById(R.id.rly_adddevice));
        setOnClickByView(findViewById(R.id.rly_devicerecharge));
        setOnClickByView(findViewById(R.id.rly_devicemove));
        setOnClickByView(findViewById(R.id.rly_devicesell));
        setOnClickByView(findViewById(R.id.rly_devicechangeimei));
        setOnClickByView(findViewById(R.id.rly_customeradd));
        setOnClickByView(findViewById(R.id.rly_customermove));
        setOnClickByView(findViewById(R.id.rly_cardmove));
        setOnClickByView(findViewById(R.id.rly_cardhistory));
        setOnClickByView(findViewById(R.id.et_searchcontent));

        // Starts the summary request; its result arrives later through onResponse.
        querySummaryInformation();
        updateUi();
    }

    public void  setOnClickByView(View view){
        view.setOnClickListener(this);
    }


    @Override
    protected void onResume() {
        super.onResume();

        // The flag is shared through the application instance; clearing it right after sending the
        // request means a later onResume reloads only if the flag is set again.
        if (GpsApplication.getInstance().needRefreshHome) {
            querySummaryInformation();
            GpsApplication.getInstance().needRefreshHome = false;
        }
    }

    @Override
    public void onTitleLeftListener(View view) {
       onBackPressed();
    }

    /**
     * Builds a customer-tree bean for the logged-in account itself, with the id narrowed to int
     * and the name taken from getDevicename, and opens the customer tree with the
     * gotoViewSubCustomer action.
     */
    public void onTitleRightListener(View view) {
        SubCustomerEntry.RecordBean recordBean = new SubCustomerEntry.RecordBean();
        recordBean.setHaschild(GpsApplication.getInstance().getAccInfo().getHaschild());
        recordBean.setCustomerid((int) GpsApplication.getInstance().getAccInfo().getCustomerid());
        recordBean.setName(GpsApplication.getInstance().getAccInfo().getDevicename());

        Intent intent = new Intent(this, CustomerTreeActivity.class);
        intent.putExtra("bean", recordBean);
        intent.putExtra("action", "gotoViewSubCustomer");
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // Stays null for rows that start nothing; only a non-null Intent is started at the end.
        Intent intent = null;
        switch (view.getId()) {
            case R.id.tabs_back:
                finish();
                break;
            case R.id.rly_search:
            // The search row and the non-focusable search field open the same screen.
            case R.id.et_searchcontent:
                intent = new Intent(this, DealerSearchActivity.class );
                break;
            case R.id.iv_scan:
                intent = new Intent(this, DealerSearchActivity.class );
                // Same search screen, with the scan extra set to true.
                intent.putExtra("scan", true);
                break;
            case R.id.rly_deviceoverview:
                intent = new Intent(this, DealerDeviceListActivity.class);
                CustomAccountEntry accountEntry = GpsApplication.getInstance().getLoginAccountInfo();
                // Cast to int because DealerDeviceListActivity reads this key with getInt; a long
                // stored here would read back there as the default 0.
                intent.putExtra("customerid", (int)accountEntry.getCustomerid());
                intent.putExtra("customername", ItStringUtil.safeToString(accountEntry.getDevicename()));
                break;
            case R.id.rly_newcardoverview:
                break;
            case R.id.rly_rechargecardoverview:
                break;
            case R.id.rly_adddevice:
                intent=new Intent(this, DeviceImportActivity.class);
                break;
            case R.id.rly_devicerecharge:
                intent=new Intent(this, DeviceBatchRechargeActivity.class );
                break;
            case R.id.rly_devicemove:
                intent = new Intent(this, DeviceBatchMoveActivity.class );
                break;
            case R.id.rly_devicesell:
                intent = new Intent(this, DeviceBatchSellActivity.class );
                break;
            case R.id.rly_devicechangeimei:
                intent =new Intent(this, DeviceChangeImeiActivity.class);
                break;
            case R.id.rly_customeradd:
                intent = new Intent(this, CustomerNewActivity.class);
                // Passes the logged-in customer's id as int and its name under the same keys the
                // device overview uses.
                intent.putExtra("customerid",(int)GpsApplication.getInstance().getLoginAccountInfo().getCustomerid());
                intent.putExtra("customername",GpsApplication.getInstance().getLoginAccountInfo().getDevicename());
                break;
            case R.id.rly_customermove:
                intent = new Intent(this,CustomerMoveActivity.class );
                break;
            case R.id.rly_cardmove:
                intent = new Intent(this,CardMoveActivity.class );
                break;
            case R.id.rly_cardhistory:
                intent = new Intent(this,CardHistoryActivity.class );
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public void onResponse(String body, Call call, Response response, HttpPackageParams params) {
        // The progress dialog closes before the result check, so errors also dismiss it.
        super.onResponse(body, call, response, params);
        hideProgressDialog();

        // A non-success code shows the message mapped from that code and skips the URL dispatch.
        if (HttpUtils.getResultByJson(body) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(body), this));
            return;
        }

        if(params.getUrl().equals(Constants.Urls.urlResetCustomerPasswd)){
            showShortToast(getStrByResId(R.string.resetPwdSuceess));
        }
        else if(params.getUrl().equals(Constants.Urls.urlSummaryInfo)){
            SummaryInfoEntry entry = mGson.fromJson(body, SummaryInfoEntry.class);
            // The summary is drawn only when both the entry and its record parse; otherwise the
            // lines keep their previous text.
            if(entry!=null&&entry.getRecord()!=null){
             fillSummaryInfo(entry);
            }
        }
    }

    private void updateUi(){
        // The CanImportDevice preference defaults to false, so if it was never stored the new-card
        // overview and add-device rows are hidden; nothing here makes them visible again.
        if(!mShareDataUser.getBoolean("CanImportDevice",false)){
            findViewById(R.id.rly_newcardoverview).setVisibility(View.GONE);
            findViewById(R.id.rly_adddevice).setVisibility(View.GONE);
        }
    }

    private  void  querySummaryInformation(){
        // Shown here and hidden in onResponse once the reply arrives.
        mProgressDialog.show();

        HashMap map = new HashMap();
        // The id is sent as a decimal string, e.g. 1024 becomes "1024".
        map.put("customerid", "" + GpsApplication.getInstance().getLoginAccountInfo().getCustomerid());
        mOkgoUtil.loadData(this,"SummaryInformation", new HttpPackageParams(Constants.Urls.urlSummaryInfo, map));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null for results that don't carry the scanner's request
        // code, so those end here.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);


        if(scanResult==null) return;

        String qrcode=scanResult.getContents();
        if(TextUtils.isEmpty(qrcode)) return;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case Constants.PermissionRequestCode.CAMERA:
                // An empty grantResults counts as a refusal, like an explicit denial, and leads to
                // the settings dialog.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 允许权限，启动扫描
                    CommonUtils.scan(this);
                } else {
                    //拒绝权限，弹出dialog
                    showMissingPermissionDialog();
                }
                break;
        }
    }

    /**
     弹出提示框
     */
    private void showMissingPermissionDialog() {
        // Offers a way out after the camera permission is refused: the positive button opens this
        // app's system settings, where the permission can be granted.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog  alertDialog=builder.create();
        builder.setMessage(getString(R.string.scanpermissiontips));
        builder.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                alertDialog.dismiss();

            }
        });
        builder.setPositiveButton(getString(R.string.setting),new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                startAppSettings();

            }
        }).show();


    }

    /**
     启动应用的设置
     */
    public void startAppSettings() {
        // Opens the system details page for this app, where its permissions can be changed.
        Intent intent = new Intent( Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: scheme plus this app's own package name selects its details page rather
        // than another app's.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    private void fillSummaryInfo(SummaryInfoEntry entry){
       // Each line is label:value pairs joined by commas with no spaces; e.g. with total 10, stock
       // 3 and expired 2, this line reads <total>:10,<stock>:3,<expired>:2, with the labels taken
       // from string resources.
       String text= String.format("%s:%s,%s:%s,%s:%s", getStrByResId(R.string.total), entry.getRecord().getTotaldevicecount(), getStrByResId(R.string.stock), entry.getRecord().getStockcount(), getStrByResId(R.string.expired), entry.getRecord().getExpiredcount());
        tvDevices.setText(text);

        // Card values pass through cardNumberToString before formatting; this line holds the
        // one-year and lifelong import values, and the next line the matching recharge values.
        text= String.format("%s:%s,%s:%s", getStrByResId(R.string.ayear),  ItStringUtil.cardNumberToString(entry.getRecord().getImportpoint()), getStrByResId(R.string.lifeLong), ItStringUtil.cardNumberToString(entry.getRecord().getZsimportpoint()));
        tvNewCards.setText(text);

        text= String.format("%s:%s,%s:%s", getStrByResId(R.string.ayear),  ItStringUtil.cardNumberToString(entry.getRecord().getYearrechargepoint()), getStrByResId(R.string.lifeLong),  ItStringUtil.cardNumberToString(entry.getRecord().getZsrechargepoint()));
        tvRechargeCards.setText(text);
    }
}
