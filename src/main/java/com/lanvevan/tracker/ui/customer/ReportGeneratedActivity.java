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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The generated report files. A tap downloads one into GpsApplication.downloadFilePath;
 * "Downloaded" opens DownloadFileListActivity.
 */
public class ReportGeneratedActivity extends BaseActivity {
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
        ((TextView) findViewById(R.id.tabs_title)).setText(getStrByResId(R.string.s3_generated_files));
        ((TextView) findViewById(R.id.tabs_right_tv)).setText(getStrByResId(R.string.s3_downloaded));
        findViewById(R.id.tabs_right_tv).setVisibility(View.VISIBLE);
        mData = new ArrayList<>();
        mAdapter = new ReportFileListAdapter(mData, this);
        ListView listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                download(mData.get(position));
            }
        });
    }

    public void onTitleRightTextListener(View view) {
        startActivity(new Intent(this, DownloadFileListActivity.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mOkgoUtil.loadData(this, new HttpPackageParams(ApiNetwork.urlReportFileList, new HashMap<String, String>()));
    }

    /**
     * Fetches the file on a background thread through OkGo's client (same session cookie and
     * server) and reports the outcome on the UI thread.
     */
    private void download(final ReportFileListEntry.RecordBean bean) {
        mProssDialog.show();
        final String url = Constants.Config.REPORTDOWNLOAD_URL + "fileid=" + bean.getFileid();
        final File file = new File(GpsApplication.downloadFilePath, bean.getFilename());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                Request request = new Request.Builder().url(OkGo.resolveUrl(url)).build();
                try (Response response = OkGo.getInstance().getOkHttpClient().newCall(request).execute()) {
                    if (response.isSuccessful()) {
                        file.getParentFile().mkdirs();
                        try (InputStream in = response.body().byteStream();
                             OutputStream out = new FileOutputStream(file)) {
                            byte[] buffer = new byte[8192];
                            int len;
                            while ((len = in.read(buffer)) != -1) {
                                out.write(buffer, 0, len);
                            }
                        }
                        success = true;
                    }
                } catch (IOException e) {
                    file.delete();
                }
                final boolean result = success;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProssDialog();
                        if (result) {
                            showShortToast(getString(R.string.s3_download_success, file.getAbsolutePath()));
                        } else {
                            showShortToast(getStrByResId(R.string.s3_download_failed));
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onResponse(String response, Call call, Response okResponse, HttpPackageParams params) {
        super.onResponse(response, call, okResponse, params);
        if (HttpUtils.getResultByJson(response) != 0) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(response), this));
            return;
        }
        if (params.getUrl().equals(ApiNetwork.urlReportFileList)) {
            ReportFileListEntry entry = mGson.fromJson(response, ReportFileListEntry.class);
            if (entry == null || entry.getRecord() == null) return;
            mData.clear();
            mData.addAll(entry.getRecord());
            mAdapter.notifyDataSetChanged();
        }
    }
}
