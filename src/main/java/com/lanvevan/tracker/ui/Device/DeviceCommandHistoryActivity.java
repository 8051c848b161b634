/*
 * Lists a device's command history in a pull-to-refresh list, loaded in pages of 30 records.
 * Pulling down or resuming the screen reloads from the start with a fromtime of 0. Scrolling up
 * for more asks for records using the send time of the last loaded record. onResponse tells the
 * two cases apart by the fromtime it sent: a reload replaces mData, a further page is appended,
 * and a short page turns off further loading.
 */
package com.lanvevan.tracker.ui.Device;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.adapter.CommandHistoryAdapter;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.model.CommandHistoryEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.LogUtil;
import com.lanvevan.tracker.views.dialog.CustomDialog;
import com.lanvevan.tracker.views.pulltorefresh.OnDownUpListener;
import com.lanvevan.tracker.views.pulltorefresh.PullToRefreshHelper;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 命令历史
 */
public class DeviceCommandHistoryActivity extends BaseActivity {
    private static final String TAG = "DeviceCommandHistoryActivity";
    private String imei;
    private int deviceId = 0;
    private String deviceName;
    /**
     * Backs the adapter directly. It is cleared and extended in place so the adapter keeps working
     * on the same list.
     */
    private List<CommandHistoryEntry.RecordsBean> mData;
    private CommandHistoryAdapter mAdapter = null;
    private PtrClassicFrameLayout mPtrFrame;
    private PullToRefreshHelper mPullToRefreshHelper;
    /**
     * Page size sent as count; a reply shorter than this is taken as the last page.
     */
    private int mOnePageCount = 30;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extras are read with no null check, so the activity must be started with extras
        // present.
        Bundle bundle = getIntent().getExtras();
        deviceId = bundle.getInt("deviceid");
        imei = bundle.getString("imei");
        deviceName = bundle.getString("devicename");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void iniData() {
        super.iniData();
    }

    @Override
    protected void iniView() {
        setContentView(R.layout.fragment_arm);
        TextView mTabsTitleText = (TextView) findViewById(R.id.tabs_title);
        mTabsTitleText.setText(deviceName);
        mData = new ArrayList<>();
        mAdapter = new CommandHistoryAdapter(mData, this);
        iniPullToRefresh();
    }

    private void iniPullToRefresh() {
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        ListView lvHistory = (ListView) findViewById(R.id.rotate_header_list_view);
        lvHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Positions are looked up directly in mData, the list the adapter displays.
                CommandHistoryEntry.RecordsBean bean = mData.get(position);
                showCommandDetail(bean);
            }
        });
        mPullToRefreshHelper = new PullToRefreshHelper(mPtrFrame, new OnDownUpListener() {
            @Override
            public void onDown() {
                LogUtil.e("进入下拉刷新......");
                // safeToString(0) must give "0", because onResponse recognises a reload by that
                // exact string.
                queryCmdHistory(ItStringUtil.safeToString(0));
            }

            @Override
            public void onUp() {
                LogUtil.e("进入上滑加载......");
                // page on from the send time of the last loaded record
                if (mData.size() > 0) {
                    // If the last loaded record has send time T, the next request carries T as
                    // fromtime. With an empty list this falls back to a reload.
                    queryCmdHistory(ItStringUtil.safeToString(mData.get(mData.size() - 1).getSendtime()));
                } else {
                    queryCmdHistory(ItStringUtil.safeToString(0));
                }
            }
        });

        lvHistory.setAdapter(mAdapter);
        // Load-more stays off until the first response arrives and switches it on.
        mPullToRefreshHelper.showMore(false);
    }

    private void showCommandDetail(CommandHistoryEntry.RecordsBean bean) {
        // Only records with status 5 open a dialog; taps on other records do nothing.
        if (bean.getStatus() != 5) {
            return;
        }
        CustomDialog dialog = new CustomDialog(this);
        dialog.setTitle(getStrByResId(R.string.cmdHistory));
        dialog.setLeftBtnGone();
        dialog.setContent(bean.getResponse());
        dialog.showDialog();
    }

    private void queryCmdHistory(String fromtime) {
        HashMap<String, String> map = new HashMap<>();
        map.put("fromtime", fromtime);
        map.put("count", "" + mOnePageCount);
        map.put("datatype", "1");
        map.put("deviceid", "" + deviceId);
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlCmdhistory, map));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume triggers a reload from the start, so returning to the screen drops any
        // further pages already loaded.
        mPullToRefreshHelper.autoRefresh();
    }

    @Override
    public void onTitleLeftListener(View v) {
        onBackPressed();
    }

    public void onTitleRightTextListener(View v) {

    }

    @Override
    public void onResponse(String json, Call call, Response response,
                           final HttpPackageParams params) {
        super.onResponse(json, call, response, params);
        // The refresh indicator, load-more footer and progress dialog are reset before the result
        // code is checked, so they are reset on failure too.
        mPullToRefreshHelper.refreshComplete();
        mPullToRefreshHelper.showMore(true);
        hideProgressDialog();
        if (HttpUtils.getResultByJson(json) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(json), this));
            return;
        }
        if (params.getUrl().equals(Constants.Urls.urlCmdhistory)) {
            CommandHistoryEntry cmdEntry = mGson.fromJson(json, CommandHistoryEntry.class);
            if (cmdEntry == null || cmdEntry.getRecord() == null) return;
            // Reload case: the list is replaced, even by an empty one.
            if (params.getParams().get("fromtime").equals("0")) {
                mData.clear();
                mData.addAll(cmdEntry.getRecord());
                mAdapter.notifyDataSetChanged();
            } else {
                // An empty further page leaves the list and adapter untouched.
                if (cmdEntry.getRecord().size() > 0) {
                    mData.addAll(cmdEntry.getRecord());
                    mAdapter.notifyDataSetChanged();
                }
            }

            // A page of 30 keeps load-more enabled, while a page of 12, or an empty one, disables
            // it.
            if (cmdEntry.getRecord().size() < mOnePageCount) {
                mPullToRefreshHelper.setMore(false);
            } else {
                mPullToRefreshHelper.setMore(true);
            }
        }
    }
}
