package com.lanvevan.tracker.views;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

/**
 * TabLayout whose tab titles are set as one string joined with ",," (for example
 * "All[12],,Online[7],,Offline[4]"). Re-setting the titles keeps the selected tab and does not
 * report a tab change.
 */
public class CustomTablayout extends TabLayout {

    private static final String TITLE_SEPARATOR = ",,";

    /**
     * Kept so setTitles can detach it and attach it again.
     */
    private OnTabSelectedListener mListener;

    public CustomTablayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCusTabChangeListener(OnTabSelectedListener listener) {
        mListener = listener;
        addOnTabSelectedListener(listener);
    }

    /**
     * Updates the titles in place, adding the tabs that do not exist yet.
     */
    public void setTitles(String titles) {
        // Tabs beyond the number of titles are kept with their old text. split drops trailing
        // empty titles.
        String[] items = titles.split(TITLE_SEPARATOR);
        if (mListener != null) {
            // Detached first because adding the first tab to an empty layout selects it, which
            // would report a tab change.
            removeOnTabSelectedListener(mListener);
        }
        for (int i = 0; i < items.length; i++) {
            if (i < getTabCount()) {
                getTabAt(i).setText(items[i]);
            } else {
                addTab(newTab().setText(items[i]));
            }
        }
        if (mListener != null) {
            addOnTabSelectedListener(mListener);
        }
    }

    /**
     * Position of the selected tab; 0 before any tab exists, as the first tab added is selected.
     */
    public int getSelectIndex() {
        // getSelectedTabPosition returns -1 while no tab is selected.
        return Math.max(getSelectedTabPosition(), 0);
    }
}
