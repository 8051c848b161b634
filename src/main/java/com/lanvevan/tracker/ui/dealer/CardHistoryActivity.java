/*
 * Shows a pull-to-refresh list of point history records, loaded page by page. PullToRefreshHelper
 * turns pulls into onDown and onUp. Pulling down requests from time zero; pulling up requests from
 * the create time of the last loaded row. Each request asks for mOnePageCount rows. onResponse
 * clears mData only for a zero request, appends the page, and keeps loading-more enabled only when
 * a full page came back. onResume calls autoRefresh on the helper each time the screen is shown.
 */
package com.lanvevan.tracker.ui.dealer;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.adapter.CardHistoryAdapter;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.model.CardHistoryEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.views.pulltorefresh.OnDownUpListener;
import com.lanvevan.tracker.views.pulltorefresh.PullToRefreshHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import okhttp3.Call;
import okhttp3.Response;

/**
 * The signed-in account's card (point) history, paged by the create time of the last row. A tap
 * opens the record's detail.
 */
public class CardHistoryActivity extends BaseActivity {
    private static final String TAG = "CardHistoryActivity";

    private List<CardHistoryEntry.RecordBean> mData;
    private CardHistoryAdapter mAdapter;
    private PtrClassicFrameLayout mPtrFrame;
    private PullToRefreshHelper mPullToRefreshHelper;
    /**
     * Sent as count on every request; a reply shorter than this is treated as the last page.
     */
    private int mOnePageCount = 30;

    @Override
    protected void iniView() {
        // This screen sets its layout inside iniView itself, before any findViewById.
        setContentView(R.layout.activity_card_history);
        ((TextView) findViewById(R.id.tabs_title)).setText(getStrByResId(R.string.cardHistory));

        mData = new ArrayList<>();
        mAdapter = new CardHistoryAdapter(mData, this);

        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        ListView listView = (ListView) findViewById(R.id.rotate_header_list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(CardHistoryActivity.this, CardHistoryDetailActivity.class);
                intent.putExtra("historyid", mData.get(position).getHistoryid());
                startActivity(intent);
            }
        });
        mPullToRefreshHelper = new PullToRefreshHelper(mPtrFrame, new OnDownUpListener() {
            @Override
            public void onDown() {
                // The zero fromtime is what onResponse recognises as a first page, so this reply
                // replaces the list.
                queryPointHistory(ItStringUtil.safeToString(0));
            }

            @Override
            public void onUp() {
                if (mData.size() > 0) {
                    // The last row's create time becomes fromtime, and the reply is appended after
                    // the rows already shown.
                    queryPointHistory(ItStringUtil.safeToString(mData.get(mData.size() - 1).getCreatetime()));
                } else {
                    // With nothing loaded, pulling up acts like a refresh from zero.
                    queryPointHistory(ItStringUtil.safeToString(0));
                }
            }
        });
        listView.setAdapter(mAdapter);
        // Loading more stays hidden until a reply arrives; onResponse turns it back on for success
        // and failure alike.
        mPullToRefreshHelper.showMore(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPullToRefreshHelper.autoRefresh();
    }

    /**
     * fromtime "0" asks for the first page; any other value pages on from that time.
     */
    private void queryPointHistory(String fromtime) {
        HashMap<String, String> params = new HashMap<>();
        params.put("fromtime", fromtime);
        params.put("count", "" + mOnePageCount);
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlPointHistory, params));
    }

    @Override
    public void onResponse(String response, Call call, Response response1, HttpPackageParams params) {
        super.onResponse(response, call, response1, params);
        // The pull indicator is closed before the result check, so a failed request does not leave
        // the list stuck refreshing.
        mPullToRefreshHelper.refreshComplete();
        mPullToRefreshHelper.showMore(true);
        hideProgressDialog();
        if (HttpUtils.getResultByJson(response) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(response), this));
            return;
        }

        if (params.getUrl().equals(Constants.Urls.urlPointHistory)) {
            CardHistoryEntry entry = mGson.fromJson(response, CardHistoryEntry.class);
            if (entry == null || entry.getRecord() == null) return;
            // Compares against the fromtime string the request was built with. A "0" request
            // replaces the list; any other value appends to it.
            if (params.getParams().get("fromtime").equals("0")) {
                mData.clear();
            }
            mData.addAll(entry.getRecord());
            mAdapter.notifyDataSetChanged();
            // Example: with a page size of 30, a reply of 30 rows keeps paging on, while 12 rows
            // marks the end.
            mPullToRefreshHelper.setMore(entry.getRecord().size() >= mOnePageCount);

            // Evaluated after the list is updated, so the empty hint appears only when no rows are
            // loaded at all.
            findViewById(R.id.empty_tv).setVisibility(mData.size() == 0 ? View.VISIBLE : View.GONE);
        }
    }
}
