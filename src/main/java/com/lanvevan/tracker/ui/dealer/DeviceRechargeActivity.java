/*
 * Recharges one device with a chosen card type. iniView shows the device IMEI and the default
 * one-year card label, then at once asks the server for the login customer's card balance. The
 * card-type row opens CardRechargeDialog, whose callback overwrites cardType and refreshes the
 * label. The done action posts the device id with the current cardType. Both the balance and the
 * recharge replies arrive in onResponse, which tells them apart by URL: the balance fills the
 * asset line and the recharge closes the screen.
 */
package com.lanvevan.tracker.ui.dealer;

import android.os.Bundle;
import android.view.View;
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
import com.lanvevan.tracker.views.dialog.CardRechargeDialog;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Recharges one device (the deviceid extra) with one of the login customer's annual or lifelong
 * recharge cards.
 */
public class DeviceRechargeActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = "DeviceRechargeActivity";

    private int deviceId;
    private String imei;
    /**
     * Starts at the one-year card, so a recharge sent without opening the dialog uses that type.
     */
    private int cardType = Constants.CardType.rechargeOneYear;

    private TextView tvCardType, tvMyBalance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, which calls iniView.
        Bundle extras = getIntent().getExtras();
        deviceId = extras.getInt("deviceid");
        imei = extras.getString("imei");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void iniView() {
        setContentView(R.layout.activity_device_recharge);
        ((TextView) findViewById(R.id.tabs_title)).setText(getStrByResId(R.string.recharge));
        ((TextView) findViewById(R.id.tabs_right_tv)).setText(getString(R.string.done));
        findViewById(R.id.tabs_right_tv).setVisibility(View.VISIBLE);

        ((TextView) findViewById(R.id.tv_imei)).setText(imei);
        tvCardType = (TextView) findViewById(R.id.tv_cardtype);
        tvMyBalance = (TextView) findViewById(R.id.tv_mybalance);

        findViewById(R.id.tabs_back).setOnClickListener(this);
        findViewById(R.id.rly_cardtype).setOnClickListener(this);

        showCardName();

        // The balance request goes out as soon as the view is built; until its reply arrives the
        // progress dialog stays up and the balance line keeps its layout text.
        mProgressDialog.show();
        HashMap<String, String> map = new HashMap<>();
        map.put("customerid", GpsApplication.getInstance().getLoginAccountInfo().getCustomerid() + "");
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlCardBalance, map));
    }

    private void showCardName() {
        tvCardType.setText(ItStringUtil.getCardDescription(this, cardType));
    }

    private void chooseRechargeCardType() {
        CardRechargeDialog dialog = new CardRechargeDialog(this);
        dialog.setmDialogLisTener(new CardRechargeDialog.CustomerTypeDialogListener() {
            @Override
            public void onClick(int tag) {
                cardType = tag;
                showCardName();
            }
        });
        // Preselects the type now in use so the dialog opens on the current choice.
        dialog.setCardType(cardType);
        dialog.showDialog();
    }

    public void onTitleRightTextListener(View v) {
        // No check is made before sending: cardType only ever holds the initial type or the last
        // tag the dialog returned.
        mProgressDialog.show();
        HashMap<String, String> map = new HashMap<>();
        map.put("deviceid", deviceId + "");
        map.put("cardtype", cardType + "");
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlRecharge, map));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tabs_back:
                finish();
                break;
            case R.id.rly_cardtype:
                chooseRechargeCardType();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResponse(String jsonStr, Call call, Response response, HttpPackageParams params) {
        super.onResponse(jsonStr, call, response, params);
        hideProgressDialog();
        // A failed code for either request shows the mapped error and stops; a failed balance
        // leaves the balance line unchanged and the screen open.
        if (HttpUtils.getResultByJson(jsonStr) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(jsonStr), this));
            return;
        }

        if (params.getUrl().equals(Constants.Urls.urlRecharge)) {
            GpsApplication.getInstance().needRefreshHome = true;
            showShortToast(getStrByResId(R.string.success));
            finish();
        } else if (params.getUrl().equals(Constants.Urls.urlCardBalance)) {
            // The whole reply is parsed again as a CardBalanceEntry; a null result leaves the
            // balance line untouched.
            CardBalanceEntry entry = mGson.fromJson(jsonStr, CardBalanceEntry.class);
            if (entry == null) {
                return;
            }
            // Builds one line from four parts, label:annual(count),lifelong(count), where each
            // count comes from ItStringUtil.cardNumberToString on the record's year and lifelong
            // recharge points.
            tvMyBalance.setText(String.format("%s:%s(%s),%s(%s)", getStrByResId(R.string.myAsset),
                    getStrByResId(R.string.annualCard), ItStringUtil.cardNumberToString(entry.getRecord().getYearrechargepoint()),
                    getStrByResId(R.string.lifeLongCard), ItStringUtil.cardNumberToString(entry.getRecord().getZsrechargepoint())));
        }
    }
}
