/*
 * Lists the fixed offsets in TIMEZONES and passes the caller's offset to the adapter. It scrolls
 * to that offset, and on a tap returns the tapped offset to the caller and closes.
 */
package com.lanvevan.tracker.ui.dealer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.adapter.TimezoneAdapter;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picks a timezone. The caller's "timezone" (minutes east of UTC) is checked; a tap answers
 * result code PageCode.TimezoneSelect (6) with the chosen "timezone".
 */
public class TimezoneSelectActivity extends BaseActivity {

    /**
     * The offsets TimezoneUtil has labels for, in order.
     */
    private static final Integer[] TIMEZONES = {-720, -660, -600, -570, -540, -480, -420, -360, -300,
            -270, -240, -210, -180, -120, -60, 0, 60, 120, 180, 210, 240, 270, 300, 330, 360, 390, 420,
            480, 540, 570, 600, 630, 660, 720, 765, 780, 840};

    private int timezone;
    private List<Integer> mData;
    private ListView mListview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Without a "timezone" extra the current offset is 0, which is UTC.
        timezone = getIntent().getIntExtra("timezone", 0);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void iniView() {
        setContentView(R.layout.activity_timezone_select);
        ((TextView) findViewById(R.id.tabs_title)).setText(getStrByResId(R.string.timezone));

        // Copied into a list so that the adapter and the click handler index the same entries by
        // position.
        mData = new ArrayList<>(Arrays.asList(TIMEZONES));
        mListview = (ListView) findViewById(R.id.listview);
        mListview.setAdapter(new TimezoneAdapter(this, mData, timezone));
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Sends back the offset at the tapped row, e.g. the row at position 27 returns
                // 480.
                setResult(Constants.PageCode.TimezoneSelect, new Intent().putExtra("timezone", mData.get(position)));
                finish();
            }
        });
        // Shows the current offset when the list opens.
        int index = mData.indexOf(timezone);
        if (index >= 0) {
            mListview.setSelection(index);
        }
    }
}
