/*
 * Shows each PiddataBean of the given list as one item_pid row with its name and value. The list
 * is kept by reference, so the screen edits it in place and calls notifyDataSetChanged to redraw.
 */
package com.lanvevan.tracker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.model.ObdDataEntry;
import com.lanvevan.tracker.utils.ItStringUtil;

import java.util.List;

/**
 * OBD PID readings: name and value.
 */
public class PidListAdapter extends BaseAdapter {
    private List<ObdDataEntry.PiddataBean> mData;
    private Context mContext;

    public PidListAdapter(List<ObdDataEntry.PiddataBean> data, Context context) {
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
        // The position is the id, so ids shift when items are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when ListView has none to recycle. Its two views are found once
        // and kept in a ViewHolder set as the row's tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_pid, parent, false);
            holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tvValue = (TextView) convertView.findViewById(R.id.tv_value);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ObdDataEntry.PiddataBean bean = mData.get(position);
        // Both texts are set on every bind, so a recycled row never keeps the previous item's
        // values.
        holder.tvName.setText(ItStringUtil.safeToString(bean.getName()));
        holder.tvValue.setText(ItStringUtil.safeToString(bean.getValue()));
        return convertView;
    }

    static class ViewHolder {
        TextView tvName;
        TextView tvValue;
    }
}
