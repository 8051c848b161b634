/*
 * Shows each CustomArmTypeEntry as an item_alarm_type row, with its value as the name and a
 * checkbox reflecting its status. The checkbox is set from the data on each bind, and the adapter
 * doesn't write ticks back to the entries.
 */
package com.lanvevan.tracker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.model.CustomArmTypeEntry;
import com.lanvevan.tracker.utils.ItStringUtil;

import java.util.List;

/**
 * Alarm types with a tick for each one switched on (status 1).
 */
public class TypesListAdapter extends BaseAdapter {
    /**
     * The list is held by reference and must not be null, since getCount, getItem and getView read
     * it.
     */
    private List<CustomArmTypeEntry> mData;
    private Context mContext;

    public TypesListAdapter(List<CustomArmTypeEntry> data, Context context) {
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
        // New rows cache the name view and checkbox in a ViewHolder tag, and recycled rows return
        // it.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_alarm_type, parent, false);
            holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.cbSelected = (CheckBox) convertView.findViewById(R.id.cb_selected);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CustomArmTypeEntry entry = mData.get(position);
        holder.tvName.setText(ItStringUtil.safeToString(entry.getValue()));
        // Only status 1 ticks the box, and 0, 2 or any other value leaves it clear. Setting the
        // box both ways also resets recycled rows.
        holder.cbSelected.setChecked(entry.getStatus() == 1);
        return convertView;
    }

    static class ViewHolder {
        TextView tvName;
        CheckBox cbSelected;
    }
}
