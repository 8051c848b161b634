/*
 * Binds sent-command records to list rows, reusing recycled rows through a ViewHolder kept in the
 * row's tag. Each row shows the command text and its send time. The status line switches between
 * the device's response and a waiting message, depending on the record's status code.
 */
package com.lanvevan.tracker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.model.CommandHistoryEntry;
import com.lanvevan.tracker.utils.DateUtil;
import com.lanvevan.tracker.utils.ItStringUtil;

import java.util.List;

/**
 * Sent commands: command, send time, and the device's response once answered (status 5).
 */
public class CommandHistoryAdapter extends BaseAdapter {
    /**
     * Kept by reference and must not be null.
     */
    private List<CommandHistoryEntry.RecordsBean> mData;
    private Context mContext;

    public CommandHistoryAdapter(List<CommandHistoryEntry.RecordsBean> data, Context context) {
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_command_history, parent, false);
            holder = new ViewHolder();
            holder.tvCmd = (TextView) convertView.findViewById(R.id.tv_cmd);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // position indexes the list directly, so it must be below getCount.
        CommandHistoryEntry.RecordsBean bean = mData.get(position);
        holder.tvCmd.setText(ItStringUtil.safeToString(bean.getCmd()));
        holder.tvTime.setText(ItStringUtil.safeToString(DateUtil.getStringTimeByLong(bean.getSendtime())));
        // Only status 5 shows the response. Any other code, for example 3, shows the waiting
        // string even if a response field is present. Both branches set the text, so a recycled
        // row never keeps the previous record's response.
        if (bean.getStatus() == 5) {
            holder.tvStatus.setText(ItStringUtil.safeToString(bean.getResponse()));
        } else {
            holder.tvStatus.setText(R.string.ad_cmd_waiting);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView tvCmd;
        TextView tvTime;
        TextView tvStatus;
    }
}
