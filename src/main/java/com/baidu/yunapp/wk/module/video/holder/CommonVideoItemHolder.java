/*
 * A RecyclerView row that shows one video item and plays it inline. onBind fills the labels, the
 * like state and the game button from the VideoItem, then configures the embedded VideoPlayerView
 * through a reused GSYVideoOptionBuilder with callbacks for errors, fullscreen, seek resume and
 * stats. Like taps and play starts post debounced runnables (mLikeSyncTask, mViewSyncTask) that,
 * after a one-second delay, report to the server on a background pool and record the result in
 * VideoConfigMgr. A static flag shared by every holder makes the non-Wi-Fi warning dialog confirm
 * only once, and play-error toasts are throttled per holder.
 */
package com.baidu.yunapp.wk.module.video.holder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import core.common.utils.app.AppContextProvider;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import ui.like.effect.GoodLikeView;

import com.baidu.gamebox.common.utils.LogHelper;
import com.baidu.gamebox.common.utils.ToastUtils;
import com.baidu.gamebox.common.utils.UnitFormatUtils;
import com.baidu.yunapp.wk.R;
import com.baidu.yunapp.wk.module.game.WKGameManager;
import com.baidu.yunapp.wk.module.game.model.WKGameInfo;
import com.baidu.yunapp.wk.module.share.ShareDialog;
import com.baidu.yunapp.wk.module.share.ShareMsg;
import com.baidu.yunapp.wk.module.video.VideoConfigMgr;
import com.baidu.yunapp.wk.module.video.VideoManager;
import com.baidu.yunapp.wk.module.video.VideoRequest;
import com.baidu.yunapp.wk.module.video.model.VideoItem;
import com.baidu.yunapp.wk.module.video.model.VideoModel;
import com.baidu.yunapp.wk.module.video.player.VideoPlayerView;
import com.baidu.yunapp.wk.repoter.MtjStatsHelper;
import com.baidu.yunapp.wk.utils.ThreadUtils;
import com.daldato.optimizer.threadpool.DxOptThreadPool;
import com.daldato.optimizer.ui.CommonDialog;
import com.daldato.optimizer.utils.NetworkUtils;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.shuyu.gsyvideoplayer.video.GameVideoPlayer;

/**
 * The constructor calls initView before initLayoutParam, because the layout step resizes
 * gsyVideoPlayer, which initView looks up.
 */
