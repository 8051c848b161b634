/*
 * Shows each share-link record as an item_sharelocation row with its name, an expired label, and
 * its begin and end times formatted by DateUtil and joined by " - ". Expiry is judged against the
 * device clock when the row is bound. It does not change on screen until the row is drawn again.
 */
package com.lanvevan.tracker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.model.SharelocationHistoryListEntry;
import com.lanvevan.tracker.utils.DateUtil;
import com.lanvevan.tracker.utils.ItStringUtil;

import java.util.List;

/**
 * A device's share links: name, valid period, and an expired mark once the end time has passed.
 */
public class SharelocationListAdapter extends BaseAdapter {
    private List<SharelocationHistoryListEntry.RecordBean> mData;
    private Context mContext;

    public SharelocationListAdapter(List<SharelocationHistoryListEntry.RecordBean> data, Context context) {
        mData = data;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New rows cache their three views in a ViewHolder tag, and recycled rows return it.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_sharelocation, parent, false);
            holder = new ViewHolder();
            holder.tvShareName = (TextView) convertView.findViewById(R.id.tv_sharename);
            holder.tvExpired = (TextView) convertView.findViewById(R.id.tv_expired);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SharelocationHistoryListEntry.RecordBean bean = mData.get(position);
        holder.tvShareName.setText(ItStringUtil.safeToString(bean.getSharename()));
        // Each time is formatted on its own and passed through safeToString before the two are
        // joined, giving "begin - end".
        holder.tvTime.setText(ItStringUtil.safeToString(DateUtil.getStringTimeByLong(bean.getBegintime()))
                + " - " + ItStringUtil.safeToString(DateUtil.getStringTimeByLong(bean.getEndtime())));
        // endtime is compared with System.currentTimeMillis, so it is read as milliseconds since
        // the epoch. A link ending exactly now is not yet marked expired. Visibility is set in
        // both branches so a recycled row can't keep the label, and GONE frees the label's space.
        holder.tvExpired.setVisibility(bean.getEndtime() < System.currentTimeMillis() ? View.VISIBLE : View.GONE);
        return convertView;
    }

    static class ViewHolder {
        TextView tvShareName;
        TextView tvExpired;
        TextView tvTime;
    }
}
