/*
 * Shows each device record as an item_search_device row with its name and IMEI. mData is public
 * and read on every call, so a new result list assigned to it appears after notifyDataSetChanged.
 */
package com.lanvevan.tracker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.model.SearchDeviceResultEntry;
import com.lanvevan.tracker.utils.ItStringUtil;

import java.util.ArrayList;

/**
 * Devices found by a server search: name and IMEI. The screen swaps mData for its result list.
 */
public class SearchDeviceAdapter extends BaseAdapter {
    /**
     * getCount, getItem and getView dereference this field, so it must never be null while the
     * list is attached.
     */
    public ArrayList<SearchDeviceResultEntry.RecordBean> mData;
    private Context mContext;

    public SearchDeviceAdapter(Context context, ArrayList<SearchDeviceResultEntry.RecordBean> data) {
        mContext = context;
        mData = data;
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
        // Ids equal positions and change when the result list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row looks up its name and IMEI views once and keeps them in a ViewHolder tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search_device, parent, false);
            holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tvImei = (TextView) convertView.findViewById(R.id.tv_imei);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SearchDeviceResultEntry.RecordBean bean = mData.get(position);
        // Both fields are rewritten on each bind, so recycled rows drop the previous device.
        holder.tvName.setText(ItStringUtil.safeToString(bean.getName()));
        holder.tvImei.setText(ItStringUtil.safeToString(bean.getImei()));
        return convertView;
    }

    static class ViewHolder {
        TextView tvName;
        TextView tvImei;
    }
}