public class CommonVideoItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public static final String TAG = "CommonVideoItemHolder";

    public Context mContext;
    public RecyclerView.Adapter mAdapter;

    public View playerContainer;
    public GSYVideoOptionBuilder gsyVideoOptionBuilder;
    public VideoPlayerView gsyVideoPlayer;
    public TextView mVideoDurationTextView;
    public TextView mVideoTagTextView;
    public TextView mVideoTitleTextView;
    public TextView mVideoGameTextView;
    public TextView mVideoViewCountTextView;
    public View mVideoLikeContainer;
    public TextView mVideoLikeCountTextView;
    public ImageView mVideoLikeIcon;
    /**
     * Built in code rather than found in the layout; it plays the "+1" animation anchored on
     * mVideoLikeIcon when a like is added.
     */
    public GoodLikeView mGoodLikeView;
    public ImageView mVideoShare;

    public View mGamePlayBtn;

    /**
     * Mirrors the like state that updateLikeView last drew. onClick reads it to decide whether a
     * tap likes or unlikes.
     */
    public boolean isGoodLikeShowed;

    /**
     * Reset on every bind. It is non-null only when the bound model has a package name that
     * WKGameManager knows, and it gates both game buttons.
     */
    public WKGameInfo mGameInfo;

    public VideoItem mVideoItem;

    /**
     * Runs one second after the last like tap, so quick repeated taps cancel the earlier posts and
     * produce only one request.
     */
    public Runnable mLikeSyncTask = new Runnable() {
        @Override
        public void run() {
            final int videoId = mVideoItem.id;
            final boolean isLike = mVideoItem.getLocalLike() > 0;
            int lastLike = VideoConfigMgr.isVideoLike(mContext, mVideoItem.id);
            // If the stored value already equals the local one, skip the request. For example, a
            // like then unlike within the debounce window ends on the state already stored.
            if (lastLike == mVideoItem.getLocalLike()) {
                LogHelper.e(TAG, "LikeSyncTask duplicate request!");
                return;
            }
            DxOptThreadPool.getInstance().addBkgTask(new Runnable() {
                @Override
                public void run() {
                    boolean isSuc = VideoRequest.requestVideoLike(mContext, videoId, isLike);
                    LogHelper.d(TAG, "LikeSyncTask like = %b, isSuc ? %b", isLike, isSuc);
                    // The stored value changes only after the server accepts the request, so a
                    // failed call leaves the mismatch in place and a later tap retries it.
                    if (isSuc) {
                        VideoConfigMgr.setVideoLike(mContext, videoId,
                                isLike ? 1 : -1);
                    }
                }
            });
        }
    };

    /**
     * Posted one second after a start-icon click. It reads the locally stored view count for this
     * video before going to the background pool.
     */
    public Runnable mViewSyncTask = new Runnable() {
        @Override
        public void run() {
            final int videoId = mVideoItem.id;
            final int count = VideoConfigMgr.getVideoView(mContext, videoId);
            DxOptThreadPool.getInstance().addBkgTask(new Runnable() {
                @Override
                public void run() {
                    // Only the first recorded view (stored count 0 or below) is reported to the
                    // server. Later plays only bump the local counter, for example 1 to 2, without
                    // a request.
                    if (count <= 0) {
                        boolean isSuc = VideoRequest.requestVideoView(mContext, videoId);
                        LogHelper.d(TAG, "ViewSyncTask isSuc ? %b", isSuc);
                    }
                    // Runs whether or not the request succeeded, so a failed first report still
                    // moves the count to 1 and is not retried.
                    VideoConfigMgr.setVideoView(mContext, videoId, count + 1);
                }
            });
        }
    };

    /**
     * elapsedRealtime of the last toast shown by showPlayError; it starts at 0.
     */
    public long mLastErrorShow;

    public CommonVideoItemHolder(Context context, View itemView) {
        super(itemView);
        mContext = context;
        gsyVideoOptionBuilder = new GSYVideoOptionBuilder();
        initView();
        initLayoutParam();
    }

    /**
     * Opens the share dialog with a link built from the model id, the title as both title and
     * description, and the bitmap passed in (the player's cover image). mContext must be an
     * Activity or the cast fails.
     */
    private void doShare(Bitmap bitmap) {
        ShareDialog dlg = new ShareDialog((Activity) mContext);
        ShareMsg msg = new ShareMsg(
                "http://share.example/video.html?src=" + mVideoItem.getModel().id,
                mVideoItem.getModel().title,
                mVideoItem.getModel().title,
                bitmap);

        msg.endStr = mContext.getString(R.string.video_share_msg);
        msg.isVideo = true;
        dlg.init(msg, true).from("video").showShareDialog();
    }

    /**
     * Fills the fullscreen player's extra area with share and game buttons. A null extra container
     * means the player offers none, so nothing is added.
     */
    private void initExtraView(VideoPlayerView videoPlayerView) {
        ViewGroup v = videoPlayerView.getExtraView();
        if (v == null) {
            return;
        }
        View extraView = LayoutInflater.from(mContext).inflate(R.layout.layout_video_extra_view, null);
        View gameLaunchBtn = extraView.findViewById(R.id.video_game_play);
        View shareBtn = extraView.findViewById(R.id.video_share);

        if (mGameInfo == null) {
            gameLaunchBtn.setVisibility(View.GONE);
        } else {
            gameLaunchBtn.setVisibility(View.VISIBLE);
        }

        // Clearing first keeps re-entering fullscreen from stacking copies of the inflated view.
        v.removeAllViews();
        v.addView(extraView);

        gameLaunchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leave fullscreen before launching the game, using the "video_full" source tag.
                GSYVideoManager.instance().backFromWindowFull(mContext);
                onLaunchGame("video_full");
            }
        });

        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doShare(gsyVideoPlayer.getCoverImage());
            }
        });
    }

    /**
     * Sizes the player to 16:9 within the screen width minus both side margins. For example, a
     * 1080 px wide screen with a 24 px margin gives w = 1032 and h = (int)(1032 × 0.5625) = 580.
     */
    private void initLayoutParam() {
        int margin = mContext.getResources().getDimensionPixelOffset(R.dimen.common_video_list_margin);
        int w = mContext.getResources().getDisplayMetrics().widthPixels;
        int h = mContext.getResources().getDisplayMetrics().heightPixels;
        w -= (margin * 2);

        // With margins as wide as the screen, w is 0 or less and the layout height is left
        // unchanged; the screen height read above is then unused.
        if (w > 0) {
            h = (int) ((w) * (9.0f / 16.0f));
            ViewGroup.LayoutParams params = gsyVideoPlayer.getLayoutParams();
            params.height = h;

            gsyVideoPlayer.setLayoutParams(params);

            LogHelper.d(TAG, "initLayoutParam() [ w = %d, h = %d ]", w, h);
        }
    }

    /**
     * Launches the bound video's game only when the item, its model, a resolved mGameInfo and a
     * non-empty package name are all present. Otherwise it returns or only logs.
     */
    private void onLaunchGame(String from) {
        if (mVideoItem == null || mVideoItem.getModel() == null) {
            return;
        }

        VideoModel videoModel = mVideoItem.getModel();
        LogHelper.d(TAG, "onLaunchGame() videoModel = " + videoModel);
        if (mGameInfo == null) {
            return;
        }

        LogHelper.d(TAG, "onLaunchGame() mGameInfo = " + mGameInfo);

        if (!TextUtils.isEmpty(videoModel.gamePkgName)) {
            WKGameManager.getInstance(mContext).playGame(videoModel.gamePkgName, from);
        } else {
            LogHelper.e(TAG, "onLaunchGame() error launch " + videoModel);
        }
    }

    /**
     * Static, so one confirmation of the non-Wi-Fi dialog covers every holder for as long as the
     * class stays loaded.
     */
    public static boolean sIsNetworkNonWifiWarned = false;

    /**
     * The player, duration and title views come from com.baidu.yunapp.R and the rest from this
     * module's R, so both id sets must exist in the item layout.
     */
    public void initView() {
        gsyVideoPlayer = itemView.findViewById(com.baidu.yunapp.R.id.video_item_player);
        playerContainer = itemView.findViewById(R.id.video_item_container);
        mVideoDurationTextView = itemView.findViewById(com.baidu.yunapp.R.id.video_duration_text);
        mVideoTagTextView = itemView.findViewById(R.id.video_tag);
        mVideoTitleTextView = itemView.findViewById(com.baidu.yunapp.R.id.video_title);
        mVideoGameTextView = itemView.findViewById(R.id.game_name);
        mVideoViewCountTextView = itemView.findViewById(R.id.video_view_count);
        mVideoLikeContainer = itemView.findViewById(R.id.video_like_container);
        mVideoLikeCountTextView = itemView.findViewById(R.id.video_like_count);
        mVideoLikeIcon = itemView.findViewById(R.id.video_like_icon);
        mGoodLikeView = new GoodLikeView(mContext);
        mVideoShare = itemView.findViewById(R.id.video_share_icon);
        mGamePlayBtn = itemView.findViewById(R.id.video_game_play);

        // Like and share go through this holder's onClick. The game button gets its own listener
        // in onBind.
        mVideoLikeContainer.setOnClickListener(this);
        mVideoShare.setOnClickListener(this);
    }

    public RecyclerView.Adapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        mAdapter = adapter;
    }

    public VideoItem getVideoItem() {
        return mVideoItem;
    }

    /**
     * A non-zero local like from a tap this session takes priority over the stored value; 0 falls
     * back to VideoConfigMgr. For example, local 0 and stored 1 shows liked, while local -1 and
     * stored 1 shows unliked.
     */
    private void updateLikeView() {
        int isLike = mVideoItem.getLocalLike();
        int realLike = VideoConfigMgr.isVideoLike(mContext, mVideoItem.getModel().id);
        int count = mVideoItem.getLikeCount();
        boolean isLikeReal = isLike != 0 ? isLike > 0 : realLike > 0;

        if (isLikeReal) {
            mVideoLikeIcon.setImageResource(R.drawable.ic_like);
        } else {
            mVideoLikeIcon.setImageResource(R.drawable.ic_unlike);
        }
        mVideoLikeCountTextView.setText(UnitFormatUtils.formatPersonNumber(mContext, count));

        isGoodLikeShowed = isLikeReal;
    }

    /**
     * Called for each bind of a possibly recycled holder, so every view, callback and the shared
     * builder are reassigned here and nothing from the previous item is kept.
     */
    public void onBind(int positon, VideoItem videoItem) {
        mVideoItem = videoItem;

        VideoModel videoModel = videoItem.getModel();
        LogHelper.d(TAG, "onBind() videoModel = " + videoModel);
        int videoId = videoModel.id;
        String url = videoModel.videoUrl;
        String title = videoModel.title;
        String coverImageUrl = videoModel.coverImageUrl;
        // The duration is truncated to whole seconds; 0 or less hides the duration label.
        int durationSeconds = (int) videoModel.videoDuration;
        String videoTag = videoModel.videoTag;
        if (TextUtils.isEmpty(videoTag)) {
            videoTag = mContext.getString(R.string.vd_video_default_tag);
        }
        String pkgName = videoModel.gamePkgName;

        // a recycled holder must not keep the game of its previous item
        mGameInfo = null;
        if (!TextUtils.isEmpty(pkgName)) {
            mGameInfo = WKGameManager.getInstance(mContext).getWKGameInfo(pkgName);
        }

        mGamePlayBtn.setVisibility(mGameInfo == null ? View.GONE : View.VISIBLE);

        mVideoTagTextView.setText(videoTag);
        mVideoTitleTextView.setText(title);
        mVideoGameTextView.setText(videoModel.gameName);
        mVideoViewCountTextView.setText(UnitFormatUtils.formatPersonNumber(
                mContext, videoModel.videoViewCount));

        updateLikeView();

        mGamePlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLaunchGame("video_list");
            }
        });

        if (durationSeconds > 0) {
            // Converted to milliseconds for GSY's formatter. For example, 95 s becomes 95000.
            String durationTime = CommonUtil.stringForTime(durationSeconds * 1000);
            mVideoDurationTextView.setText(durationTime);
            mVideoDurationTextView.setVisibility(View.VISIBLE);
        } else {
            mVideoDurationTextView.setVisibility(View.GONE);
        }

        // The callback below is replaced on every bind, so it always refers to this holder's
        // current mVideoItem.
        gsyVideoPlayer.setVideoItem(mVideoItem);
        gsyVideoPlayer.setCallback(new VideoPlayerView.GameVideoCallback() {
            @Override
            public void onSurfaceDestory() {
                // When the playback surface goes away the duration label is shown again, undoing
                // the hide done in onPrepared.
                if (mVideoDurationTextView != null) {
                    mVideoDurationTextView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void showWifiDialog() {
                LogHelper.d(TAG, "showWifiDialog() sIsNetworkNonWifiWarned = "
                            + sIsNetworkNonWifiWarned);
                // Without any network the error toast is shown and playback is still started, so
                // the player reaches its own error path.
                if (!NetworkUtils.isNetworkAvaialble(mContext)) {
                    showPlayError(R.string.vd_play_error_no_net);
                    playVideo();
                    return;
                }
                if (!sIsNetworkNonWifiWarned) {
                    Context c = CommonVideoItemHolder.this.mContext;
                    // The dialog needs an Activity context. With any other context, and no prior
                    // warning, the method shows nothing and does not start playback.
                    if (c instanceof Activity) {
                        final CommonDialog dialog = new CommonDialog(c);
                        dialog.setTitle(R.string.gb_common_dlg_title);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setMessage(c.getString(R.string.vd_play_non_wifi));
                        dialog.setCancelBtn(R.string.vd_play_non_wifi_quit, null);
                        dialog.setOkBtn(R.string.vd_play_non_wifi_ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // The flag is set only on the OK button; quitting leaves it false,
                                // so the next play asks again.
                                sIsNetworkNonWifiWarned = true;

                                playVideo();
                            }
                        });
                        dialog.show();
                    }
                } else {
                    playVideo();
                }
            }

            @Override
            public void onVideoPlaying(boolean isPlaying) {
                LogHelper.d(TAG, "onVideoPlaying() isPlaying = %b", isPlaying);
                // Start and end events share the event name and video id, so the stats library can
                // pair them into a playing-time duration.
                if (isPlaying) {
                    MtjStatsHelper.reportEventStart("video_playing_time", String.valueOf(mVideoItem.id));
                } else {
                    MtjStatsHelper.reportEventEnd("video_playing_time", String.valueOf(mVideoItem.id));
                }
            }
        });

        gsyVideoOptionBuilder
                .setIsTouchWiget(false)
                .setSeekOnStart(mVideoItem.getLastSeek())
                .setUrl(url)
                .setVideoTitle(title)
                .setCacheWithPlay(VideoManager.isVideoDataCacheEnabled())
                .setRotateViewAuto(true)
                .setLockLand(true)
                .setPlayTag(TAG)
                .setShowFullAnimation(false)
                .setNeedLockFull(false)
                .setPlayPosition(positon)
                .setRotateViewAuto(false)
                .setAutoFullWithSize(true)
                .setVideoAllCallBack(new GSYSampleCallBack() {
                    @Override
                    public void onClickStartIcon(String url, Object... objects) {
                        super.onClickStartIcon(url, objects);
                        LogHelper.d(TAG, "onClickStartIcon");
                        // Removing before posting restarts the one-second delay, so a burst of
                        // start clicks results in one view sync.
                        AppContextProvider.removeTask(mViewSyncTask);
                        AppContextProvider.postTaskDelayed(mViewSyncTask, 1000);

                        MtjStatsHelper.reportEvent("video_play_click", String.valueOf(mVideoItem.id));
                    }

                    @Override
                    public void onPrepared(String url, Object... objects) {
                        super.onPrepared(url, objects);
                        mVideoDurationTextView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAutoComplete(String url, Object... objects) {
                        super.onAutoComplete(url, objects);
                        mVideoDurationTextView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onStartPrepared(String url, Object... objects) {
                        // Reads getLastSeek again at prepare time, which can differ from the value
                        // given to the builder at bind time, and hands it to the player.
                        super.onStartPrepared(url, objects);
                        long lastSeek = mVideoItem.getLastSeek();
                        LogHelper.d(TAG, "onStartPrepared() mVideoModel = " + mVideoItem.getModel());
                        gsyVideoPlayer.setSeekOnStart(lastSeek);
                    }

                    @Override
                    public void onClickStartError(String url, Object... objects) {
                        super.onClickStartError(url, objects);
                        LogHelper.d(TAG, "onClickStartError");
                        // Error callbacks may arrive off the main thread. The toast is moved onto
                        // it.
                        ThreadUtils.ensureOnMain(new Runnable() {
                            @Override
                            public void run() {
                                showPlayError(R.string.vd_play_error_common);
                            }
                        });
                    }

                    @Override
                    public void onPlayError(String url, Object... objects) {
                        super.onPlayError(url, objects);
                        LogHelper.d(TAG, "onPlayError");
                        ThreadUtils.ensureOnMain(new Runnable() {
                            @Override
                            public void run() {
                                showPlayError(R.string.vd_play_error_common);
                            }
                        });
                    }

                    @Override
                    public void onEnterFullscreen(String url, Object... objects) {
                        super.onEnterFullscreen(url, objects);
                        // Fullscreen uses a separate player instance. The extra buttons and the
                        // title are applied to that instance, not to the inline gsyVideoPlayer.
                        if (gsyVideoPlayer.getCurrentPlayer() instanceof VideoPlayerView) {
                            VideoPlayerView currentPlayer = (VideoPlayerView) gsyVideoPlayer.getCurrentPlayer();
                            initExtraView(currentPlayer);
                            // Assumes the first callback argument is the title string; any other
                            // type throws here.
                            currentPlayer.getTitleTextView().setText((String)objects[0]);
                            MtjStatsHelper.reportEvent("video_full_screen", String.valueOf(mVideoItem.id));
                        }
                    }

                    @Override
                    public void onQuitFullscreen(String url, Object... objects) {
                        super.onQuitFullscreen(url, objects);
                    }
                }).build(gsyVideoPlayer);

        // With no cover URL, the video URL itself is handed to loadCoverImage. The default app
        // icon is the placeholder in both cases.
        if (!TextUtils.isEmpty(coverImageUrl)) {
            gsyVideoPlayer.loadCoverImage(coverImageUrl, R.mipmap.gb_def_app_icon);
        } else {
            gsyVideoPlayer.loadCoverImage(url, R.mipmap.gb_def_app_icon);
        }

        gsyVideoPlayer.getBackButton().setVisibility(View.GONE);

        // Replaces the player's own fullscreen click handling with resolveFullBtn.
        gsyVideoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resolveFullBtn(gsyVideoPlayer);
            }
        });

        MtjStatsHelper.setFeedItem(itemView, title, String.valueOf(videoId));
    }

    /**
     * Safe to call before initView has run; without a player it only logs.
     */
    public void playVideo() {
        LogHelper.d(TAG, "playVideo for %s", mVideoItem);
        if (gsyVideoPlayer != null) {
            gsyVideoPlayer.startPlayLogic();
        }
    }

    /**
     * The two boolean arguments to startWindowFullscreen are passed as true; their meaning is
     * defined by GameVideoPlayer.
     */
    public void resolveFullBtn(GameVideoPlayer videoPlayer) {
        videoPlayer.startWindowFullscreen(mContext, true, true);
    }

    @Override
    public void onClick(View v) {
        if (v == mVideoLikeContainer) {
            // The first tap likes the video, with the animation and a stats event. A tap while
            // liked only clears the local like and shows no animation.
            if (!isGoodLikeShowed) {
                mGoodLikeView.showText("+1", mContext.getResources().getColor(R.color.video_primary), 14);
                mGoodLikeView.startAnimation(mVideoLikeIcon);

                mVideoItem.setLike(true);
                MtjStatsHelper.reportEvent("video_like", String.valueOf(mVideoItem.id));
            } else {
                mVideoItem.setLike(false);
            }

            updateLikeView();

            // Like taps share the same one-second debounce as view syncs; mLikeSyncTask compares
            // the final local state with the stored one.
            AppContextProvider.removeTask(mLikeSyncTask);
            AppContextProvider.postTaskDelayed(mLikeSyncTask, 1000);
        } else if (v == mVideoShare) {
            doShare(gsyVideoPlayer.getCoverImage());
            MtjStatsHelper.reportEvent("video_share", String.valueOf(mVideoItem.id));
        }
    }

    /**
     * Shows at most one toast per 3 s per holder and ignores id 0. For example, errors at 10000 ms
     * and 12000 ms show only the first; one at 13001 ms shows again.
     */
    public void showPlayError(int stringId) {
        long curTime = SystemClock.elapsedRealtime();
        if (curTime - mLastErrorShow > 3000 && stringId != 0) {
            ToastUtils.toast(mContext, stringId, Toast.LENGTH_LONG);
            mLastErrorShow = curTime;
        }
    }
}
