/*
 * Shows each RecordBean of the given POI list as an item_poi row. Each row has an icon picked by
 * MarkerIconUtil from the record's icon value, the name, and the coordinates joined by a comma.
 * The list is kept by reference and must not be null.
 */
package com.lanvevan.tracker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.model.PoiListEntry;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.MarkerIconUtil;

import java.util.List;

/**
 * The user's POIs: icon, name and "lat,lng".
 */
public class PoiListAdapter extends BaseAdapter {
    private List<PoiListEntry.RecordBean> mData;
    private Context mContext;

    public PoiListAdapter(List<PoiListEntry.RecordBean> data, Context context) {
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
        // The position is the id, so ids follow row order rather than the POI.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when none is offered for reuse. Its three views are cached in
        // a ViewHolder stored as the tag, which recycled rows return.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_poi, parent, false);
            holder = new ViewHolder();
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tvLatlng = (TextView) convertView.findViewById(R.id.tv_latlng);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PoiListEntry.RecordBean bean = mData.get(position);
        // getPoiIcon turns the stored icon value into a drawable resource id for setImageResource.
        holder.ivIcon.setImageResource(MarkerIconUtil.getPoiIcon(bean.getIcon()));
        holder.tvName.setText(ItStringUtil.safeToString(bean.getPoiname()));
        // This is plain string concatenation with no formatting applied here: lat 22.5 and lng
        // 114.05 give "22.5,114.05".
        holder.tvLatlng.setText(bean.getLat() + "," + bean.getLng());
        return convertView;
    }

    static class ViewHolder {
        ImageView ivIcon;
        TextView tvName;
        TextView tvLatlng;
    }
}
