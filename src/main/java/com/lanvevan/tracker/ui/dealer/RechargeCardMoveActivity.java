/*
 * Lets the logged-in account move renewal cards, either annual or lifelong, to a chosen
 * sub-customer. The target comes from intent extras or from the SubCustomerListActivity result in
 * onActivityResult. Each target change goes through updateUI, which redraws the name and card type
 * and asks for the target's balance. Balance queries and the move request all go through
 * mOkgoUtil.loadData, and every reply comes back to onResponse. onResponse tells the replies apart
 * by URL and, for balances, by whether the queried customerid is the logged-in account's. finish
 * resets the app-wide chosen customer on every exit.
 */
package com.lanvevan.tracker.ui.dealer;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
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
import com.lanvevan.tracker.views.dialog.CustomDialog;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

public class RechargeCardMoveActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "RechargeCardMoveActivity";

    /**
     * Matches the sub-customer picker's reply in onActivityResult; no other request code is
     * handled there.
     */
    private static final int REQUESTCODE_TARGETCUSTOMER = 1;

    public View mTabsBackView;

    /**
     * 选择客户名称
     */
    private TextView tvTargetCustomer;
    /**
     * 目标客户余额
     */
    private TextView tvCustomerBalance;

    /**
     * 余额
     */
    private TextView tvMyBalance;
    /**
     * 充值卡类型
     */
    private TextView tvCardType;

    /**
     * 数量
     */
    private EditText etNumber;


    /**
     * 备注
     */
    private EditText etRemark;


    /**
     * 0 means no target is chosen. While it is 0, queryMoveChargeCard refuses to send and
     * queryCardBalance sends nothing.
     */
    private int targetCustomerId = 0;
    private String targetCustomerName;
    /**
     * When non-empty, it is shown in parentheses after the name, e.g. "Shop(acc01)".
     */
    private String targetAccount;
    //目标客户账号类型
    private int targetCustomerType = 1;

    /**
     * 2 is shown as an annual card and any other value as lifelong. It is sent as "type" in the
     * move request and is replaced by the tag CardRechargeDialog returns.
     */
    private int cardType = 2;
    /**
     * 目标客户余额
     */
    private CardBalanceEntry targetBalanceEntry;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Extras are read before super.onCreate so the target fields are already set if that call
        // runs iniView, whose updateUI uses them.
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            targetCustomerId = extras.getInt("customerid", 0);
            targetCustomerName = extras.getString("customername", "");
            targetAccount = extras.getString("customeraccount", "");
            // Defaults to 1, the only type the move accepts; any other value is refused at submit
            // time and flagged when its balance arrives.
            targetCustomerType = extras.getInt("customertype", 1);
        }

        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void iniData() {
        super.iniData();
    }

    @Override
    protected void iniView() {
        setContentView(R.layout.activity_card_moveimport);

        ((TextView) findViewById(R.id.tabs_title)).setText(getStrByResId(R.string.moveRenewalCard));

        ((TextView) findViewById(R.id.tabs_right_tv)).setText(getString(R.string.done));
        ((TextView) findViewById(R.id.tabs_right_tv)).setVisibility(View.VISIBLE);


        tvTargetCustomer = (TextView) findViewById(R.id.tv_target_customer_name);
        tvCustomerBalance = (TextView) findViewById(R.id.tv_customerbalance);

        tvMyBalance = (TextView) findViewById(R.id.tv_mybalance);

        tvCardType = (TextView) findViewById(R.id.tv_cardtype);
        etNumber = (EditText) findViewById(R.id.et_cardnumber);
        etRemark = (EditText) findViewById(R.id.et_remark);

        mTabsBackView = findViewById(R.id.tabs_back);
        setOnClickByView(mTabsBackView);
        setOnClickByView(findViewById(R.id.rly_targetcustomer));
        setOnClickByView(findViewById(R.id.rly_cardtype));

        showCardName();

        etNumber.requestFocus();

        // With a preselected target this sends the target's balance query. The next line sends the
        // account's own, so two requests share the single progress dialog, and whichever reply
        // comes first hides it.
        updateUI();

        // This reply is routed to tvMyBalance in onResponse because its customerid equals the
        // logged-in account's id.
        queryCardBalance(GpsApplication.getInstance().getLoginAccountInfo().getCustomerid());

    }

    /**
     * 更新卡名称
     */
    private void showCardName() {
        if (cardType == 2) {
            tvCardType.setText(getStrByResId(R.string.annualCard));
        } else {
            tvCardType.setText(getStrByResId(R.string.lifeLongCard));
        }
    }

    public void setOnClickByView(View view) {
        view.setOnClickListener(this);
    }


    public void onTitleRightTextListener(View view) {
        queryMoveChargeCard();
    }

    /**
     * Checks run in order: target chosen, count non-empty, digits only, then target type 1. Each
     * failure shows a toast and returns before any request is sent.
     */
    private void queryMoveChargeCard() {

        if (targetCustomerId == 0) {
            showShortToast(getStrByResId(R.string.selectCustomer));
            return;
        }

        String cardNumber = etNumber.getText().toString().trim();

        if (TextUtils.isEmpty(cardNumber)) {
            showShortToast(getStrByResId(R.string.inputNum));
            return;
        }

        // isDigitsOnly rejects signs and decimals, so "-3" gives "invalidNumber:-3", while "0"
        // passes and is sent.
        if (!TextUtils.isDigitsOnly(cardNumber)) {
            showShortToast(getStrByResId(R.string.invalidNumber) + ":" + cardNumber);
            return;
        }

        if (targetCustomerType != 1) {
            showShortToast(getStrByResId(R.string.code20044));
            return;
        }

        mProgressDialog.show();

        // The server receives every value as a string; the remark may be an empty string.
        HashMap map = new HashMap<>();
        map.put("number", cardNumber);
        map.put("customerid", targetCustomerId + "");
        map.put("type", cardType + "");
        map.put("remark", etRemark.getText().toString().trim());

        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlMoveRechargePoint, map));
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * 更新所有数据UI
     */
    private void updateUI() {
        // Called on first display and after each target change. The balance query is skipped when
        // no target is set (id 0).
        showCustomerName();
        showCardName();
        queryCardBalance(targetCustomerId);

    }


    /**
     * 匹配显示目标客户名称
     */
    private void showCustomerName() {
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
     * 查询目标客户充值卡余额
     */
    private void queryCardBalance(long customerId) {
        // 0 is the unset target id, so no request is sent and no progress dialog is shown.
        if (customerId == 0) {
            return;
        }

        mProgressDialog.show();
        HashMap map = new HashMap<>();
        map.put("customerid", customerId + "");
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlCardBalance, map));

    }


    @Override
    public void onTitleLeftListener(View view) {
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rly_cardtype: {
                chooseRechargeCardType();
                break;
            }

            case R.id.rly_targetcustomer: {
                //选择下级客户
                startActivityForResult(new Intent(this, SubCustomerListActivity.class), REQUESTCODE_TARGETCUSTOMER);
                break;
            }
            case R.id.tabs_back:
                myFinish(etNumber, this);
                break;
        }
    }

    @Override
    public void onResponse(String response, Call call, Response response1, HttpPackageParams params) {
        super.onResponse(response, call, response1, params);
        hideProgressDialog();

        // For either request, any result code other than NET_SUCCESS_CODE is shown as a toast via
        // ErrorUtil, and the reply is otherwise dropped.
        if (HttpUtils.getResultByJson(response) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(response), this));
            return;
        }
        if (params.getUrl().equals(Constants.Urls.urlMoveRechargePoint)) {
            // The success dialog builds three lines: target name, card type description, and the
            // count as it still stands in etNumber.
            String content = String.format("%s:%s", getStrByResId(R.string.aimCustomer), targetCustomerName);

            String cardTypeStr = ItStringUtil.getCardDescription(this, cardType);

            content = content + String.format("\n%s:%s", getStrByResId(R.string.cardType), cardTypeStr);

            content = content + String.format("\n%s:%s", getStrByResId(R.string.number), etNumber.getText());

            CustomDialog dialog = new CustomDialog(this);
            dialog.setTitle(getString(R.string.success)).setLeftBtnGone().setContent(content);
            dialog.setmDialogLisTener(new CustomDialog.CustomDialogLisTener() {
                @Override
                public void onClick(int tag) {
                    RechargeCardMoveActivity.this.finish();
                    RechargeCardMoveActivity.this.finish();
                }
            });
            dialog.showDialog();
        }
        //查询卡余额
        else if (params.getUrl().equals(Constants.Urls.urlCardBalance)) {
            CardBalanceEntry balanceEntry = mGson.fromJson(response, CardBalanceEntry.class);
            if (balanceEntry == null) {
                return;
            }

            // Balance replies are told apart by the customerid that was sent. For example, if the
            // logged-in id is 500 and the request carried "500", the reply fills tvMyBalance; any
            // other id is treated as the target's balance.
            if ((GpsApplication.getInstance().getLoginAccountInfo().getCustomerid() + "").equals((String) params.getParams().get("customerid"))) {
                //设置我余额
                String content = String.format(
                        "%s:%s(%s),%s(%s)"
                        , getStrByResId(R.string.myAsset)
                        , getStrByResId(R.string.annualCard), ItStringUtil.cardNumberToString(balanceEntry.getRecord().getYearrechargepoint())
                        , getStrByResId(R.string.lifeLongCard), ItStringUtil.cardNumberToString(balanceEntry.getRecord().getZsrechargepoint()));
                tvMyBalance.setText(content);
            } else {
                // Kept so showTargetCustomerBalance can redraw after the card type changes,
                // without a new request.
                targetBalanceEntry = balanceEntry;
                //设置客户余额
                if (targetCustomerType != 1) {
                    showShortToast(getStrByResId(R.string.code20044));
                }
                showTargetCustomerBalance();

            }
        }
    }

    /**
     * 显示目标客户卡余额
     */
    private void showTargetCustomerBalance() {
        if (targetBalanceEntry == null) {
            tvCustomerBalance.setText("");
        } else {
            // If either count is -1, both are replaced by a single "N/A".
            if (targetBalanceEntry.getRecord().getYearrechargepoint() == -1 || targetBalanceEntry.getRecord().getZsrechargepoint() == -1) {
                tvCustomerBalance.setText("N/A");

            } else {
                // Both card types are always listed, whatever cardType is selected.
                String context = String.format("%s(%s),%s(%s)"
                        , getStrByResId(R.string.annualCard), ItStringUtil.cardNumberToString(targetBalanceEntry.getRecord().getYearrechargepoint())
                        , getStrByResId(R.string.lifeLongCard), ItStringUtil.cardNumberToString(targetBalanceEntry.getRecord().getZsrechargepoint()));
                tvCustomerBalance.setText(context);
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUESTCODE_TARGETCUSTOMER: {
                //选择转入客户
                targetCustomerId = data.getIntExtra("customerid", 0);
                targetCustomerName = data.getStringExtra("customername");
                targetAccount = data.getStringExtra("customeraccount");
                targetCustomerType = data.getIntExtra("customertype", 1);

                updateUI();

                break;
            }

        }
    }

    /**
     * 选择给卡类型
     */
    private void chooseRechargeCardType() {
        // The dialog opens on the current cardType. A pick stores its tag, then redraws the card
        // name and the target balance line.
        CardRechargeDialog dialog = new CardRechargeDialog(this);
        dialog.setmDialogLisTener(new CardRechargeDialog.CustomerTypeDialogListener() {
            @Override
            public void onClick(int tag) {
                cardType = tag;
                showCardName();
                showTargetCustomerBalance();
            }

        });
        dialog.setCardType(cardType);
        dialog.showDialog();
    }

    @Override
    public void finish() {
        //清空目标客户
        GpsApplication.getInstance().setChoosedCustomer(0L, "");
        // Every exit, including the success dialog's button, resets the app-wide chosen customer
        // to 0 with an empty name.
        super.finish();
    }
}
