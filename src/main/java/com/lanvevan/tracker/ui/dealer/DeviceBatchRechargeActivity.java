/*
 * Shows the login customer's recharge-card balance and submits a list of IMEIs for recharge with
 * the card type picked in the radio group. iniView sends the balance request as soon as the views
 * exist, and the Done action sends the batch request. onResponse tells the two answers apart by
 * URL: the balance fills the asset line, and a successful recharge raises the home refresh flag
 * and closes the screen. Both requests share the progress dialog and the error toast shown for a
 * non-success result code.
 */
package com.lanvevan.tracker.ui.dealer;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.common.GpsApplication;
import com.lanvevan.tracker.model.CardBalanceEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Recharges a list of IMEIs with the login customer's annual or lifelong recharge cards.
 */
public class DeviceBatchRechargeActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = "DeviceBatchRechargeActivity";

    private TextView tvMyBalance;
    private RadioGroup rgCardType;
    private EditText etImeis;

    @Override
    protected void iniView() {
        setContentView(R.layout.activity_device_batch_recharge);
        ((TextView) findViewById(R.id.tabs_title)).setText(getStrByResId(R.string.rechargeDevices));
        ((TextView) findViewById(R.id.tabs_right_tv)).setText(getString(R.string.done));
        findViewById(R.id.tabs_right_tv).setVisibility(View.VISIBLE);

        tvMyBalance = (TextView) findViewById(R.id.tv_mybalance);
        rgCardType = (RadioGroup) findViewById(R.id.rg_cardtype);
        etImeis = (EditText) findViewById(R.id.et_imeis);

        findViewById(R.id.tabs_back).setOnClickListener(this);

        // The progress dialog covers the balance load and is hidden in onResponse.
        mProgressDialog.show();
        HashMap<String, String> map = new HashMap<>();
        // The balance is asked for the login customer, sent as a decimal string.
        map.put("customerid", GpsApplication.getInstance().getLoginAccountInfo().getCustomerid() + "");
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlCardBalance, map));
    }

    /**
     * The IMEIs typed one per line or separated by commas (or spaces), joined with commas.
     */
    private String getImeis() {
        StringBuilder sb = new StringBuilder();
        // Splits on runs of commas and whitespace, so " 111 222,,333" gives "111,222,333"; the
        // empty token from the leading space is skipped.
        for (String imei : etImeis.getText().toString().split("[,\\s]+")) {
            if (imei.length() > 0) {
                if (sb.length() > 0) sb.append(",");
                sb.append(imei);
            }
        }
        return sb.toString();
    }

    public void onTitleRightTextListener(View v) {
        String imeis = getImeis();
        if (imeis.length() == 0) {
            showShortToast(getStrByResId(R.string.d2_input_imeis));
            return;
        }
        // Any checked id other than the lifelong button, including none checked (-1), selects the
        // one-year card.
        int cardType = rgCardType.getCheckedRadioButtonId() == R.id.rb_card_lifelong
                ? Constants.CardType.rechargeLifelong : Constants.CardType.rechargeOneYear;

        mProgressDialog.show();
        HashMap<String, String> map = new HashMap<>();
        map.put("imeis", imeis);
        map.put("cardtype", cardType + "");
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlBatchRechargeDevices, map));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tabs_back) {
            myFinish(etImeis, this);
        }
    }

    @Override
    public void onResponse(String jsonStr, Call call, Response response, HttpPackageParams params) {
        super.onResponse(jsonStr, call, response, params);
        hideProgressDialog();
        // A failed balance load also shows the error toast and leaves the balance line empty.
        if (HttpUtils.getResultByJson(jsonStr) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(jsonStr), this));
            return;
        }

        if (params.getUrl().equals(Constants.Urls.urlBatchRechargeDevices)) {
            GpsApplication.getInstance().needRefreshHome = true;
            showShortToast(getStrByResId(R.string.success));
            finish();
        } else if (params.getUrl().equals(Constants.Urls.urlCardBalance)) {
            // Gson returns null for an empty body, and the balance line is then left unchanged.
            CardBalanceEntry entry = mGson.fromJson(jsonStr, CardBalanceEntry.class);
            if (entry == null) {
                return;
            }
            // The line reads as the asset label, then each card label with its count in brackets,
            // each count formatted by cardNumberToString.
            tvMyBalance.setText(String.format("%s:%s(%s),%s(%s)", getStrByResId(R.string.myAsset),
                    getStrByResId(R.string.annualCard), ItStringUtil.cardNumberToString(entry.getRecord().getYearrechargepoint()),
                    getStrByResId(R.string.lifeLongCard), ItStringUtil.cardNumberToString(entry.getRecord().getZsrechargepoint())));
        }
    }
}
