/*
 * Lists the current customer's geofences and lets the user open, delete or add one. Each onResume
 * requests the fences for the customer id kept in shared preferences, using the Google map type.
 * onResponse rejects any reply whose result code is not the success code. Otherwise it fills the
 * list, re-queries after a delete, or handles the monitor data. Tapping a row opens the fence
 * detail map page with that fence, and a long press asks before deleting. The "add" title text
 * first loads monitor data and opens the same page with the best device position.
 */
package com.lanvevan.tracker.ui.customer;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.adapter.CustomerFenceListAdapter;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.model.CustomerDeviceAdnGpsEntry;
import com.lanvevan.tracker.model.CustomerGeofenceListEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.ApiNetwork;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.MapUtil;
import com.lanvevan.tracker.views.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class CustomerEfenceListActivity extends BaseActivity {
    private final String TAG = CustomerEfenceListActivity.class.getSimpleName();
    private ListView mListview;
    /**
     * Shared with the adapter, so it is cleared and refilled in place rather than replaced.
     */
    private List<CustomerGeofenceListEntry.RecordBean> mData = null;
    private CustomerFenceListAdapter adapter = null;

    @Override
    protected void iniData() {
        super.iniData();
        setContentView(R.layout.activity_customer_fence_list);
    }

    @Override
    protected void iniView() {
        super.iniView();
        ((TextView) findViewById(R.id.tabs_title)).setText(getStrByResId(R.string.fence));
        ((TextView) findViewById(R.id.tabs_right_tv)).setText(getStrByResId(R.string.add));
        findViewById(R.id.tabs_right_tv).setVisibility(View.VISIBLE);

        // The empty-list hint stays hidden until a reply shows there are no fences.
        findViewById(R.id.tv_title).setVisibility(View.GONE);

        mListview = (ListView) (findViewById(R.id.listview));
        mData = new ArrayList<>();
        adapter = new CustomerFenceListAdapter(mData, this);
        mListview.setAdapter(adapter);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                // Row position indexes mData directly, so list rows must map one-to-one onto
                // mData.
                CustomerGeofenceListEntry.RecordBean recordBean = mData.get(pos);
                Intent intent = MapUtil.buildIntentByMap(CustomerEfenceListActivity.this, MapUtil.CustomerEfenceDetailPage);
                intent.putExtra("recordBean", recordBean);
                startActivity(intent);
            }
        });

        mListview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int pos, long l) {

                final CustomerGeofenceListEntry.RecordBean recordBean = mData.get(pos);
                CustomDialog dialog=new CustomDialog(CustomerEfenceListActivity.this);
                dialog.setContent(getStrByResId(R.string.deleteFenceTip)+"\n"+getStrByResId(R.string.fence)+":"+recordBean.getGeofencename())
                        .setmDialogLisTener(new CustomDialog.CustomDialogLisTener() {
                            @Override
                            public void onClick(int type) {
                                // Deletes only when the dialog reports the "done" action; the
                                // delete reply makes onResponse query the list again.
                                if(type==Constants.DialogOperationDone){
                                    apiNetwork.deleteEfence(recordBean.getGeofenceid());
                                }
                            }
                        });
                dialog.showDialog();
                // Returning true consumes the long press, so the row's click listener does not
                // also open the detail page.
                return true;
            }
        });
    }

    public void onTitleRightTextListener(View view) {
        // "Add" does not open the page at once; it first fetches monitor data, and
        // handleMonitorResponse opens the map.
        this.loadDataMonitor();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Querying on every resume refreshes the list after returning from the detail page.
        queryEfenceList();
    }

    /**
     * 查询电子围栏
     */
    private void queryEfenceList() {
        // Falls back to 0 when no customer id is stored.
        long customerId = mShareDataUser.getLong("customerid", 0);
        apiNetwork.queryCustomerFences(customerId, Constants.Config.MAP_TYPE_GOOGLE);
    }

    @Override
    public void onResponse(String result, Call call, Response response, HttpPackageParams params) {
        super.onResponse(result, call, response, params);
        hideProgressDialog();
        // A non-success result code in any reply shows the mapped error text and stops before the
        // URL branches below.
        if (HttpUtils.getResultByJson(result)!= Constants.Config.NET_SUCCESS_CODE){
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(result),CustomerEfenceListActivity.this));
            return;
        }
        if (params.getUrl().equals(ApiNetwork.urlCustomerFences)) {
            //获取电子围栏成功
            CustomerGeofenceListEntry entry = mGson.fromJson(result, CustomerGeofenceListEntry.class);
            if (entry != null && entry.getRecord() != null) {
                // Shows the "no fences" hint only for an empty record list.
                if(entry.getRecord().size()==0){
                    findViewById(R.id.tv_title).setVisibility(View.VISIBLE);
                }else {
                    findViewById(R.id.tv_title).setVisibility(View.GONE);
                }
                mData.clear();
                mData.addAll(entry.getRecord());
                adapter.notifyDataSetChanged();
            }
        }else if (params.getUrl().equals(Constants.Urls.urlDeleteefence)){
            // After a successful delete the list is reloaded from the server, not edited locally.
            queryEfenceList();
        }else if (params.getUrl().equals(Constants.Urls.urlMonitor)){
            //加载数据到地图
            handleMonitorResponse(result);

        }
    }


    //===============================加载数据到地图================================

    /**
     * 监控
     */
    private void loadDataMonitor() {
        mProgressDialog.show();
        // Same customer id and map type as the fence query, sent to the monitor URL.
        long customerId = mShareDataUser.getLong("customerid", 0);
        HashMap<String, String> mParams = new HashMap<>();
        mParams.put("customerid",customerId+"");
        mParams.put("maptype",Constants.Config.MAP_TYPE_GOOGLE);
        mOkgoUtil.loadData(CustomerEfenceListActivity.this, new HttpPackageParams(Constants.Urls.urlMonitor, mParams));
    }

    private void handleMonitorResponse(String s) {
        CustomerDeviceAdnGpsEntry  mEntry=mGson.fromJson(s, CustomerDeviceAdnGpsEntry.class);
        // If the entry, its record or its data list is missing, no page is opened.
        if (mEntry != null && mEntry.getRecord() != null && mEntry.getRecord().getData()!=null) {
            //筛选最佳  心跳最大的点
            CustomerDeviceAdnGpsEntry.RecordBean.DataBean bean = null;
            for (int i = 0; i < mEntry.getRecord().getData().size(); i++) {
                CustomerDeviceAdnGpsEntry.RecordBean.DataBean tempBean = mEntry.getRecord().getData().get(i);
                // Every point is marked valid, including the ones skipped below.
                tempBean.setValidate(true);
                // Points with speed -9 are skipped; among the rest the one with the largest heart
                // time wins. Example: speed -9 with heart time 100, then 80, then 90 picks the 90
                // point.
                if (tempBean.getSpeed() != -9) {
                    if (bean == null || (tempBean.getHearttime() > bean.getHearttime())) {
                        bean = tempBean;
                    }
                }
            }
            //进入地图
            Intent intent = MapUtil.buildIntentByMap(CustomerEfenceListActivity.this, MapUtil.CustomerEfenceDetailPage);
            // With no usable point the map page opens without a device location.
            if (bean != null) {
                intent.putExtra("deviceLocation", bean);
            }
            startActivity(intent);
        }
    }


}
