/*
 * Lists the given speed strings, one item_playback_speed row each. The row at mIndex is painted in
 * main_color and every other row in text_black.
 */
package com.lanvevan.tracker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvevan.tracker.R;

/**
 * Playback speed choices; the chosen one (setIndex) is shown in the main colour.
 */
public class PlayBackSpeedSelectAdapter extends BaseAdapter {
    private Context mContext;
    private String[] mData;
    /**
     * Starts at 0, so the first speed is highlighted until setIndex is called.
     */
    private int mIndex;

    public PlayBackSpeedSelectAdapter(Context context, String[] data) {
        mContext = context;
        mData = data;
    }

    /**
     * Only stores the index. Rows already on screen keep their colour until notifyDataSetChanged
     * redraws them.
     */
    public void setIndex(int index) {
        mIndex = index;
    }

    @Override
    public int getCount() {
        return mData.length;
    }

    @Override
    public Object getItem(int position) {
        return mData[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_playback_speed, parent, false);
        }
        TextView tvSpeed = (TextView) convertView.findViewById(R.id.tv_speed);
        tvSpeed.setText(mData[position]);
        // The colour is set in both branches so a recycled row that held the chosen speed loses
        // its highlight. With mIndex 2, only position 2 gets main_color.
        tvSpeed.setTextColor(mContext.getResources().getColor(
                position == mIndex ? R.color.main_color : R.color.text_black));
        return convertView;
    }
}
