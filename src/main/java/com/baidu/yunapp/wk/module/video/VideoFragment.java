/*
 * Shows a scrolling list of videos that grows at both ends from one VideoFeed. Swipe-to-refresh
 * (onRefresh) fetches the top page on a background pool and prepends it. Reaching the list bottom
 * (onListLoadMore) fetches an older page and appends it. Both hand their result to the UI thread
 * only while the activity is alive. An UPDATE_ACTION broadcast carrying a video id rebuilds the
 * feed from that id and marks the id to play once the refresh succeeds. Playback through
 * GSYVideoManager is paused or released when the playing row scrolls away, the page is hidden or
 * scrolled out, a refresh lands, or the fragment is destroyed.
 */
package com.baidu.yunapp.wk.module.video;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import core.common.utils.app.AppContextProvider;
import com.daldato.optimizer.utils.IntentUtils;
import com.daldato.optimizer.helper.ReceiverUtils;

import com.baidu.gamebox.common.utils.LogHelper;
import com.baidu.gamebox.common.utils.ToastUtils;
import com.baidu.yunapp.wk.R;
import com.baidu.yunapp.wk.base.fragment.WKFragment;
import com.baidu.yunapp.wk.module.game.WKGameManager;
import com.baidu.yunapp.wk.module.video.adapter.VideoListAdapter;
import com.baidu.yunapp.wk.module.video.holder.CommonVideoItemHolder;
import com.baidu.yunapp.wk.module.video.model.VideoItem;
import com.baidu.yunapp.wk.repoter.MtjStatsHelper;
import com.baidu.yunapp.wk.ui.view.WKLoadingView;
import com.baidu.yunapp.wk.utils.ThreadUtils;
import com.daldato.optimizer.threadpool.DxOptThreadPool;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import java.util.List;

