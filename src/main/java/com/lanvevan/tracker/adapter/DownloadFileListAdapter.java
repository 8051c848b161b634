/*
 * Binds download entries to list rows, reusing recycled rows through a ViewHolder kept in the
 * row's tag. The file name decides the icon. A single info line combines the creation time and the
 * formatted size.
 */
package com.lanvevan.tracker.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.model.DownloadFileEntry;
import com.lanvevan.tracker.utils.DateUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.MarkerIconUtil;

import java.util.List;

/**
 * Downloaded files: selection mark, icon by format (pdf or spreadsheet), name, time and size.
 */
public class DownloadFileListAdapter extends BaseAdapter {
    /**
     * Kept by reference and must not be null.
     */
    private List<DownloadFileEntry> mData;
    private Context mContext;

    public DownloadFileListAdapter(List<DownloadFileEntry> data, Context context) {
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_download_file, parent, false);
            holder = new ViewHolder();
            holder.cbSelect = (CheckBox) convertView.findViewById(R.id.cb_select);
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.tvFileName = (TextView) convertView.findViewById(R.id.tv_filename);
            holder.tvInfo = (TextView) convertView.findViewById(R.id.tv_info);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DownloadFileEntry entry = mData.get(position);
        // The same name feeds both the text and the extension check below. That check is
        // case-insensitive: "Report.PDF" gets the pdf icon, while any other ending, such as ".xls"
        // or ".txt", gets the spreadsheet icon.
        String name = ItStringUtil.safeToString(entry.getFileName());
        // The box only mirrors the entry's selected flag; this adapter sets no listener on it.
        holder.cbSelect.setChecked(entry.getSelected());
        // report formats: 1 excel, 2 pdf
        holder.ivIcon.setImageResource(MarkerIconUtil.getFileIcon(name.toLowerCase().endsWith(".pdf") ? Constants.ReportFile_PDF : Constants.ReportFile_EXCEL));
        holder.tvFileName.setText(name);
        // Time and size are joined by two spaces. The size is formatted by Android's Formatter
        // with units suited to the context, so a raw byte count is never shown.
        holder.tvInfo.setText(ItStringUtil.safeToString(DateUtil.getStringTimeByLong(entry.getCreatetime()))
                + "  " + Formatter.formatFileSize(mContext, entry.getFileSize()));
        return convertView;
    }

    static class ViewHolder {
        CheckBox cbSelect;
        ImageView ivIcon;
        TextView tvFileName;
        TextView tvInfo;
    }
}
