/*
 * Shows each report task as an item_report row with an icon from its output format, the report
 * type's display form, and the run-type label followed by the creation time. It shares the row
 * layout with the report file list but fills tv_name and tv_info differently.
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
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.model.ReportTaskListEntry;
import com.lanvevan.tracker.utils.DateUtil;
import com.lanvevan.tracker.utils.MarkerIconUtil;

import java.util.List;

/**
 * Report tasks: format icon, report type, run type and creation time.
 */
public class ReportTaskListAdapter extends BaseAdapter {
    private List<ReportTaskListEntry.RecordBean> mData;
    private Context mContext;

    public ReportTaskListAdapter(List<ReportTaskListEntry.RecordBean> data, Context context) {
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
        // The position serves as the id, so ids move when tasks are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New rows find their three views once and keep them in a ViewHolder tag, which recycled
        // rows hand back.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_report, parent, false);
            holder = new ViewHolder();
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tvInfo = (TextView) convertView.findViewById(R.id.tv_info);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ReportTaskListEntry.RecordBean bean = mData.get(position);
        holder.ivIcon.setImageResource(MarkerIconUtil.getFileIcon(bean.getFormat()));
        // getReportTypeDisplay turns the stored report type into what is shown as the row title.
        holder.tvName.setText(MarkerIconUtil.getReportTypeDisplay(bean.getReporttype()));
        // Only Constants.ReportTaskRunType.Schedule reads as runSchedule. Any other run type,
        // including an unknown one, reads as runSingle.
        int runTypeTextId = bean.getRuntype() == Constants.ReportTaskRunType.Schedule ? R.string.runSchedule : R.string.runSingle;
        // The run-type label and the formatted creation time share tv_info, separated by two
        // spaces.
        holder.tvInfo.setText(mContext.getString(runTypeTextId) + "  " + DateUtil.getStringTimeByLong(bean.getCreatetime()));
        return convertView;
    }

    static class ViewHolder {
        ImageView ivIcon;
        TextView tvName;
        TextView tvInfo;
    }
}
