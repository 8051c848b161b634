/*
 * Shows each offset in the list as an item_timezone row with TimezoneUtil's display text. The row
 * whose offset equals the one given at construction is checked.
 */
package com.lanvevan.tracker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.utils.TimezoneUtil;

import java.util.List;

/**
 * Timezone offsets (minutes east of UTC) with their UTC labels; the current one is checked.
 */
public class TimezoneAdapter extends BaseAdapter {
    private List<Integer> mData;
    private Context mContext;
    /**
     * This is compared by value with each offset. If none matches, no row is checked, and
     * duplicate offsets would all be checked.
     */
    private int mChecked;

    public TimezoneAdapter(Context context, List<Integer> data, int checked) {
        mContext = context;
        mData = data;
        mChecked = checked;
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
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_timezone, parent, false);
        }
        CheckedTextView tvTimezone = (CheckedTextView) convertView.findViewById(R.id.tv_timezone);
        // This line auto-unboxes the Integer, so a null element throws NullPointerException here.
        int minutes = mData.get(position);
        tvTimezone.setText(TimezoneUtil.getTimezoneDisplay(minutes));
        // The checked state is set in both cases so a recycled row loses an old check. With
        // mChecked 480, only the row holding 480 is checked.
        tvTimezone.setChecked(minutes == mChecked);
        return convertView;
    }
}
