/*
 * Lists the commands one device accepts. The device id and name come from the launching intent and
 * are read before the base onCreate builds the views; the list is then requested from the server.
 * onResponse refills two parallel lists, the command records and their display texts, and the
 * second backs the ListView. A tap passes the record at the same position to the command form
 * screen, which works because both lists are filled in the same order.
 */
package com.lanvevan.tracker.ui.Device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.model.CmdListEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * The commands a device accepts (cmdlist2); a tap opens DeviceCommandFormActivity for that command.
 */
public class DeviceCmdActivity extends BaseActivity {

    private static final String TAG = "DeviceCmdActivity";
    private int deviceId;
    private String deviceName;
    /**
     * Command records, kept in step with mDisplays index by index, so a tapped row maps to its
     * record.
     */
    private List<CmdListEntry.RecordBean> mData;
    /**
     * Texts shown in the list. The ArrayAdapter is built on this list, so it is only cleared and
     * refilled, never replaced.
     */
    private List<String> mDisplays;
    private ArrayAdapter<String> mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, which calls iniView; the title needs deviceName.
        Bundle bundle = getIntent().getExtras();
        // An absent "deviceid" reads as 0.
        deviceId = bundle.getInt("deviceid");
        deviceName = bundle.getString("devicename");
        super.onCreate(savedInstanceState);
        queryCmdList();
    }

    @Override
    protected void iniView() {
        setContentView(R.layout.activity_device_cmd);
        ((TextView) findViewById(R.id.tabs_title)).setText(deviceName);
        mData = new ArrayList<>();
        mDisplays = new ArrayList<>();
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mDisplays);
        ListView listView = (ListView) findViewById(R.id.lv_cmd);
        TextView tvNoData = (TextView) findViewById(R.id.empty_tv);
        tvNoData.setText(getStrByResId(R.string.noData));
        // While the adapter is empty, the list shows the "no data" text instead of rows.
        listView.setEmptyView(tvNoData);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(DeviceCmdActivity.this, DeviceCommandFormActivity.class);
                intent.putExtra("deviceid", deviceId);
                intent.putExtra("devicename", deviceName);
                // position indexes mData because mDisplays was built from it in the same order.
                intent.putExtra("commandbean", mData.get(position));
                startActivity(intent);
            }
        });
    }

    private void queryCmdList() {
        mProgressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("deviceid", ItStringUtil.safeToString(deviceId));
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlCmdlist2, params));
    }

    @Override
    public void onResponse(String json, Call call, Response response, HttpPackageParams params) {
        super.onResponse(json, call, response, params);
        hideProgressDialog();
        if (HttpUtils.getResultByJson(json) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(json), this));
            return;
        }
        if (params.getUrl().equals(Constants.Urls.urlCmdlist2)) {
            CmdListEntry entry = mGson.fromJson(json, CmdListEntry.class);
            // A missing record leaves the current rows as they were.
            if (null == entry || null == entry.getRecord()) {
                return;
            }
            mData.clear();
            mData.addAll(entry.getRecord());
            mDisplays.clear();
            // Builds one display text per record, in record order, keeping both lists the same
            // length.
            for (CmdListEntry.RecordBean bean : mData) {
                mDisplays.add(ItStringUtil.safeToString(bean.getDisplay()));
            }
            // Tells the adapter its backing list changed, so the rows are redrawn.
            mAdapter.notifyDataSetChanged();
        }
    }
}
