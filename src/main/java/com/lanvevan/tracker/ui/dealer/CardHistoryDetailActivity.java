/*
 * Shows the detail of one card history record, found by the "historyid" intent extra. iniView
 * binds the layout, hides every optional row and sends a detail request. onResponse parses the
 * JSON into a CardHistoryDetailEntry and passes it to fillUI. fillUI sets the common fields and
 * shows only the optional rows that fit the record's operation type and card type. Tapping an IMEI
 * row copies the IMEI text to the clipboard.
 */
package com.lanvevan.tracker.ui.dealer;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.model.CardHistoryDetailEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.CommonUtils;
import com.lanvevan.tracker.utils.DateUtil;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

public class CardHistoryDetailActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = CardHistoryDetailActivity.class.getSimpleName();

    /**
     * Holds the last successfully parsed response and stays null until one arrives. onClick reads
     * it to choose what to copy.
     */
    private CardHistoryDetailEntry historyDetail;



    /**
     * Stays 0 when the extra is absent, and 0 makes queryPointHistoryDetail return without sending
     * anything.
     */
    private int historyId;

    private TextView tvCardType, tvOperation, tvQuantity, tvBalance, tvTime, tvRemark;


    //可能有值得
    private LinearLayout llyComefrom, llyTargetCustomer, llyImei, llyBeforeRecharge, llyAfterRecharge, llyImeis;
    /**
     * rlyImei and llyImei are hidden, shown and clicked as a pair, and either one copies the same
     * single IMEI.
     */
    private RelativeLayout rlyImei;
    private TextView tvComefrom, tvTargetCustomer, tvImei, tvBeforeRecharge, tvAfterRecharge, tvImeis;

    public void onTitleRightTextListener(View view) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing key also falls back to 0, which has the same effect as having no extras at
            // all.
            historyId = extras.getInt("historyid", 0);
        }
        super.onCreate(savedInstanceState);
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
        setContentView(R.layout.activity_card_history_detail);
        TextView tvTitle = (TextView) findViewById(R.id.tabs_title);
        tvTitle.setText(getStrByResId(R.string.detail));
        // 卡的种类
        tvCardType = (TextView) findViewById(R.id.tv_cardtype);
        //操作
        tvOperation = (TextView) findViewById(R.id.tv_operation);
        //数量
        tvQuantity = (TextView) findViewById(R.id.tv_quantity);
        //余额
        tvBalance = (TextView) findViewById(R.id.tv_balance);
        //时间
        tvTime = (TextView) findViewById(R.id.tv_operationtime);
        //备注
        tvRemark = (TextView) findViewById(R.id.tv_remark);
        tvComefrom = (TextView) findViewById(R.id.tv_comefrom);
        tvTargetCustomer = (TextView) findViewById(R.id.tv_targetcustomer);
        tvImei = (TextView) findViewById(R.id.tv_imei);
        tvBeforeRecharge = (TextView) findViewById(R.id.tv_beforerecharge);
        tvAfterRecharge = (TextView) findViewById(R.id.tv_afterrecharge);
        tvImeis = (TextView) findViewById(R.id.tv_imeis);

        llyComefrom = (LinearLayout) findViewById(R.id.rly_comefromcustomer);
        llyTargetCustomer = (LinearLayout) findViewById(R.id.rly_targetcustomer);
        llyImei = (LinearLayout) findViewById(R.id.lly_imei);
        rlyImei = (RelativeLayout) findViewById(R.id.rly_imei);
        llyBeforeRecharge = (LinearLayout) findViewById(R.id.rly_beforerecharge);
        llyAfterRecharge = (LinearLayout) findViewById(R.id.rly_afterrecharge);
        llyImeis = (LinearLayout) findViewById(R.id.rly_imeis);


        //设置之前都不显示
        llyComefrom.setVisibility(View.GONE);
        llyTargetCustomer.setVisibility(View.GONE);
        llyImei.setVisibility(View.GONE);
        llyBeforeRecharge.setVisibility(View.GONE);
        llyAfterRecharge.setVisibility(View.GONE);
        llyImeis.setVisibility(View.GONE);
        rlyImei.setVisibility(View.GONE);

        // Only the IMEI rows react to taps, and a hidden row cannot be tapped until fillUI shows
        // it.
        setOnClickByView(llyImeis);
        setOnClickByView(llyImei);
        setOnClickByView(rlyImei);

        // Runs last because the response path writes into the views bound above.
        queryPointHistoryDetail();
    }

    public void setOnClickByView(View view) {
        view.setOnClickListener(this);
    }

    private void queryPointHistoryDetail() {
        if (historyId == 0)
            return;
        mProgressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("historyid", historyId + "");
        // The URL travels inside the params object, so onResponse can tell which request a reply
        // belongs to.
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlPointHistoryDetail, params));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rly_imeis:
                // If no detail has loaded yet, an empty string is copied, but the toast still
                // appears.
                CommonUtils.setClipboard(this,
                        historyDetail != null ? historyDetail.getRecord().getImeis() : "");
                showShortToast(getStrByResId(R.string.clipboard));
                break;
            case R.id.lly_imei:
            case R.id.rly_imei:
                CommonUtils.setClipboard(this,
                        historyDetail != null ? historyDetail.getRecord().getImei() : "");
                showShortToast(getStrByResId(R.string.clipboard));
                break;
        }
    }

    @Override
    public void onResponse(String response, Call call, Response response1, HttpPackageParams params) {
        super.onResponse(response, call, response1, params);
        hideProgressDialog();

        // A non-zero result code becomes a message through ErrorUtil and the body is not parsed,
        // so historyDetail keeps its earlier value.
        int result = HttpUtils.getResultByJson(response);
        if (result != 0) {
            //fail
            showShortToast(ErrorUtil.getStrByCode(result, this));
            return;
        }

        // Replies for any other URL are ignored.
        if (params.getUrl().equals(Constants.Urls.urlPointHistoryDetail)) {
            historyDetail = mGson.fromJson(response, CardHistoryDetailEntry.class);
            // With no record, the views keep whatever they showed before.
            if(historyDetail != null && historyDetail.getRecord()!= null)
                fillUI(historyDetail);
        }


    }

    private void fillUI(CardHistoryDetailEntry historyDetail) {
        CardHistoryDetailEntry.RecordBean info = historyDetail.getRecord();
        tvCardType.setText(ItStringUtil.getCardDescription(this, info.getPointtype()));
        tvOperation.setText(ItStringUtil.getCardOperation
                (this, info.getOperationtype(), info.getPointtype()));
        tvQuantity.setText(ItStringUtil.cardNumberToString(info.getPointnumber()));
        tvBalance.setText(ItStringUtil.cardNumberToString(info.getAfternumber()));
        tvTime.setText(DateUtil.getStringTimeByLong(info.getCreatetime()));
        tvRemark.setText(ItStringUtil.safeToString(info.getRemark()));
        //设置之前都不显示
        llyComefrom.setVisibility(View.GONE);
        llyTargetCustomer.setVisibility(View.GONE);
        llyImei.setVisibility(View.GONE);
        rlyImei.setVisibility(View.GONE);
        llyBeforeRecharge.setVisibility(View.GONE);
        llyAfterRecharge.setVisibility(View.GONE);
        llyImeis.setVisibility(View.GONE);

        // Operation type is tested before card type. An import card with operation TransferOut
        // therefore shows the target customer row and not the IMEI list.
        if (info.getOperationtype() == Constants.CardOperation.Create || info.getOperationtype() == Constants.CardOperation.TransferIn) {
            //购买 收卡
            llyComefrom.setVisibility(View.VISIBLE);
            tvComefrom.setText(ItStringUtil.safeToString(info.getCustomername()));
        } else if (info.getOperationtype() == Constants.CardOperation.TransferOut) {
            //转账
            llyTargetCustomer.setVisibility(View.VISIBLE);
            tvTargetCustomer.setText(ItStringUtil.safeToString(info.getCustomername()));
        } else if (info.getPointtype() == Constants.CardType.importNormal || info.getPointtype() == Constants.CardType.importLifelong) {
            //铜卡 添加的时候非零会产生多个imei用逗号来分割Imei
            //私卡
            llyImeis.setVisibility(View.VISIBLE);

            tvImeis.setText(ItStringUtil.safeToString(info.getImeis()));
        } else {
            // Every other case shows the single IMEI together with the service dates before and
            // after the recharge.
            llyImei.setVisibility(View.VISIBLE);
            rlyImei.setVisibility(View.VISIBLE);
            llyBeforeRecharge.setVisibility(View.VISIBLE);
            llyAfterRecharge.setVisibility(View.VISIBLE);


            tvImei.setText(info.getImei());
            // Both timestamps are shown as year-month-day strings, so only the date part of each
            // value appears.
            tvBeforeRecharge.setText(DateUtil.getYMDByLongTime(info.getTimebeforerecharge()));
            tvAfterRecharge.setText(DateUtil.getYMDByLongTime(info.getTimeafterecharge()));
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
}
