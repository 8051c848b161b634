/*
 * Shows one list of customers as item_sub_customer rows. A next button is visible only for
 * customers that have children. All buttons share the single listener the screen passes in, and
 * that listener tells rows apart by the Integer position stored in the button's tag.
 */
package com.lanvevan.tracker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.model.SubCustomerEntry;
import com.lanvevan.tracker.utils.ItStringUtil;

import java.util.List;

/**
 * One level of the customer tree: the customer's name, and for customers with children a button
 * that opens the next level. The button is tagged with its row index and handed to the screen's
 * listener.
 */
public class SubCustomerAdapter extends BaseAdapter {
    private List<SubCustomerEntry.RecordBean> mData;
    private Context mContext;
    /**
     * Every row's next button uses this listener, and it receives the clicked button as its View
     * argument.
     */
    private View.OnClickListener mOnNextClickListener;

    public SubCustomerAdapter(List<SubCustomerEntry.RecordBean> data, Context context, View.OnClickListener onNextClickListener) {
        mData = data;
        mContext = context;
        mOnNextClickListener = onNextClickListener;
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_sub_customer, parent, false);
            holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tvNext = (TextView) convertView.findViewById(R.id.tv_next);
            // The listener is the same for every row, so it is attached once when the row is
            // inflated rather than on each bind.
            holder.tvNext.setOnClickListener(mOnNextClickListener);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SubCustomerEntry.RecordBean bean = mData.get(position);
        holder.tvName.setText(ItStringUtil.safeToString(bean.getName()));
        // Visibility is set both ways so a recycled row from a customer with children doesn't keep
        // its button for one without.
        holder.tvNext.setVisibility(bean.getHaschild() ? View.VISIBLE : View.GONE);
        // The tag is set again on every bind because recycled rows change positions. A stale tag
        // would point the listener at the wrong row.
        holder.tvNext.setTag(position);
        return convertView;
    }

    static class ViewHolder {
        TextView tvName;
        TextView tvNext;
    }
}