public class VideoFragment extends WKFragment implements
        SwipeRefreshLayout.OnRefreshListener {

    public static final String TAG = "VideoFragment";

    public static final boolean DEBUG = false;

    public XRecyclerView mRecyclerView;
    public LinearLayoutManager mLayoutManager;
    public VideoListAdapter mVideoListAdapter;
    public WKGameManager.DataChangeListener mGameDataListener;
    /**
     * Id to auto-play after the next successful refresh. Values of zero or less mean none, and
     * tryPlayPendingVideo resets it to -1 after each attempt.
     */
    public int mPendingPlayId;
    public SwipeRefreshLayout mSwipeRefreshLayout;
    public WKLoadingView mLoadingView;

    /**
     * Replaced by every initFeed call, which drops all paging cursors of the previous feed.
     */
    public VideoFeed mVideoFeed;

    public static final String EXTRA_GAME_VIDEO_ID = "extra.game_video_id";
    public static final String UPDATE_ACTION = "com.baidu.yunapp.video.UPDATE";
    /**
     * Page size handed to VideoFeed. initFeed pairs it with a default-id ratio of 0.5.
     */
    public static final int DEFAULT_QUERY_PAGE_SIZE = 8;

    /**
     * Setting the refreshing state in code does not notify SwipeRefreshLayout's listener, so the
     * spinner is shown and onRefresh is called directly.
     */
    private void doRefreshData() {
        mSwipeRefreshLayout.setRefreshing(true);
        onRefresh();
    }

    @Override
    public boolean onBackPressed() {
        boolean isBackFromPlayer = GSYVideoManager
                .backFromWindowFull(getActivity());
        LogHelper.d(TAG, "onBackPressed() isBackFromPlayer? %b",
                isBackFromPlayer);
        return isBackFromPlayer;
    }

    /**
     * Clears the rows and starts a fresh feed. An id above zero becomes the feed's start id, and
     * -1 leaves the start to the stored or default id.
     */
    private void initFeed(int id) {
        LogHelper.d(TAG, "initFeed() startVideoId = " + id);
        mVideoListAdapter.clearListData();
        mVideoFeed = new VideoFeed(DEFAULT_QUERY_PAGE_SIZE, 0.5f);
        if (id > 0) {
            mVideoFeed.setInitId(id);
        }
        doRefreshData();
    }

    private void initGameInfo() {
        mGameDataListener = new WKGameManager.DataChangeListener() {
            @Override
            public void onDataChange(int dataType) {
                // Only data type 1 triggers a rebind. The rebind is posted through
                // AppContextProvider and is skipped while a video is playing.
                if (dataType == 1) {
                    // refresh list UI.
                    AppContextProvider.post(new Runnable() {

                        @Override
                        public void run() {
                            if (!GSYVideoManager.instance()
                                    .isPlaying()) {
                                LogHelper.d(TAG,
                                        "initGameInfo() update GameInfo");
                                mVideoListAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
        };
        WKGameManager.getInstance(AppContextProvider.getContext())
                .registerDataChangeListener(mGameDataListener);
    }

    private void initRefreshView() {
        MtjStatsHelper.trackFeedList(mRecyclerView, getPageName());
        // The XRecyclerView's own pull-to-refresh is off and its onRefresh is empty, because the
        // surrounding SwipeRefreshLayout drives refreshes.
        mRecyclerView.setPullRefreshEnabled(false);
        mRecyclerView.setLoadingMoreEnabled(true);
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {

            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                onListLoadMore();
            }
        });

        // refresh header
        mRecyclerView
                .setRefreshProgressStyle(13);
        mRecyclerView.setPullRefreshText(
                getString(R.string.vd_list_header_load_pull),
                getString(R.string.vd_list_header_load_release),
                getString(R.string.vd_list_header_load_refreshing),
                getString(R.string.vd_list_header_load_refresh_complete));

        // footer
        mRecyclerView
                .setLoadingMoreProgressStyle(25);
        mRecyclerView.setLoadingMoreText(
                getString(R.string.vd_list_footer_load_more),
                getString(R.string.vd_list_footer_load_more_ok),
                getString(R.string.vd_list_footer_load_no_more));
    }

    /**
     * Load-more is refused while a swipe refresh runs, because both requests move the feed's
     * shared cursors. The activity is checked again on the UI thread because it may finish between
     * the background request and the posted runnable.
     */
    private void onListLoadMore() {
        LogHelper.d(TAG, "onListLoadMore()");
        if (mSwipeRefreshLayout.isRefreshing()) {
            mRecyclerView.loadMoreComplete();
            return;
        }
        DxOptThreadPool.getInstance().addBkgTask(new Runnable() {

            @Override
            public void run() {
                final List<VideoItem> resultVideos = mVideoFeed
                        .onLoadmoreRequest();
                Activity activity = getActivity();
                if ((activity == null) || (activity.isFinishing())) {
                    return;
                }

                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Activity activity = getActivity();
                        if ((activity == null) || (activity.isFinishing())) {
                            return;
                        }

                        if (null == mRecyclerView) {
                            return;
                        }

                        // Null means the request failed, so a toast is shown and the list is kept.
                        // An empty page turns on the "no more" footer. A non-empty page is
                        // appended to the tail.
                        if (resultVideos != null) {
                            if (resultVideos.size() > 0) {
                                mRecyclerView.setNoMore(false);
                                mRecyclerView.loadMoreComplete();
                                mVideoListAdapter
                                        .appendListDataTail(resultVideos);
                            } else {
                                mRecyclerView.setNoMore(true);
                            }

                            onLoadMoreSuccess();
                        } else {
                            mRecyclerView.loadMoreComplete();
                            onRefreshError(false);
                        }
                    }
                });
            }
        });
    }

    private void onLoadMoreSuccess() {
        mLoadingView.changeState(WKLoadingView.STATE_DISABLE);
    }

    /**
     * When showError is true, the whole page switches to the network-error state; swipe refresh
     * uses this. Otherwise only a toast is shown, and only while the page is visible; load-more
     * uses this.
     */
    private void onRefreshError(boolean showError) {
        mSwipeRefreshLayout.setRefreshing(false);

        if (showError) {
            mLoadingView.changeState(WKLoadingView.STATE_NETWORK_ERROR);
        } else if (isShowing()) {
            ToastUtils.toast(AppContextProvider.getContext(),
                    R.string.vd_list_refresh_error_toast,
                    Toast.LENGTH_SHORT);
        }

        LogHelper.d(TAG, "onRefreshError()");
    }

    /**
     * Re-enables load-more, since a new top page may have older pages below it, and jumps to the
     * first row so the prepended videos are seen. Pending playback is attempted 500 ms later,
     * after the list has had time to lay out the new rows.
     */
    private void onRefreshSuccess() {
        mSwipeRefreshLayout.setRefreshing(false);

        mLoadingView.changeState(WKLoadingView.STATE_DISABLE);
        mRecyclerView.setNoMore(false);
        if (mRecyclerView.getTotalScrollY() > 0) {
            mLayoutManager.scrollToPosition(0);
        }

        AppContextProvider.postDelayed(new Runnable() {

            @Override
            public void run() {
                tryPlayPendingVideo();
            }
        }, 500L);
    }

    /**
     * Looks only at the first data row, right after the headers, and plays it only when its id
     * equals the pending id. The pending id is cleared either way, so each broadcast gets one
     * attempt.
     */
    private void tryPlayPendingVideo() {
        if (mPendingPlayId > 0) {
            RecyclerView.ViewHolder mHolder = mRecyclerView
                    .findViewHolderForAdapterPosition(mRecyclerView
                            .getHeadersIncludingRefreshCount());
            if (mHolder instanceof CommonVideoItemHolder) {
                CommonVideoItemHolder itemHolder = (CommonVideoItemHolder) mHolder;
                VideoItem item = itemHolder.getVideoItem();

                LogHelper.d(TAG, "tryPlayPendingVideo() mPendingPlayId = %d," +
                        " videoItem = %s", mPendingPlayId, item);

                if ((item != null) && item.id == mPendingPlayId) {
                    itemHolder.playVideo();
                }
            }
        }
        mPendingPlayId = -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Order matters: the adapter must exist before initFeed clears it, and the swipe layout
        // before doRefreshData shows its spinner.
        View rootView = inflater.inflate(R.layout.fragment_video, container,
                false);

        mSwipeRefreshLayout = rootView
                .findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeColors(
                ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mLoadingView = rootView.findViewById(com.baidu.yunapp.R.id.loading_view);
        mLoadingView.setRetryClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mLoadingView.changeState(WKLoadingView.STATE_LOADING);
                doRefreshData();
            }
        });
        // The loading state stays up until the first refresh reports success or error.
        mLoadingView.changeState(WKLoadingView.STATE_LOADING);

        mRecyclerView = rootView.findViewById(
                R.id.list_item_recycler);
        initRefreshView();
        mVideoListAdapter = new VideoListAdapter(mRecyclerView);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mVideoListAdapter);
        mRecyclerView
                .addOnScrollListener(new RecyclerView.OnScrollListener() {
                    // The visible range is in data positions. mPendingRelease marks that playback
                    // was paused after its row left the screen and should be released once
                    // scrolling stops.
                    public int firstVisibleItem;
                    public int lastVisibleItem;
                    public boolean mPendingRelease;

                    @Override
                    public void onScrollStateChanged(
                            RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);

                        // Releasing only when the list is idle keeps player teardown out of the
                        // middle of a fling.
                        if ((newState == RecyclerView.SCROLL_STATE_IDLE)
                                && mPendingRelease) {
                            GSYVideoManager.releaseAllVideos();
                            mPendingRelease = false;
                            LogHelper.d(TAG, "onScrollStateChanged() " +
                                    "releaseAllVideos OK");
                        }
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView,
                            int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        // Subtracting the header count turns layout positions into data positions
                        // comparable with the player's play position. With one header, layout rows
                        // 3 to 6 become items 2 to 5.
                        int headers = -mRecyclerView
                                .getHeadersIncludingRefreshCount();
                        firstVisibleItem = headers
                                + mLayoutManager
                                        .findFirstVisibleItemPosition();
                        lastVisibleItem = headers
                                + mLayoutManager
                                        .findLastVisibleItemPosition();

                        int playPos = -1;
                        if (GSYVideoManager.instance()
                                .getPlayPosition() >= 0) {
                            playPos = GSYVideoManager.instance()
                                    .getPlayPosition();
                            // 对应的播放列表TAG
                            if ("CommonVideoItemHolder".equals(
                                    GSYVideoManager.instance().getPlayTag())
                                    && (playPos < firstVisibleItem
                                            || playPos > lastVisibleItem)) {
                                if (!GSYVideoManager.isFullState(
                                        getActivity()) && !mPendingRelease) {
                                    mPendingRelease = true;
                                    GSYVideoManager.onPause();
                                    LogHelper.d(TAG, "onScrolled() " +
                                            "trigger releaseAllVideos");
                                    return;
                                }
                            }
                        }
                    }
                });

        // -1 starts the feed without a chosen video.
        initFeed(-1);
        initGameInfo();

        // 监听更新action
        IntentFilter updateFilter = new IntentFilter(UPDATE_ACTION);
        ReceiverUtils.registerReceiver(mActivity, mUpdateReceiver, updateFilter);

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Undoes both registrations made in onCreateView and frees any player.
        super.onDestroy();

        if (mUpdateReceiver != null) {
            mActivity.unregisterReceiver(mUpdateReceiver);
        }

        if (mGameDataListener != null) {
            WKGameManager.getInstance(AppContextProvider.getContext())
                    .unregisterDataChangeListener(mGameDataListener);
        }

        GSYVideoManager.releaseAllVideos();
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        LogHelper.d(TAG, "onDismiss()");
        GSYVideoManager.onPause();
    }

    @Override
    public void onRefresh() {
        LogHelper.d(TAG, "onRefresh()");
        // The request runs off the UI thread. The timer is started before the request and
        // waitMin(500L) is called before the result is posted.
        DxOptThreadPool.getInstance().addBkgTask(new Runnable() {

            @Override
            public void run() {
                ThreadUtils.Timer t = ThreadUtils.startTimer();
                final List<VideoItem> resultVideos = mVideoFeed
                        .onSwipeRequest();
                t.waitMin(500L);
                Activity activity = getActivity();
                if ((activity == null) || (activity.isFinishing())) {
                    return;
                }

                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Activity activity = getActivity();
                        if ((activity == null) || (activity.isFinishing())) {
                            return;
                        }

                        // A non-null result releases every player before rows are prepended,
                        // because the positions of existing rows shift. An empty result still
                        // counts as success. Null replaces the page with the network-error state.
                        if (resultVideos != null) {
                            GSYVideoManager.releaseAllVideos();
                            if (resultVideos.size() > 0) {
                                mVideoListAdapter
                                        .appendListDataHead(
                                                resultVideos);
                            }

                            onRefreshSuccess();
                        } else {
                            onRefreshError(true);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onScrollOut() {
        super.onScrollOut();
        // Unlike onDismiss, which only pauses, scrolling the page out frees all players.
        GSYVideoManager.releaseAllVideos();
    }

    @Override
    public void onShow() {
        super.onShow();
        LogHelper.d(TAG, "onShow()");
        // Resumes what onDismiss paused.
        GSYVideoManager.onResume();

        MtjStatsHelper.reportEvent("pl_home_video");
    }

    @Override
    public void onTapTab() {
        super.onTapTab();

        // A tap on the tab first scrolls back to the top. A second tap at the top refreshes,
        // unless a refresh is already running.
        if (mRecyclerView.getTotalScrollY() > 0) {
            mRecyclerView.scrollToTop();
        } else if (!mSwipeRefreshLayout.isRefreshing()) {
            doRefreshData();
        }
    }

    /**
     * Any positive video id rebuilds the feed from it and marks it pending. The refresh that
     * initFeed starts runs in the background, so the pending id is in place before
     * tryPlayPendingVideo reads it.
     */
    public BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            int videoId = IntentUtils.getIntExtra(intent,
                    EXTRA_GAME_VIDEO_ID, -1);
            if (videoId > 0) {
                initFeed(videoId);
                mPendingPlayId = videoId;
            }
        }
    };

}
