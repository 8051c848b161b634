/*
 * Shows the user's POIs from the server and hands each one to the map detail screen for editing.
 * The list is backed by mData, which the adapter reads. onResume fetches the list, and onResponse
 * replaces mData's contents and notifies the adapter. A tap opens the detail screen with the
 * tapped entry, and Add opens it with no entry. A long press asks for confirmation and sends a
 * delete, after which the list is fetched again.
 */
package com.lanvevan.tracker.ui.customer;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.adapter.PoiListAdapter;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.model.PoiListEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.MapUtil;
import com.lanvevan.tracker.views.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * The user's POIs. A tap edits one on the map, "Add" places a new one, a long press deletes.
 */
public class PoiListActivity extends BaseActivity {
    private ListView mListview;
    /**
     * The same list instance the adapter holds, so it is only cleared and refilled, not
     * reassigned.
     */
    private List<PoiListEntry.RecordBean> mData;
    private PoiListAdapter mAdapter;

    @Override
    protected void iniData() {
        super.iniData();
        setContentView(R.layout.activity_title_list);
    }

    @Override
    protected void iniView() {
        super.iniView();
        ((TextView) findViewById(R.id.tabs_title)).setText(getStrByResId(R.string.poi));
        ((TextView) findViewById(R.id.tabs_right_tv)).setText(getStrByResId(R.string.add));
        findViewById(R.id.tabs_right_tv).setVisibility(View.VISIBLE);

        mListview = (ListView) findViewById(R.id.listview);
        mData = new ArrayList<>();
        mAdapter = new PoiListAdapter(mData, this);
        mListview.setAdapter(mAdapter);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                // The intent comes from MapUtil for the PoiDetail screen; the entry travels as the
                // "recordBean" extra that PoiDetialActivity reads.
                Intent intent = MapUtil.buildIntentByMap(PoiListActivity.this, MapUtil.PoiDetail);
                intent.putExtra("recordBean", mData.get(pos));
                startActivity(intent);
            }
        });
        mListview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int pos, long l) {
                // Captured as final so the dialog callback deletes this entry even if mData is
                // refilled while the dialog is open.
                final PoiListEntry.RecordBean recordBean = mData.get(pos);
                CustomDialog dialog = new CustomDialog(PoiListActivity.this);
                dialog.setContent(getStrByResId(R.string.deletePoiTip) + "\n" + getStrByResId(R.string.poi) + ":" + recordBean.getPoiname())
                        .setmDialogLisTener(new CustomDialog.CustomDialogLisTener() {
                            @Override
                            public void onClick(int type) {
                                if (type == Constants.DialogOperationDone) {
                                    deletePoi(recordBean.getPoiid());
                                }
                            }
                        });
                dialog.showDialog();
                // Returning true consumes the long press, so the item click does not also open the
                // editor.
                return true;
            }
        });
    }

    public void onTitleRightTextListener(View view) {
        // Without a recordBean extra, the detail screen creates a new POI.
        startActivity(MapUtil.buildIntentByMap(this, MapUtil.PoiDetail));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every return, so POIs saved on the map screen show up.
        queryPoiList();
    }

    private void queryPoiList() {
        HashMap<String, String> params = new HashMap<>();
        // Lists only POIs for the stored map type, the same value PoiDetialActivity saves with.
        params.put("maptype", mShareData.getString("AppMap", Constants.Config.MAP_TYPE_GOOGLE));
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlPoiList, params));
    }

    private void deletePoi(long poiId) {
        // Only delete shows the progress dialog, but onResponse hides it for every reply.
        mProgressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("poiid", String.valueOf(poiId));
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlPoiDelete, params));
    }

    @Override
    public void onResponse(String result, Call call, Response response, HttpPackageParams params) {
        super.onResponse(result, call, response, params);
        hideProgressDialog();
        if (HttpUtils.getResultByJson(result) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(result), this));
            return;
        }
        if (params.getUrl().equals(Constants.Urls.urlPoiList)) {
            PoiListEntry entry = mGson.fromJson(result, PoiListEntry.class);
            // A reply without a record list leaves the current rows untouched.
            if (entry != null && entry.getRecord() != null) {
                mData.clear();
                mData.addAll(entry.getRecord());
                mAdapter.notifyDataSetChanged();
            }
        } else if (params.getUrl().equals(Constants.Urls.urlPoiDelete)) {
            // After a delete, the list is fetched again from the server rather than the row being
            // removed locally.
            queryPoiList();
        }
    }
}
