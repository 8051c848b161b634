/*
 * Binds message records to list rows, reusing recycled rows through a ViewHolder kept in the row's
 * tag. Each row shows a title, a time, the content and an unread marker.
 */
package com.lanvevan.tracker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.model.MessageListEntry;
import com.lanvevan.tracker.utils.DateUtil;
import com.lanvevan.tracker.utils.ItStringUtil;

import java.util.List;

/**
 * Messages: title, time, the start of the body and a dot while unread.
 */
public class MessageListAdapter extends BaseAdapter {
    /**
     * Kept by reference and must not be null.
     */
    private List<MessageListEntry.RecordBean> mData;
    private Context mContext;

    public MessageListAdapter(List<MessageListEntry.RecordBean> data, Context context) {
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
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_message, parent, false);
            holder = new ViewHolder();
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
            // The unread marker can be any View; it is only shown or hidden.
            holder.vUnread = (View) convertView.findViewById(R.id.v_unread);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every field, including the marker's visibility, is set on each call. A recycled row from
        // an unread message therefore loses its dot when it shows a read one.
        MessageListEntry.RecordBean bean = mData.get(position);
        holder.tvTitle.setText(ItStringUtil.safeToString(bean.getTitle()));
        holder.tvTime.setText(DateUtil.getStringTimeByLong(bean.getCreatetime()));
        holder.tvContent.setText(ItStringUtil.safeToString(bean.getContent()));
        // isread 0 marks an unread message.
        holder.vUnread.setVisibility(bean.getIsread() == 0 ? View.VISIBLE : View.GONE);
        return convertView;
    }

    static class ViewHolder {
        TextView tvTitle;
        TextView tvTime;
        TextView tvContent;
        View vUnread;
    }
}
