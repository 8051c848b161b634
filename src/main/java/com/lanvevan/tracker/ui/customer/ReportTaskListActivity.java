/*
 * Lists report tasks from the report-task-list endpoint and reloads them each time the screen
 * resumes. iniView binds the adapter to mData. onResume sends the request with an empty parameter
 * map. onResponse refills that same list and notifies the adapter. The title bar's right text
 * opens the detail screen for a new task.
 */
package com.lanvevan.tracker.ui.customer;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.adapter.ReportTaskListAdapter;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.model.ReportTaskListEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.ApiNetwork;
import com.lanvevan.tracker.utils.ErrorUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * The user's report tasks; "Add" opens ReportTaskDetailActivity to create one.
 */
public class ReportTaskListActivity extends BaseActivity {
    /**
     * The adapter was built on this exact list object. It is only cleared and refilled, never
     * reassigned after iniView, so the adapter keeps seeing the current rows.
     */
    private List<ReportTaskListEntry.RecordBean> mData;
    private ReportTaskListAdapter mAdapter;

    @Override
    protected void iniData() {
        super.iniData();
        // iniView's findViewById lookups need this layout to be in place already.
        setContentView(R.layout.activity_title_list);
    }

    @Override
    protected void iniView() {
        super.iniView();
        ((TextView) findViewById(R.id.tabs_title)).setText(getStrByResId(R.string.reportTask));
        ((TextView) findViewById(R.id.tabs_right_tv)).setText(getStrByResId(R.string.add));
        // The right-hand title text is hidden in the shared layout until shown here; tapping it
        // runs onTitleRightTextListener.
        findViewById(R.id.tabs_right_tv).setVisibility(View.VISIBLE);
        mData = new ArrayList<>();
        mAdapter = new ReportTaskListAdapter(mData, this);
        ((ListView) findViewById(R.id.listview)).setAdapter(mAdapter);
    }

    public void onTitleRightTextListener(View view) {
        startActivity(new Intent(this, ReportTaskDetailActivity.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every return, so a task just created shows up.
        mOkgoUtil.loadData(this, new HttpPackageParams(ApiNetwork.urlReportTaskList, new HashMap<String, String>()));
    }

    @Override
    public void onResponse(String response, Call call, Response okResponse, HttpPackageParams params) {
        super.onResponse(response, call, okResponse, params);
        // A non-success result code shows the message mapped from that code and leaves the rows
        // already shown unchanged.
        if (HttpUtils.getResultByJson(response) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(response), this));
            return;
        }
        if (params.getUrl().equals(ApiNetwork.urlReportTaskList)) {
            ReportTaskListEntry entry = mGson.fromJson(response, ReportTaskListEntry.class);
            // A reply with no record array keeps the old rows rather than emptying the list.
            if (entry == null || entry.getRecord() == null) return;
            mData.clear();
            // The whole reply replaces the list, with no paging, so the server returns every task
            // at once.
            mData.addAll(entry.getRecord());
            mAdapter.notifyDataSetChanged();
        }
    }
}
