/*
 * Binds a caller-owned list of alarm records to list rows. getView inflates a row once, caches its
 * views in a holder stored as the row's tag, and on each call fills them from the record at that
 * position. The icon and the label are both derived from the record's alarm type.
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
import com.lanvevan.tracker.model.ArmListEntry;
import com.lanvevan.tracker.utils.DateUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.MarkerIconUtil;

import java.util.List;

/**
 * Alarm rows: icon and text by alarm type, device name and receive time.
 */
public class ArmListAdapter extends BaseAdapter {
    /**
     * Kept by reference, not copied, so rows follow the caller's list. Must not be null, because
     * getCount reads its size with no check.
     */
    private List<ArmListEntry.RecordBean> mData;
    private Context mContext;

    public ArmListAdapter(List<ArmListEntry.RecordBean> data, Context context) {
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
        // Ids are only positions, so they shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled row is available. Otherwise the row was built here
        // earlier and its tag already holds a ViewHolder.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_alarm, parent, false);
            holder = new ViewHolder();
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.tvAlarmType = (TextView) convertView.findViewById(R.id.tv_alarmtype);
            holder.tvDeviceName = (TextView) convertView.findViewById(R.id.tv_devicename);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every field is reset on each call, because a recycled row still shows the record it
        // displayed before.
        ArmListEntry.RecordBean bean = mData.get(position);
        holder.ivIcon.setImageResource(MarkerIconUtil.getArmIconByType(bean.getAlarmtype()));
        holder.tvAlarmType.setText(MarkerIconUtil.getArmTxtIdByType(bean.getAlarmtype()));
        holder.tvDeviceName.setText(ItStringUtil.safeToString(bean.getDevicename()));
        holder.tvTime.setText(ItStringUtil.safeToString(DateUtil.getStringTimeByLong(bean.getReceivetime())));
        return convertView;
    }

    static class ViewHolder {
        ImageView ivIcon;
        TextView tvAlarmType;
        TextView tvDeviceName;
        TextView tvTime;
    }
}
