/*
 * Lists report files generated on the server and downloads one to local storage when it is tapped.
 * onResume fetches the file list each time the screen is shown, and onResponse copies the records
 * into mData, the same list the adapter draws from. download runs a separate OkGo request whose
 * own callbacks report the outcome, so the shared onResponse handles only the list request.
 */
package com.lanvevan.tracker.ui.customer;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.adapter.ReportFileListAdapter;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.common.GpsApplication;
import com.lanvevan.tracker.model.ReportFileListEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.ApiNetwork;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * The generated report files. A tap downloads one into GpsApplication.downloadFilePath;
 * "Downloaded" opens DownloadFileListActivity.
 */
public class ReportGeneratedActivity extends BaseActivity {
    /**
     * Shared with the adapter and updated in place, so the adapter's reference stays valid.
     */
    private List<ReportFileListEntry.RecordBean> mData;
    private ReportFileListAdapter mAdapter;

    @Override
    protected void iniData() {
        super.iniData();
        setContentView(R.layout.activity_title_list);
    }

    @Override
    protected void iniView() {
        super.iniView();
        ((TextView) findViewById(R.id.tabs_title)).setText(getStrByResId(R.string.generatedFiles));
        ((TextView) findViewById(R.id.tabs_right_tv)).setText(getStrByResId(R.string.downloaded));
        findViewById(R.id.tabs_right_tv).setVisibility(View.VISIBLE);
        mData = new ArrayList<>();
        mAdapter = new ReportFileListAdapter(mData, this);
        ListView listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The bean at the tapped position supplies both the file id for the URL and the
                // name to save the file under.
                download(mData.get(position));
            }
        });
    }

    public void onTitleRightTextListener(View view) {
        // Opens the list of files already saved on the device.
        startActivity(new Intent(this, DownloadFileListActivity.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list request takes no parameters; reloading here keeps the list current after
        // returning from other screens.
        mOkgoUtil.loadData(this, new HttpPackageParams(ApiNetwork.urlReportFileList, new HashMap<String, String>()));
    }

    /** Downloads the file through OkGo (same session cookie and server). */
    private void download(ReportFileListEntry.RecordBean bean) {
        mProgressDialog.show();
        // The query is appended directly. For example, file id 42 gives REPORTDOWNLOAD_URL
        // followed by fileid=42, so the base URL must already end ready for a parameter.
        OkGo.get(Constants.Config.REPORTDOWNLOAD_URL + "fileid=" + bean.getFileid())
                .execute(new FileCallback(GpsApplication.downloadFilePath, bean.getFilename()) {
                    @Override
                    public void onSuccess(File file, Call call, Response response) {
                        hideProgressDialog();
                        // The toast shows the path where the file was written.
                        showShortToast(getString(R.string.downloadSuccess, file.getAbsolutePath()));
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // Both outcomes hide the progress dialog shown at the start of the
                        // download.
                        hideProgressDialog();
                        showShortToast(getStrByResId(R.string.downloadFailed));
                    }
                });
    }

    @Override
    public void onResponse(String response, Call call, Response okResponse, HttpPackageParams params) {
        super.onResponse(response, call, okResponse, params);
        if (HttpUtils.getResultByJson(response) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(response), this));
            return;
        }
        if (params.getUrl().equals(ApiNetwork.urlReportFileList)) {
            ReportFileListEntry entry = mGson.fromJson(response, ReportFileListEntry.class);
            // A missing record list leaves the current rows as they are.
            if (entry == null || entry.getRecord() == null) return;
            mData.clear();
            mData.addAll(entry.getRecord());
            mAdapter.notifyDataSetChanged();
        }
    }
}
