// Stand-in for the XRecyclerView library fork (com.jcodecraeer.xrecyclerview, not served): a
// RecyclerView that asks its listener for more when it is scrolled to its last item, until told
// there is no more. It adds no header or footer views, so its adapter positions are the data's;
// the pull and footer texts and progress styles are kept for a look and not drawn.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class XRecyclerView extends RecyclerView {

    private LoadingListener mLoadingListener;
    private boolean mPullRefreshEnabled = true;
    private boolean mLoadingMoreEnabled = true;
    private boolean mIsLoadingData;
    private boolean mIsNoMore;
    private int mTotalScrollY;
    private String[] mLoadingMoreTexts = new String[0];

    public XRecyclerView(Context context) {
        super(context);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPullRefreshEnabled(boolean enabled) {
        mPullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        mLoadingMoreEnabled = enabled;
    }

    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    public void setRefreshProgressStyle(int style) {
    }

    public void setLoadingMoreProgressStyle(int style) {
    }

    public void setPullRefreshText(String pulling, String release, String refreshing, String done) {
    }

    public void setLoadingMoreText(String loading, String done, String noMore) {
        mLoadingMoreTexts = new String[]{loading, done, noMore};
    }

    /**
     * The footer's text now: loading, no more, or "" when it is idle.
     */
    public String getLoadingMoreText() {
        if (mLoadingMoreTexts.length < 3) {
            return "";
        }
        return mIsNoMore ? mLoadingMoreTexts[2] : mIsLoadingData ? mLoadingMoreTexts[0] : "";
    }

    public void setNoMore(boolean noMore) {
        mIsLoadingData = false;
        mIsNoMore = noMore;
    }

    public void loadMoreComplete() {
        mIsLoadingData = false;
    }

    /**
     * The header views before the data, the pull-to-refresh header included: none here.
     */
    public int getHeadersIncludingRefreshCount() {
        return 0;
    }

    public int getTotalScrollY() {
        return mTotalScrollY;
    }

    public void scrollToTop() {
        scrollToPosition(0);
        mTotalScrollY = 0;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        mTotalScrollY = Math.max(0, mTotalScrollY + dy);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            checkLoadMore();
        }
    }

    /**
     * Asks for more when the last item shows, unless a load runs or there is no more.
     */
    public void checkLoadMore() {
        if (mLoadingListener == null || !mLoadingMoreEnabled || mIsLoadingData || mIsNoMore
                || !(getLayoutManager() instanceof LinearLayoutManager) || getAdapter() == null) {
            return;
        }
        int last = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        if (last >= getAdapter().getItemCount() - 1 && getAdapter().getItemCount() > 0) {
            mIsLoadingData = true;
            mLoadingListener.onLoadMore();
        }
    }

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }
}
