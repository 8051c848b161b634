package com.lanvevan.tracker.views.pulltorefresh;

import android.widget.AbsListView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * Pull-down refresh and load-more for a list inside a PtrClassicFrameLayout. Pulling down (or
 * autoRefresh) calls onDown. Scrolling the list to its last row calls onUp once, when the last
 * page said there is more (setMore) and load-more is allowed (showMore); it then stays off until
 * showMore(true) is called again, normally when the reply has arrived.
 */
public class PullToRefreshHelper {

    private PtrClassicFrameLayout mPtrFrame;
    private OnDownUpListener mListener;
    /**
     * Both flags start false, so no load-more happens before the first page reply sets them.
     */
    private boolean mHasMore = false;
    private boolean mShowMore = false;

    public PullToRefreshHelper(PtrClassicFrameLayout ptrFrame, OnDownUpListener listener) {
        mPtrFrame = ptrFrame;
        mListener = listener;
        // The header closes as soon as refreshComplete is called.
        mPtrFrame.setLoadingMinTime(0);
        mPtrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                mListener.onDown();
            }
        });
        ((AbsListView) mPtrFrame.getContentView()).setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // onScroll fires again and again while the last row is visible. loadMore's flags
                // turn this into one onUp. totalItemCount > 0 keeps an empty list from asking for
                // more.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadMore();
                }
            }
        });
    }

    private void loadMore() {
        if (mHasMore && mShowMore) {
            // The flag is cleared before onUp, so scroll events during the load do not start a
            // second one.
            mShowMore = false;
            mListener.onUp();
        }
    }

    /**
     * Starts a refresh (onDown) as a pull would. The header is not scrolled into view: its
     * scroll animation re-posts itself until the clock moves on, which a paused test looper
     * never does.
     */
    public void autoRefresh() {
        mPtrFrame.autoRefresh(true, 0);
    }

    /** Ends the pull-down refresh and hides the header. */
    public void refreshComplete() {
        mPtrFrame.refreshComplete();
    }

    /** Allows (true) or blocks (false) the next load-more. */
    public void showMore(boolean show) {
        mShowMore = show;
    }

    /** Whether the last page said more data follows. */
    public void setMore(boolean more) {
        mHasMore = more;
    }
}
