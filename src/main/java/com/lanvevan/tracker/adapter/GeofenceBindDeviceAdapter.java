/*
 * Shows one geofence's device bindings as rows with three alert boxes. It shares its row layout
 * with DeviceBindGeofenceAdapter but names each row by device. getView ticks each box from its
 * field, then attaches click listeners tied to the row's current bean, so the list passed in holds
 * the edits.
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
import com.lanvevan.tracker.model.EfenceBindDeviceEntry;
import com.lanvevan.tracker.utils.ItStringUtil;

import java.util.List;

/**
 * The devices of one geofence, each with enter, exit and speed alert boxes. Ticking a box writes
 * 1 (or 0) straight into the row's bean, which the screen saves.
 */
public class GeofenceBindDeviceAdapter extends BaseAdapter {
    /**
     * Kept by reference, so clicks edit these beans in place.
     */
    private List<EfenceBindDeviceEntry.RecordBean> mData;
    private Context mContext;

    public GeofenceBindDeviceAdapter(List<EfenceBindDeviceEntry.RecordBean> data, Context context) {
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_geofence_bind, parent, false);
            holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.cbIn = (CheckBox) convertView.findViewById(R.id.cb_in);
            holder.cbOut = (CheckBox) convertView.findViewById(R.id.cb_out);
            holder.cbSpeed = (CheckBox) convertView.findViewById(R.id.cb_speed);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Declared final so the anonymous listeners below can capture it.
        final EfenceBindDeviceEntry.RecordBean bean = mData.get(position);
        holder.tvName.setText(ItStringUtil.safeToString(bean.getDevicename()));
        // A box is ticked only for the value 1. The value 0, and every other value, leaves it
        // unticked.
        holder.cbIn.setChecked(bean.getGeofencein() == 1);
        holder.cbOut.setChecked(bean.getGeofenceout() == 1);
        holder.cbSpeed.setChecked(bean.getGeofencespeed() == 1);
        // Click listeners are used rather than checked-change listeners, so the setChecked calls
        // above never write back. Each call replaces the listeners, so a recycled row updates the
        // bean it now shows, not the one from its earlier position.
        holder.cbIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bean.setGeofencein(((CheckBox) v).isChecked() ? 1 : 0);
            }
        });
        holder.cbOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bean.setGeofenceout(((CheckBox) v).isChecked() ? 1 : 0);
            }
        });
        holder.cbSpeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bean.setGeofencespeed(((CheckBox) v).isChecked() ? 1 : 0);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        TextView tvName;
        CheckBox cbIn;
        CheckBox cbOut;
        CheckBox cbSpeed;
    }
}
