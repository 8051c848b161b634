package com.lanvevan.tracker.ui.customer;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.adapter.MessageListAdapter;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.model.MessageListEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.views.dialog.CustomDialog;
import com.lanvevan.tracker.views.pulltorefresh.OnDownUpListener;
import com.lanvevan.tracker.views.pulltorefresh.PullToRefreshHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import okhttp3.Call;
import okhttp3.Response;

/**
 * The user's messages, paged by creation time. A tap opens one, a long press deletes it.
 */
public class MessageListActivity extends BaseActivity {
    private List<MessageListEntry.RecordBean> mData;
    private MessageListAdapter mAdapter;
    private PullToRefreshHelper mPullToRefreshHelper;
    private int mOnePageCount = 30;

    @Override
    protected void iniData() {
        super.iniData();
        setContentView(R.layout.activity_message_list);
    }

    @Override
    protected void iniView() {
        super.iniView();
        ((TextView) findViewById(R.id.tabs_title)).setText(getStrByResId(R.string.message));
        mData = new ArrayList<>();
        mAdapter = new MessageListAdapter(mData, this);

        PtrClassicFrameLayout ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        ptrFrame.setLastUpdateTimeRelateObject(this);
        ListView listView = (ListView) findViewById(R.id.rotate_header_list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MessageListActivity.this, MessageDetialActivity.class);
                intent.putExtra("messageId", mData.get(position).getId());
                startActivity(intent);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final MessageListEntry.RecordBean message = mData.get(position);
                CustomDialog dialog = new CustomDialog(MessageListActivity.this);
                dialog.setContent(getStrByResId(R.string.deleteMessageTip) + "\n" + ItStringUtil.safeToString(message.getTitle()))
                        .setmDialogLisTener(new CustomDialog.CustomDialogLisTener() {
                            @Override
                            public void onClick(int type) {
                                if (type == Constants.DialogOperationDone) {
                                    deleteMessage(message.getId());
                                }
                            }
                        });
                dialog.showDialog();
                return true;
            }
        });

        mPullToRefreshHelper = new PullToRefreshHelper(ptrFrame, new OnDownUpListener() {
            @Override
            public void onDown() {
                loadData("0");
            }

            @Override
            public void onUp() {
                if (mData.size() > 0) {
                    loadData(ItStringUtil.safeToString(mData.get(mData.size() - 1).getCreatetime()));
                } else {
                    loadData("0");
                }
            }
        });
        listView.setAdapter(mAdapter);
        mPullToRefreshHelper.showMore(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed from the first page on every return, so read flags are current.
        mPullToRefreshHelper.autoRefresh();
    }

    /**
     * fromTime "0" loads the first page; otherwise the page after the message created then.
     */
    private void loadData(String fromTime) {
        HashMap<String, String> params = new HashMap<>();
        params.put("fromtime", fromTime);
        params.put("count", "" + mOnePageCount);
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlMessageList, params));
    }

    private void deleteMessage(long messageId) {
        mProgressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("messageid", String.valueOf(messageId));
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlMessageDelete, params));
    }

    @Override
    public void onResponse(String response, Call call, Response okResponse, HttpPackageParams params) {
        super.onResponse(response, call, okResponse, params);
        mPullToRefreshHelper.refreshComplete();
        mPullToRefreshHelper.showMore(true);
        hideProgressDialog();
        if (HttpUtils.getResultByJson(response) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(response), this));
            return;
        }
        if (params.getUrl().equals(Constants.Urls.urlMessageList)) {
            MessageListEntry entry = mGson.fromJson(response, MessageListEntry.class);
            if (entry == null || entry.getRecord() == null) return;
            if (params.getParams().get("fromtime").equals("0")) {
                mData.clear();
            }
            mData.addAll(entry.getRecord());
            mAdapter.notifyDataSetChanged();
            mPullToRefreshHelper.setMore(entry.getRecord().size() >= mOnePageCount);
        } else if (params.getUrl().equals(Constants.Urls.urlMessageDelete)) {
            loadData("0");
        }
    }
}
