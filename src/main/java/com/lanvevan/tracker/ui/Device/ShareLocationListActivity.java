/*
 * Lists a device's location-share links in a pull-to-refresh list, paged by creation time. The
 * device id and name come from the launching intent's extras. A pull down, and the auto refresh on
 * every onResume, request the first page with fromtime "0". A pull up requests the page after the
 * last loaded item's createtime. onResponse replaces mData for a "0" request and appends
 * otherwise, then turns load-more on or off depending on whether a full page came back. Tapping a
 * row opens its detail screen, and the title's right text opens the create screen.
 */
package com.lanvevan.tracker.ui.Device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.adapter.SharelocationListAdapter;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.model.SharelocationHistoryListEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.LogUtil;
import com.lanvevan.tracker.views.pulltorefresh.OnDownUpListener;
import com.lanvevan.tracker.views.pulltorefresh.PullToRefreshHelper;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class ShareLocationListActivity extends BaseActivity {

    private static final String TAG = "ShareLocationListActivity";

    private SharelocationListAdapter mAdapter = null;

    private TextView tvNoData;

    private PtrClassicFrameLayout mPtrFrame;
    private PullToRefreshHelper mPullToRefreshHelper;
    /**
     * This page size is sent as "count" and compared in onResponse. A page shorter than this value
     * means there is nothing more to load.
     */
    private int mOnePageCount = 30;
    /**
     * The adapter is built with this list, and the code only changes it in place, calling
     * notifyDataSetChanged after each change.
     */
    private List<SharelocationHistoryListEntry.RecordBean> mData;
    private int deviceId;
    private String deviceName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate, so deviceId and deviceName are already set
        // when the base class setup runs. iniView uses deviceName for the title.
        Bundle bundle = getIntent().getExtras();
        deviceId = bundle.getInt("deviceid");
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
        ((TextView) findViewById(R.id.tabs_title)).setText(deviceName);
        ((TextView) findViewById(R.id.tabs_right_tv)).setText(getStrByResId(R.string.add));
        findViewById(R.id.tabs_right_tv).setVisibility(View.VISIBLE);
        mData = new ArrayList<>();
        mAdapter = new SharelocationListAdapter(mData,this);

        tvNoData = (TextView) findViewById(R.id.empty_tv);
        tvNoData.setText(getStrByResId(R.string.noData));

        iniPullToRefresh();
    }

    private void iniPullToRefresh() {
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        ListView rotationListView = (ListView) findViewById(R.id.rotate_header_list_view);
        rotationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped bean is passed whole, together with its sharelinkid and the device
                // name, to the detail screen.
                SharelocationHistoryListEntry.RecordBean bean = mData.get(position);
                Intent intent = new Intent(ShareLocationListActivity.this, ShareLocationDetailActivity.class);
                intent.putExtra("id",bean.getSharelinkid());
                intent.putExtra("devicename",deviceName);
                intent.putExtra("sharelocationdetailbean", bean);
                startActivity(intent);
            }
        });
        mPullToRefreshHelper = new PullToRefreshHelper(mPtrFrame, new OnDownUpListener() {
            @Override
            public void onDown() {
                LogUtil.e("进入下拉刷新......");
                // "0" is the marker for the first page. onResponse checks for the same string to
                // decide between replacing and appending.
                queryShareLocationList("0");
            }

            @Override
            public void onUp() {
                LogUtil.e("进入上滑加载......");
                // The last row's createtime is the cursor for the next page. For example, if 30
                // rows are loaded, the request uses row 29's createtime. With no rows it falls
                // back to "0", which reloads the first page.
                if (mData.size() > 0){
                    queryShareLocationList(ItStringUtil.safeToString(mData.get(mData.size() - 1).getCreatetime()));
                }else{
                    queryShareLocationList("0");
                }
            }

        });
        rotationListView.setAdapter(mAdapter);
        // Load-more starts hidden. onResponse calls showMore(true) once any response arrives.
        mPullToRefreshHelper.showMore(false);
    }

    private void queryShareLocationList(String fromtime) {
        HashMap<String, String> map = new HashMap<>();
        // fromtime is the paging cursor: "0" for the first page, otherwise the createtime of the
        // last row shown.
        map.put("fromtime",fromtime);
        map.put("count", mOnePageCount + "");
        map.put("datatype", "1");
        map.put("deviceid", deviceId + "");
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlShareList, map));

    }

    @Override
    protected void onResume() {
        super.onResume();
        // autoRefresh runs on every resume. That includes the first display and each return from
        // the create or detail screen.
        mPullToRefreshHelper.autoRefresh();
    }

    @Override
    public void onTitleLeftListener(View v) {
        onBackPressed();
    }

    /**
     * The create screen receives the same deviceid and devicename extras that this screen was
     * given.
     */
    public void onTitleRightTextListener(View view) {
        Intent intent = new Intent(this,ShareLocationNewActivity.class);
        intent.putExtra("deviceid",deviceId);
        intent.putExtra("devicename",deviceName);
        startActivity(intent);
    }

    @Override
    public void onResponse(String response, Call call, Response rawResponse, HttpPackageParams params) {
        super.onResponse(response, call, rawResponse, params);

        // The pull indicator is stopped and load-more is shown before the result code is checked,
        // so an error response does not leave the list stuck refreshing.
        mPullToRefreshHelper.refreshComplete();
        mPullToRefreshHelper.showMore(true);

        hideProgressDialog();
        if (HttpUtils.getResultByJson(response) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(response), this));
            return;
        }

        if (params.getUrl().equals(Constants.Urls.urlShareList)) {
            SharelocationHistoryListEntry entry = mGson.fromJson(response, SharelocationHistoryListEntry.class);
            if (null == entry || null == entry.getRecord()) {
                return;
            }

            if (null == entry || null == entry.getRecord()) {
                return;
            }

            // A "0" request replaces the whole list. A later page is appended only if it has rows,
            // so an empty page leaves the list untouched.
            if (params.getParams().get("fromtime").equals("0")) {
                mData.clear();
                mData.addAll(entry.getRecord());
                mAdapter.notifyDataSetChanged();
            } else {
                if (entry.getRecord().size() > 0) {
                    mData.addAll(entry.getRecord());
                    mAdapter.notifyDataSetChanged();
                }
            }
            // With a page size of 30, a page of 12 rows turns load-more off. A page of exactly 30
            // leaves it on, so the next pull up may return an empty page.
            if (entry.getRecord().size() < mOnePageCount) {
                mPullToRefreshHelper.setMore(false);
            } else {
                mPullToRefreshHelper.setMore(true);
            }
        }
    }

}
