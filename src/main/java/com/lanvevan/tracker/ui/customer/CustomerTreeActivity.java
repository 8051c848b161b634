/*
 * Shows the sub-customers of one customer as a list, with search and drill-down. iniData reads the
 * "action" and "bean" intent extras, then iniView wires the views and calls loadData with that
 * customer's id. Both the subtree request and the search request reply through onResponse, which
 * tells them apart by URL and refills the shared mData list behind the adapter. Tapping a row's
 * inner view starts another instance of this activity for that child, forwarding the same action.
 * Tapping the row itself either opens CustomerFunctionsActivity or makes the chosen customer the
 * current account on GpsApplication.
 */
package com.lanvevan.tracker.ui.customer;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.adapter.SubCustomerAdapter;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.common.GpsApplication;
import com.lanvevan.tracker.model.CustomAccountEntry;
import com.lanvevan.tracker.model.SubCustomerEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.ui.dealer.CustomerFunctionsActivity;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

public class CustomerTreeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Taken from the "bean" extra; iniView and the cancel handler call methods on it, so the
     * starting intent must supply it.
     */
    private SubCustomerEntry.RecordBean mCustomerBean = null;
    private SubCustomerEntry.RecordBean mDefaultBean = null;
    /**
     * Shared by the adapter and both click listeners, which index it by row position; onResponse
     * clears and refills it in place so the adapter keeps the same list.
     */
    private ArrayList<SubCustomerEntry.RecordBean> mData = null;
    private TextView tvNoData;
    private TextView tvCancel;
    private ListView mListview;
    private SubCustomerAdapter adapter = null;
    private EditText etSearchContent;
    private String action;
    /**
     * Searches are rejected after trimming when shorter than this; for example " a " trims to "a",
     * length 1, and only shows a toast.
     */
    private final int MIN_SEARCH_KEY=2;

    @Override
    protected void iniData() {
        super.iniData();
        Bundle bundle = getIntent().getExtras();
        // The "" default covers a bundle without the key; with no extras at all, action is left
        // unassigned.
        if(bundle!=null)action= bundle.getString("action","");
        setContentView(R.layout.activity_customer_tree);
        mCustomerBean = (SubCustomerEntry.RecordBean) getIntent().getSerializableExtra("bean");
        mDefaultBean = new SubCustomerEntry.RecordBean();
        // The stored customer id is read as a long and narrowed to int to fit the bean.
        mDefaultBean.setCustomerid((int) mShareDataUser.getLong("customerid", 0));
        mDefaultBean.setName(mShareDataUser.getString("devicename", ""));
        mDefaultBean.setHaschild(mShareDataUser.getBoolean("hasChild", false));
    }

    @Override
    protected void iniView() {
        super.iniView();
        ((TextView) findViewById(R.id.tabs_title)).setText(mCustomerBean.getName() + "");
        ((TextView) findViewById(R.id.tabs_right_tv)).setText(getStrByResId(R.string.cancel));
        ((TextView) findViewById(R.id.tv_title))
                .setText( GpsApplication.getInstance().getAccInfo().getDevicename());
        // Tapping the title restores the account stored in GpsApplication as the current one,
        // discarding any choice made in this tree, and then closes the tree screens.
        findViewById(R.id.tv_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomAccountEntry entry=GpsApplication.getInstance().getAccInfo();
                GpsApplication.getInstance().setmCustomAccountInfo(entry.getCustomerid(),entry.getHaschild(),
                        ItStringUtil.safeToString(entry.getDevicename()));
                GpsApplication.getInstance()
                        .FinishActivityByClass(CustomerTreeActivity.class);
            }
        });

        findViewById(R.id.tabs_right_tv).setVisibility(View.VISIBLE);
        etSearchContent=(EditText)findViewById(R.id.et_search);
        etSearchContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag=false;
                // Returning true only for the search action marks it as consumed; any other editor
                // action keeps its default handling.
                if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                    return flag;
                }else{
                    flag=true;
                    querySearchCustomer();
                }
                return flag;
            }
        });

        tvNoData = (TextView) findViewById(R.id.empty_tv);
        tvNoData.setVisibility(View.GONE);
        tvCancel=findViewById(R.id.tv_cancle);
        setOnClickByView(tvCancel);
        mListview = (ListView) findViewById(R.id.listview);
        mData = new ArrayList<>();
        adapter = new SubCustomerAdapter(mData, this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast requires the adapter to tag this view with an Integer row index into
                // mData.
                int position = (int) view.getTag();
                SubCustomerEntry.RecordBean bean = mData.get(position);
                Intent intent = new Intent(CustomerTreeActivity.this, CustomerTreeActivity.class);
                intent.putExtra("bean", bean);
                intent.putExtra("action",action);
                startActivity(intent);
            }
        });
        mListview.setAdapter(adapter);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                SubCustomerEntry.RecordBean bean = mData.get(i);
                // "gotoViewSubCustomer" opens the functions screen for the tapped customer and
                // finishes this one; any other action switches the current account to that
                // customer instead.
                if(action.equals("gotoViewSubCustomer")){
                    Intent intent=new Intent(CustomerTreeActivity.this, CustomerFunctionsActivity.class);
                    intent.putExtra("customerid",bean.getCustomerid());
                    intent.putExtra("customername", ItStringUtil.safeToString(bean.getName()));
                    intent.putExtra("haschild",bean.getHaschild());
                    startActivity(intent);
                    finish();
                }else {
                    GpsApplication.getInstance().setmCustomAccountInfo(bean.getCustomerid(), bean.getHaschild(),
                            ItStringUtil.safeToString(bean.getName()));
                    GpsApplication.getInstance()
                            .FinishActivityByClass(CustomerTreeActivity.class);
                }
            }
        });

        // The first load lists the direct children of the customer passed in.
        loadData(mCustomerBean.getCustomerid());
    }

    /**
     * Closes the tree screens without changing the current account; its View parameter lets it
     * serve as a click handler.
     */
    public void onTitleRightTextListener(View view) {
        GpsApplication.getInstance()
                .FinishActivityByClass(CustomerTreeActivity.class);
    }

    private void loadData(int pid) {
        mProgressDialog.show();
        HashMap<String, String> map = new HashMap<>();
        // The parent id is sent as a decimal string, for example 42 becomes "42".
        map.put("customerid", pid + "");
        mOkgoUtil.loadData(this,
                new HttpPackageParams(Constants.Urls.urlSubCustomer, map));
    }
    private void querySearchCustomer(){

        String querykey=etSearchContent.getText().toString().trim();
        // The isEmpty check also covers a blank entry, since trimming leaves an empty string.
        if(TextUtils.isEmpty(querykey)||querykey.length()<MIN_SEARCH_KEY){
            showShortToast(getStrByResId(R.string.inputLen2));
            return;
        }
        mProgressDialog.show();
        HashMap<String, String> map = new HashMap<>();
        map.put("key",querykey);
        map.put("type","1");
        mOkgoUtil.loadData(this,
                new HttpPackageParams(Constants.Urls.urlSearchCustomerTree, map));

    }

    /**
     * Routes the view's clicks to this activity's onClick switch.
     */
    public void setOnClickByView(View child) {
        child.setOnClickListener(this);
    }

    @Override
    public void onResponse(String s, Call call, Response response, HttpPackageParams httpParams) {
        super.onResponse(s, call, response, httpParams);
        hideProgressDialog();
        // Any non-success code shows the message mapped from that code and leaves the current list
        // untouched.
        if (HttpUtils.getResultByJson(s) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(s), this));
            return;
        }
        if (httpParams.getUrl().equals(Constants.Urls.urlSubCustomer)) {
            SubCustomerEntry entry = mGson.fromJson(s, SubCustomerEntry.class);
            // A reply without records keeps the previous list rather than clearing it.
            if (entry == null || entry.getRecord() == null)
                return;
            mData.clear();
            mData.addAll(entry.getRecord());
            adapter.notifyDataSetChanged();
        }else if (httpParams.getUrl().equals(Constants.Urls.urlSearchCustomerTree)) {
            SubCustomerEntry entry = mGson.fromJson(s, SubCustomerEntry.class);
            if (entry == null || entry.getRecord() == null)
                return;
            mData.clear();
            mData.addAll(entry.getRecord());
            adapter.notifyDataSetChanged();
            // Only the search reply touches the keyboard; a plain subtree load leaves it as it is.
            controlSoftInputPanel();

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Clearing the search box and reloading the starting customer's children restores the
            // list shown before the search.
            case R.id.tv_cancle:
                controlSoftInputPanel();
                etSearchContent.setText("");
                loadData(mCustomerBean.getCustomerid());
                break;
        }

    }

    private void controlSoftInputPanel() {

        // The toggle and the forced show run one after the other, so the resulting keyboard state
        // depends on its state before the call.
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);//可以开启和关闭
        imm.showSoftInput(etSearchContent, InputMethodManager.SHOW_FORCED);//强制开启输入法

    }
}
