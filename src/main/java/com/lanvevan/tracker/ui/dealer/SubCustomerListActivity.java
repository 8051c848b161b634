/*
 * Shows the logged-in account's sub-customers, filters them as the user types, and returns the
 * picked one to the caller. iniView builds the adapter on mData and sends a single list request.
 * onResponse copies the reply into allCustomers and mData. search rebuilds mData from allCustomers
 * using a case-insensitive substring match on name or account. A pick and every back path end in
 * setTheResult, which always reports RESULT_OK; on back the intent carries no extras.
 */
package com.lanvevan.tracker.ui.dealer;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.adapter.SubCustomerListAdapter;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.common.GpsApplication;
import com.lanvevan.tracker.model.SubCustomerListEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.ErrorUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class SubCustomerListActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "SubCustomerListActivity";

    public View mTabsBackView;

    private ListView mListview;

    /**
     * allCustomers holds the full list from the server, and mData is the filtered view shown by
     * the adapter. mData must stay the same list object because the adapter was built on it, so it
     * is only ever cleared and refilled, never replaced.
     */
    private List<SubCustomerListEntry.RecordBean> allCustomers = null;
    private List<SubCustomerListEntry.RecordBean> mData = null;
    private SubCustomerListAdapter adapter = null;
    private EditText etSearch;

    @Override
    protected void iniData() {
        super.iniData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        getIntent().getExtras();

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void iniView() {

        setContentView(R.layout.activity_subcustomerlist);

        ((TextView)findViewById(R.id.tabs_title)).setText(getStrByResId(R.string.customers));

        mTabsBackView = findViewById(R.id.tabs_back);
        setOnClickByView(mTabsBackView);
        mListview = (ListView) findViewById(R.id.listview);
        mData = new ArrayList<>();
        etSearch = (EditText) findViewById(R.id.et_searchcontent);
        adapter = new SubCustomerListAdapter(mData, this);
        mListview.setAdapter(adapter);
        // The list arrives in onResponse, which fills allCustomers and shows every entry.
        querySubCustomerList2();

        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the filtered mData, not allCustomers, so after filtering the
                // returned customer is the row the user tapped.
                SubCustomerListEntry.RecordBean recordBean = mData.get(position);
                setTheResult(recordBean);
            }
        });

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every edit. Text typed before the list has loaded is not applied,
                // because search returns early until allCustomers is set.
                search(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    private void search(String key) {

        // Nothing is filtered until the server list has arrived, or when it is empty; mData is
        // left as it is.
        if (allCustomers == null || allCustomers.size() == 0) {
            return;
        }

        // An empty key restores the full list.
        if (key == null || key.length() == 0) {
            mData.clear();
            mData.addAll(allCustomers);
        } else {
            // Both the key and each field are upper-cased, so "ab" matches the name "Abc" or the
            // account "XAB1". indexOf > -1 means the key occurs anywhere in the field.
            key = key.toUpperCase();
            mData.clear();
            String alias;
            String account;
            SubCustomerListEntry.RecordBean recordBean;
            for (int i = 0; i < allCustomers.size(); i++) {

                recordBean = allCustomers.get(i);
                alias = recordBean.getName();
                alias = alias.toUpperCase();

                account = recordBean.getAccount();
                account = account.toUpperCase();
                if (alias.indexOf(key) > -1 || account.indexOf(key) > -1) {
                    mData.add(recordBean);
                }
            }
        }
        // empty_tv is not updated here, only when the list loads, so a filter that matches nothing
        // shows an empty list without the empty message.
        adapter.notifyDataSetChanged();
    }

    private void setTheResult(SubCustomerListEntry.RecordBean recordBean) {

        Intent intent = new Intent();
        // A null record means cancel. The intent then has no extras, and the caller reads
        // customerid 0 and treats it as no target.
        if (recordBean != null) {
            intent.putExtra("customerid", recordBean.getCustomerid());
            intent.putExtra("customeraccount", recordBean.getAccount());
            intent.putExtra("customername", recordBean.getName());
            intent.putExtra("customertype", recordBean.getCustomertype());
        }

        // RESULT_OK is sent for a cancel too; callers tell the two apart only by whether
        // customerid is present.
        SubCustomerListActivity.this.setResult(RESULT_OK, intent);
        this.finish();
    }

    //查询所有子客户
    private void querySubCustomerList2() {
        mProgressDialog.show();

        HashMap map = new HashMap<>();
        map.put("customerid", GpsApplication.getInstance().getLoginAccountInfo().getCustomerid() + "");
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlSubCustomer2, map));

    }

    public void setOnClickByView(View view) {
        view.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onTitleLeftListener(View view) {
        onBackPressed();
    }

    /**
     * Back is routed through setTheResult instead of the default, so the caller always gets a
     * non-null intent.
     */
    @Override
    public void onBackPressed() {
        setTheResult(null);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.tabs_back:
                setTheResult(null);
                break;
        }
    }

    @Override
    public void onResponse(String response, Call call, Response response1, HttpPackageParams params) {
        super.onResponse(response, call, response1, params);
        hideProgressDialog();

        if (HttpUtils.getResultByJson(response) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(response), this));
            return;
        }
        if (params.getUrl().equals(Constants.Urls.urlSubCustomer2)) {
            SubCustomerListEntry subCustomerListEntry = mGson.fromJson(response, SubCustomerListEntry.class);
            // A missing body or record list leaves the screen unchanged, with no toast.
            if (subCustomerListEntry == null || subCustomerListEntry.getRecord() == null) {
                return;
            }

            List<SubCustomerListEntry.RecordBean> list = subCustomerListEntry.getRecord();
            // allCustomers is a separate copy of the parsed list, so search can clear mData
            // without touching the source data.
            allCustomers = new ArrayList<>(list.size());
            allCustomers.addAll(list);

            mData.clear();
            mData.addAll(allCustomers);

            adapter.notifyDataSetChanged();

            // The empty message reflects only the full server list, here right after loading.
            if (mData.size() == 0) {
                findViewById(R.id.empty_tv).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.empty_tv).setVisibility(View.GONE);

            }
        }
    }


}
