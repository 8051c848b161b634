/*
 * Binds OBD trouble code records to two-text rows, reusing recycled rows through a ViewHolder kept
 * in the row's tag.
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
 * OBD trouble codes: the code and its description.
 */
public class DtcListAdapter extends BaseAdapter {
    /**
     * Kept by reference and must not be null, since getCount reads its size unchecked.
     */
    private List<ObdDataEntry.DtcdataBean> mData;
    private Context mContext;

    public DtcListAdapter(List<ObdDataEntry.DtcdataBean> data, Context context) {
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
        // Ids are positions, so they change if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The row is inflated and its views looked up only when there is no recycled row to reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_dtc, parent, false);
            holder = new ViewHolder();
            holder.tvDtc = (TextView) convertView.findViewById(R.id.tv_dtc);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both texts are set on every call, so a recycled row never keeps the previous code.
        ObdDataEntry.DtcdataBean bean = mData.get(position);
        holder.tvDtc.setText(ItStringUtil.safeToString(bean.getDtc()));
        holder.tvName.setText(ItStringUtil.safeToString(bean.getName()));
        return convertView;
    }

    static class ViewHolder {
        TextView tvDtc;
        TextView tvName;
    }
}
