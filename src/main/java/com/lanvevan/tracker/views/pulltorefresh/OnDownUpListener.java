package com.lanvevan.tracker.views.pulltorefresh;

/**
 * Callbacks of PullToRefreshHelper.
 */
public interface OnDownUpListener {

    /** Pulled down (or autoRefresh): reload from the first page. */
    void onDown();

    /** Scrolled to the end of the list: load the next page. */
    void onUp();
}
