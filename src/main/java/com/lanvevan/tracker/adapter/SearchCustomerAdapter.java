/*
 * Shows each customer record as an item_search_customer row with its name and account. mData is
 * public and read afresh by getCount, getItem and getView, so a list assigned to it shows once
 * notifyDataSetChanged runs.
 */
package com.lanvevan.tracker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.model.SearchCustomerResultEntry;
import com.lanvevan.tracker.utils.ItStringUtil;

import java.util.ArrayList;

/**
 * Customers found by a server search: name and account. The screen swaps mData for its result
 * list.
 */
public class SearchCustomerAdapter extends BaseAdapter {
    /**
     * getCount, getItem and getView dereference this field, so it must not be null while the list
     * is attached.
     */
    public ArrayList<SearchCustomerResultEntry.RecordBean> mData;
    private Context mContext;

    public SearchCustomerAdapter(Context context, ArrayList<SearchCustomerResultEntry.RecordBean> data) {
        mContext = context;
        mData = data;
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
        // The position is the id, so ids are not tied to a customer.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are inflated only when none is recycled. The two text views are cached in a
        // ViewHolder tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search_customer, parent, false);
            holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tvAccount = (TextView) convertView.findViewById(R.id.tv_account);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SearchCustomerResultEntry.RecordBean bean = mData.get(position);
        // Both fields are set on each bind, so reused rows show only the current record.
        holder.tvName.setText(ItStringUtil.safeToString(bean.getName()));
        holder.tvAccount.setText(ItStringUtil.safeToString(bean.getAccount()));
        return convertView;
    }

    static class ViewHolder {
        TextView tvName;
        TextView tvAccount;
    }
}
