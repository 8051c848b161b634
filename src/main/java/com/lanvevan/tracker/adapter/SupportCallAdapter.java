/*
 * Shows each support contact as an item_support_call row with its name and contact content. The
 * list is read by reference on each call, so changes made in place show after
 * notifyDataSetChanged.
 */
package com.lanvevan.tracker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.model.SupportCallEntry;
import com.lanvevan.tracker.utils.ItStringUtil;

import java.util.List;

/**
 * Support contacts: name and the number or address to reach them.
 */
public class SupportCallAdapter extends BaseAdapter {
    /**
     * getCount, getItem and getView dereference this field, so it must not be null.
     */
    private List<SupportCallEntry.RecordBean> mData;
    private Context mContext;

    public SupportCallAdapter(List<SupportCallEntry.RecordBean> data, Context context) {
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
        // Ids are positions, not contact ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row caches its two text views in a ViewHolder tag, and recycled rows hand that
        // holder back.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_support_call, parent, false);
            holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SupportCallEntry.RecordBean bean = mData.get(position);
        // Both texts go through ItStringUtil.safeToString and are set on every bind, so a reused
        // row never keeps an old contact.
        holder.tvName.setText(ItStringUtil.safeToString(bean.getName()));
        holder.tvContent.setText(ItStringUtil.safeToString(bean.getContent()));
        return convertView;
    }

    static class ViewHolder {
        TextView tvName;
        TextView tvContent;
    }
}
