/*
 * Plays a rewarded video ad full-screen, then swaps to an end card that promotes the advertised
 * app, and returns RESULT_OK or RESULT_CANCELED to the caller. onCreate reads the AdInfo from
 * AdManager, fixes the orientation from the layout string, fills the top bar, bottom card and end
 * card, and creates the MediaPlayer. The player is only prepared once surfaceCreated attaches the
 * display, and onPrepared and onSeekComplete start the 200 ms tick loop that drives the countdown
 * ring through handleMessage. Pausing, either in onPause or through the exit dialog, saves the
 * position in mPlayPosition, which onPrepared seeks back to when the surface is rebuilt.
 * onCompletion shows the end card and releases the player. Clicks on either download button go
 * through clickAd, which may grant the reward through addPlayCount and close the screen, and many
 * steps also send analytics through DataReporter and GameRepoter keyed by the request type.
 */
package com.baidu.gamebox.module.ad;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldato.optimizer.base.CallbackHandler;

import com.baidu.gamebox.R;
import com.baidu.gamebox.common.base.ImageDownloader;
import com.baidu.gamebox.common.utils.LogHelper;
import com.baidu.gamebox.common.utils.ToastUtils;
import com.baidu.gamebox.common.widget.CountDownRingView;
import com.baidu.gamebox.common.widget.GBCommonDialog;
import com.baidu.gamebox.common.widget.NewLoadingView;
import com.baidu.gamebox.module.cloudgame.GameRepoter;
import com.baidu.gamebox.module.host.HostInvoker;
import com.daldato.optimizer.base.BaseActivity;
import com.daldato.optimizer.threadpool.DxOptThreadPool;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own surface, player, click and handler-message listener, so all these callbacks
 * share the fields below. The volatile flags mIsPause, mDialogShowPause and mSufaceDestroy record
 * why playback stopped, so that each resume path restarts only what it paused itself.
 */
public class ExcitationAdActivity extends BaseActivity
        implements SurfaceHolder.Callback, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        View.OnClickListener, MediaPlayer.OnSeekCompleteListener, CallbackHandler.MessageCallback {

    public static final String TAG = "ExcitationAdActivity";

    /**
     * Message code for the countdown tick. Each handled tick updates the ring and posts the next
     * one 200 ms later, so removing this code from mHandler stops the loop until something posts
     * it again.
     */
    public static final int MSG_UPDATE_PROGRESS = 1;

    /**
     * SurfaceView相关
     */
    public SurfaceView mVideoSurface;

    /**
     * 关闭按钮
     */
    public TextView mAdExciteClose;

    /**
     * 时间
     */
    public CountDownRingView mCountView;

    /**
     * 声音控制
     */
    public ImageView mAdExciteAudio;

    /**
     * 是否禁音
     */
    public volatile boolean mIsMute;

    /**
     * 广告信息
     */
    public AdInfo mAdInfo;

    /**
     * 获取屏幕方向
     */
    public int mRequestedOrientation;

    /**
     * 播放器
     */
    public MediaPlayer mMediaPlayer;

    /**
     * 视频结束
     */
    public boolean mIsPlayEnd;

    /**
     * 视频结束View
     */
    public View mEndFrame;

    /**
     * 应用下载区域
     */
    public LinearLayout mAdAppContainer;

    /**
     * 视频播放过程中的底部卡片
     */
    public View mBottomContainer;

    /**
     * 视频封面
     */
    public ImageView mVideoPoster;

    /**
     * 视频封面Mask
     */
    public View mPosterMask;

    /**
     * 应用下载
     */
    public Button mAdAppDownload;

    /**
     * 应用下载背景
     */
    public View mAdAppDownloadBg;

    /**
     * Loading
     */
    public NewLoadingView mDotLoading;

    /**
     * 对话框显示
     */
    public volatile boolean mDialogShowPause;

    /**
     * 是否暂停
     */
    public volatile boolean mIsPause;

    /**
     * SurfaceView是否销毁
     */
    public volatile boolean mSufaceDestroy;

    /**
     * Holder of mVideoSurface. initView registers this activity on it, so surfaceCreated and
     * surfaceDestroyed drive preparing and stopping the player.
     */
    public SurfaceHolder mVideoSurfaceHolder;

    /**
     * 播放进度
     */
    public int mPlayPosition;

    /**
     * 排队加速提示
     */
    public Toast mToast;

    /**
     * Set once addPlayCount has granted the reward. A second call in the same activity then does
     * not subtract adEncourageCount again, for example clickAd followed by onBackPressed after the
     * video ends.
     */
    public volatile boolean isCountAdd;

    /**
     * Created in initBottomCard, which onCreate runs before initCommonView, so the null check in
     * initCommonView normally finds it already set and both cards share one downloader.
     */
    public ImageDownloader mImageDownloader;

    /**
     * Created in initData with this activity as the CallbackHandler message callback. Besides the
     * progress ticks, it runs the delayed download-center Runnable in clickAd and the end-of-video
     * work in onCompletion.
     */
    public Handler mHandler;

    /**
     * Handles a click on either download button according to the layout. The two plain video
     * layouts open jumpUrl through the host browser and report click id 3. The two download
     * layouts report id 4 and queue the download work. Any other layout does nothing here.
     */
    private void clickAd() {
        if (AdInfo.HORIZONTAL_VIDEO.equals(mAdInfo.adCommonInfo.layout)
                || AdInfo.VERTICAL_VIDEO.equals(mAdInfo.adCommonInfo.layout)) {
            LogHelper.d(TAG, "Click Billing: " + mAdInfo.adCommonInfo.jumpUrl);
            HostInvoker.openBrowserWithScheme(getActivity(), mAdInfo.adCommonInfo.jumpUrl);
            clickReport(3);
            // When adEncourageEnd is false, the click itself earns the reward: addPlayCount
            // adjusts the stored count and the activity closes with RESULT_OK, even if the video
            // has not finished playing.
            if (!mAdInfo.adEncourageEnd) {
                addPlayCount();
                finish(Activity.RESULT_OK);
            }
        } else if (AdInfo.HORIZONTAL_VIDEO_DOWNLOAD.equals(mAdInfo.adCommonInfo.layout)
                || AdInfo.VERTICAL_VIDEO_DOWNLOAD.equals(mAdInfo.adCommonInfo.layout)) {
            // Resolving the jump URL and starting the download are queued as a UI task on
            // DxOptThreadPool instead of running inline in the click handler.
            DxOptThreadPool.getInstance().addUiTask(new Runnable() {
                @Override
                public void run() {
                    LogHelper.d(TAG, "Click Billing: " + mAdInfo.adCommonInfo.jumpUrl);
                    AdRequest.getJumpUrl(getContext(), mAdInfo.adCommonInfo.jumpUrl);
                    HostInvoker.doDownloadAdInfo(getActivity(), mAdInfo);
                }
            });
            clickReport(4);
            // After 500 ms the download center opens. Under the same adEncourageEnd rule as the
            // browser branch, the reward is then granted and the activity finishes with RESULT_OK.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    HostInvoker.openDownloadCenter(getActivity());
                    if (!mAdInfo.adEncourageEnd) {
                        addPlayCount();
                        finish(Activity.RESULT_OK);
                    }
                }
            }, 500);
        }
    }

    /**
     * Sends the eavcb event with the given click id and a second number that encodes the request
     * type: 1 for TYPE_AD_EXCITATION, 2 for queue or update, 3 for play. Any other request type
     * sends nothing. playReport and closeAdReport use the same mapping.
     */
    private void clickReport(int id) {
        AdRequest.AdRequestType type = mAdInfo.requestType;
        if (type == AdRequest.AdRequestType.TYPE_AD_EXCITATION) {
            GameRepoter.reportThreeTypeAndId(getActivity(), "eavcb",
                    mAdInfo.pkgName, id, 1,
                    mAdInfo.adChannel.ordinal(), mAdInfo.adCommonInfo.id);
        } else if (type == AdRequest.AdRequestType.TYPE_QUEUE_EXCITATION
                || type == AdRequest.AdRequestType.TYPE_UPDATE_EXCITATION) {
            GameRepoter.reportThreeTypeAndId(getActivity(), "eavcb",
                    mAdInfo.pkgName, id, 2,
                    mAdInfo.adChannel.ordinal(), mAdInfo.adCommonInfo.id);
        } else if (type == AdRequest.AdRequestType.TYPE_PLAY_EXCITATION) {
            GameRepoter.reportThreeTypeAndId(getActivity(), "eavcb",
                    mAdInfo.pkgName, id, 3,
                    mAdInfo.adChannel.ordinal(), mAdInfo.adCommonInfo.id);
        }
    }

    /**
     * Reports a close through two channels. The first is DataReporter.reportClick with the tail
     * hot area, the orientation, the video length from getVideoDuration and a fixed ext3 of "1".
     * The second is a GameRepoter eacva event with the request-type number used by clickReport.
     * da_ext1 is left out when the orientation is neither landscape nor portrait.
     */
    private void closeAdReport() {
        Map<String, String> params = new HashMap<>();
        params.put("da_area", DataReporter.ENCOURAGE_TAIL_HOT_AREA);
        if (mRequestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            params.put("da_ext1", DataReporter.SCREEN_LANDSCAPE);
        } else if (mRequestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            params.put("da_ext1", DataReporter.SCREEN_PORTRAIT);
        }
        params.put("da_ext2", String.valueOf(getVideoDuration()));
        params.put("da_ext3", "1");
        params.put("da_page", "NAVIDEO_TAIL");
        DataReporter.reportClick(getContext(), mAdInfo.adChannel, DataReporter.TYPE_CLOSE,
                params, mAdInfo.extraParam);

        AdRequest.AdRequestType type = mAdInfo.requestType;
        if (type == AdRequest.AdRequestType.TYPE_AD_EXCITATION) {
            GameRepoter.reportTwoTypeAndId(getActivity(), "eacva",
                    mAdInfo.pkgName, 1,
                    mAdInfo.adChannel.ordinal(), mAdInfo.adCommonInfo.id);
        } else if (type == AdRequest.AdRequestType.TYPE_QUEUE_EXCITATION
                || type == AdRequest.AdRequestType.TYPE_UPDATE_EXCITATION) {
            GameRepoter.reportTwoTypeAndId(getActivity(), "eacva",
                    mAdInfo.pkgName, 2,
                    mAdInfo.adChannel.ordinal(), mAdInfo.adCommonInfo.id);
        } else if (type == AdRequest.AdRequestType.TYPE_PLAY_EXCITATION) {
            GameRepoter.reportTwoTypeAndId(getActivity(), "eacva",
                    mAdInfo.pkgName, 3,
                    mAdInfo.adChannel.ordinal(), mAdInfo.adCommonInfo.id);
        }
    }

    /**
     * Returns the application context rather than the activity. Calls that need the activity
     * itself, such as the dialog, HostInvoker and GameRepoter, use getActivity() instead.
     */
    private Context getContext() {
        return getApplicationContext();
    }

    /**
     * Parses encourage.score and rounds it half-up to one decimal place, so "4.35" gives 4.4 and
     * "4.34" gives 4.3. An empty value, the literal text "null", or text that BigDecimal cannot
     * parse all fall back to 5.0. Callers check first that encourage is non-null.
     */
    private double getGameScore() {
        String score = mAdInfo.encourage.score;
        if (!TextUtils.isEmpty(score) && !"null".equals(score)) {
            try {
                BigDecimal bd = new BigDecimal(score);
                bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
                return bd.doubleValue();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 5.0D;
    }

    /**
     * Reads the ad's declared video length as an integer. handleMessage compares it with
     * currentPosition/1000, so it is treated as seconds. Returns 0 when videoInfo or the string is
     * missing or not an integer, and callers treat 0 as unknown and skip the countdown.
     */
    private int getVideoDuration() {
        if (mAdInfo.videoInfo != null) {
            String videoDuration = mAdInfo.videoInfo.videoDuration;
            if (!TextUtils.isEmpty(videoDuration)) {
                try {
                    return Integer.parseInt(videoDuration);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }

    /**
     * Fills the card shown over the video while it plays: button text by layout, icon, name,
     * description, score, comment count, and a width set by orientation. A field missing from the
     * AdInfo either hides its view or falls back to a 5.0 score and "1000" comments.
     */
    private void initBottomCard() {
        mBottomContainer = findViewById(R.id.ad_bottom_container);
        mBottomContainer.setVisibility(View.VISIBLE);

        ImageView ivIcon = (ImageView) findViewById(R.id.ad_bottom_icon);
        TextView tvTitle = (TextView) findViewById(R.id.ad_bottom_name);
        TextView tvDesc = (TextView) findViewById(R.id.ad_bottom_desc);
        TextView tvScore = (TextView) findViewById(R.id.ad_bottom_score);
        TextView tvComment = (TextView) findViewById(R.id.ad_bottom_comment);
        Button btnDownload = (Button) findViewById(R.id.ad_bottom_btn);

        btnDownload.setOnClickListener(this);
        // Starts a single one-second wobble on the button; see startBottomButtonAnim.
        startBottomButtonAnim(btnDownload);

        if (AdInfo.HORIZONTAL_VIDEO.equals(mAdInfo.adCommonInfo.layout)
                || AdInfo.VERTICAL_VIDEO.equals(mAdInfo.adCommonInfo.layout)) {
            btnDownload.setText(getString(R.string.gb_ad_view_detail));
        } else if (AdInfo.HORIZONTAL_VIDEO_DOWNLOAD.equals(mAdInfo.adCommonInfo.layout)
                || AdInfo.VERTICAL_VIDEO_DOWNLOAD.equals(mAdInfo.adCommonInfo.layout)) {
            btnDownload.setText(getString(R.string.gb_ad_download));
        }

        StarRatingBar starRatingBar = (StarRatingBar) findViewById(R.id.ad_bottom_score_bar);

        // The landscape branch sizes the card from getScreenHeight and the portrait branch from
        // getScreenWidth, each minus the margin on both sides; -1 is passed for the height.
        if (mRequestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            int width = AdViewHelper.getScreenHeight(getContext(), mRequestedOrientation)
                    - AdViewHelper.getDimen(getContext(), R.dimen.gb_ad_app_bottom_container_margin) * 2;
            AdViewHelper.setViewSize(mBottomContainer, width, -1);
        } else if (mRequestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            int width = AdViewHelper.getScreenWidth(getContext(), mRequestedOrientation)
                    - AdViewHelper.getDimen(getContext(), R.dimen.gb_ad_app_bottom_container_margin) * 2;
            AdViewHelper.setViewSize(mBottomContainer, width, -1);
        }

        if (mImageDownloader == null) {
            mImageDownloader = new ImageDownloader(getContext());
        }
        // The icon is requested at 150 by 150 with the corner radius from gb_ad_app_icon_round.
        // Without an icon URL the ImageView is hidden.
        if (mAdInfo.videoInfo != null && !TextUtils.isEmpty(mAdInfo.videoInfo.icon)) {
            ImageDownloader.ImageInfo imageInfo = new ImageDownloader.ImageInfo(AdViewHelper.getDimen(getContext(),
                    R.dimen.gb_ad_app_icon_round), 150, 150);
            mImageDownloader.download(mAdInfo.videoInfo.icon, ivIcon, imageInfo);
        } else {
            ivIcon.setVisibility(View.GONE);
        }
        tvTitle.setText(mAdInfo.adCommonInfo.name);

        if (!TextUtils.isEmpty(mAdInfo.adCommonInfo.desc)) {
            tvDesc.setText(mAdInfo.adCommonInfo.desc);
        } else {
            tvDesc.setVisibility(View.GONE);
        }

        // getGameScore is called twice, once for the text and once for the stars. When encourage
        // is missing, both use 5.0 and the comment line uses "1000".
        if (mAdInfo.encourage != null) {
            tvScore.setText(String.valueOf(getGameScore()));
            starRatingBar.setRating((float) getGameScore());
            String comment = mAdInfo.encourage.comments;
            if (!TextUtils.isEmpty(comment) && !"null".equals(comment)) {
                tvComment.setText(String.format(getString(R.string.gb_ad_excite_comment_desc),
                        mAdInfo.encourage.comments));
            } else {
                tvComment.setText(String.format(getString(R.string.gb_ad_excite_comment_desc),
                        "1000"));
            }
        } else {
            tvScore.setText("5.0");
            starRatingBar.setRating(5.0f);
            tvComment.setText(String.format(getString(R.string.gb_ad_excite_comment_desc),
                    "1000"));
        }
    }

    /**
     * Prepares the end card that onCompletion reveals. The card starts hidden, the download
     * background starts INVISIBLE for the pulse animation, and the poster is requested now so it
     * can replace the hidden video surface later. Only called for encourage layouts, through
     * initView.
     */
    private void initCommonView() {
        mEndFrame = findViewById(R.id.ad_end_frame);
        mEndFrame.setVisibility(View.GONE);

        mDotLoading = (NewLoadingView) findViewById(R.id.circle_loading);

        ImageView ivEndFrameAppIcon = (ImageView) findViewById(R.id.ad_app_icon);
        TextView tvEndFrameAppName = (TextView) findViewById(R.id.ad_app_name);
        TextView tvEndFrameAppScore = (TextView) findViewById(R.id.ad_app_score);
        StarRatingBar starRatingBar = (StarRatingBar) findViewById(R.id.ad_app_score_bar);
        TextView tvEndFrameAppDesc = (TextView) findViewById(R.id.ad_app_desc);
        LinearLayout llAppDescContainer = (LinearLayout) findViewById(R.id.ad_app_desc_container);
        TextView tvEndFrameAppCommentCount = (TextView) findViewById(R.id.ad_app_comment_count);
        mAdAppContainer = (LinearLayout) findViewById(R.id.add_app_container);
        LinearLayout llAppScoreContainer = (LinearLayout) findViewById(R.id.ad_app_score_container);
        LinearLayout llAppCommentContainer = (LinearLayout) findViewById(R.id.ad_app_comment_container);

        mAdAppDownload = (Button) findViewById(R.id.ad_app_download);
        mAdAppDownload.setOnClickListener(this);

        mAdAppDownloadBg = findViewById(R.id.ad_app_download_bg);
        mAdAppDownloadBg.setVisibility(View.INVISIBLE);

        mVideoPoster = (ImageView) findViewById(R.id.video_poster);
        mPosterMask = findViewById(R.id.poster_mask);

        // Uses AdHelper's layout checks instead of comparing the four constants directly. If
        // neither check matches, the button keeps the text from the layout file.
        if (AdHelper.isEncourageVideo(mAdInfo.adCommonInfo.layout)) {
            mAdAppDownload.setText(getString(R.string.gb_ad_view_detail));
        } else if (AdHelper.isEncourageVideoDownload(mAdInfo.adCommonInfo.layout)) {
            mAdAppDownload.setText(getString(R.string.gb_ad_download));
        }

        // The orientation picks the container width, its top and bottom padding, and the left
        // margins of the score, description and comment rows from the land or port dimension sets.
        if (mRequestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            AdViewHelper.setViewSizeRes(mAdAppContainer,
                    R.dimen.gb_ad_app_container_land_width, -1);
            mAdAppContainer.setPadding(-1,
                    AdViewHelper.getDimen(getContext(), R.dimen.gb_ad_app_container_land_top),
                    -1,
                    AdViewHelper.getDimen(getContext(), R.dimen.gb_ad_app_container_land_bottom));
            AdViewHelper.setLinearLayoutMarginRes(llAppScoreContainer,
                    R.dimen.gb_ad_app_container_land_margin, -1, -1, -1);
            AdViewHelper.setLinearLayoutMarginRes(llAppDescContainer,
                    R.dimen.gb_ad_app_container_land_margin, -1, -1, -1);
            AdViewHelper.setLinearLayoutMarginRes(llAppCommentContainer,
                    R.dimen.gb_ad_app_container_land_margin, -1, -1, -1);
        } else if (mRequestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            AdViewHelper.setViewSizeRes(mAdAppContainer,
                    R.dimen.gb_ad_app_container_port_width, -1);
            mAdAppContainer.setPadding(-1,
                    AdViewHelper.getDimen(getContext(), R.dimen.gb_ad_app_container_port_top),
                    -1,
                    AdViewHelper.getDimen(getContext(), R.dimen.gb_ad_app_container_port_bottom));
            AdViewHelper.setLinearLayoutMarginRes(llAppScoreContainer,
                    R.dimen.gb_ad_app_container_port_margin, -1, -1, -1);
            AdViewHelper.setLinearLayoutMarginRes(llAppDescContainer,
                    R.dimen.gb_ad_app_container_port_margin, -1, -1, -1);
            AdViewHelper.setLinearLayoutMarginRes(llAppCommentContainer,
                    R.dimen.gb_ad_app_container_port_margin, -1, -1, -1);
        }

        // Normally already created by initBottomCard; the check covers the case where it was not.
        if (mImageDownloader == null) {
            mImageDownloader = new ImageDownloader(getApplicationContext());
        }
        if (mAdInfo.videoInfo != null && !TextUtils.isEmpty(mAdInfo.videoInfo.icon)) {
            ImageDownloader.ImageInfo imageInfo = new ImageDownloader.ImageInfo(AdViewHelper.getDimen(getContext(),
                    R.dimen.gb_ad_app_icon_round), 150, 150);
            mImageDownloader.download(mAdInfo.videoInfo.icon, ivEndFrameAppIcon, imageInfo);
        } else {
            ivEndFrameAppIcon.setVisibility(View.GONE);
        }
        // The poster is loaded without size options and is only made visible in onCompletion.
        // Without a poster URL, mVideoPoster is never shown.
        if (mAdInfo.videoInfo != null && !TextUtils.isEmpty(mAdInfo.videoInfo.poster)) {
            mImageDownloader.download(mAdInfo.videoInfo.poster, mVideoPoster);
        }
        tvEndFrameAppName.setText(mAdInfo.adCommonInfo.name);

        if (!TextUtils.isEmpty(mAdInfo.adCommonInfo.desc)) {
            tvEndFrameAppDesc.setText(mAdInfo.adCommonInfo.desc);
        } else {
            llAppDescContainer.setVisibility(View.GONE);
        }

        if (mAdInfo.encourage != null) {
            tvEndFrameAppScore.setText(String.valueOf(getGameScore()));
            starRatingBar.setRating((float) getGameScore());
            String comment = mAdInfo.encourage.comments;
            if (!TextUtils.isEmpty(comment) && !"null".equals(comment)) {
                tvEndFrameAppCommentCount.setText(String.format(
                        getString(R.string.gb_ad_excite_comment_desc), mAdInfo.encourage.comments));
            } else {
                tvEndFrameAppCommentCount.setText(String.format(
                        getString(R.string.gb_ad_excite_comment_desc), "1000"));
            }
        } else {
            tvEndFrameAppScore.setText("5.0");
            starRatingBar.setRating(5.0f);
            tvEndFrameAppCommentCount.setText(String.format(
                    getString(R.string.gb_ad_excite_comment_desc), "1000"));
        }
    }

    /**
     * Creates the handler and, only when a video URL exists, a MediaPlayer wired to this activity
     * for completion, prepare and seek callbacks. Without a URL mMediaPlayer stays null, and the
     * player paths below check for that. surfaceCreated sets the data source again after reset, so
     * a failure here is only logged.
     */
    private void initData() {
        mHandler = new CallbackHandler(this);
        if (mAdInfo.videoInfo != null && !TextUtils.isEmpty(mAdInfo.videoInfo.videoUrl)) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setScreenOnWhilePlaying(true);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnSeekCompleteListener(this);
            try {
                mMediaPlayer.setDataSource(mAdInfo.videoInfo.videoUrl);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            LogHelper.e(TAG, "videoInfo is null!");
        }
    }

    /**
     * Maps the layout to landscape for the HORIZONTAL constants and portrait for the VERTICAL
     * ones, then locks the activity to it. Any other layout finishes with RESULT_CANCELED without
     * calling setRequestedOrientation.
     */
    private void initOrientation() {
        if (AdInfo.HORIZONTAL_VIDEO.equals(mAdInfo.adCommonInfo.layout)
                || AdInfo.HORIZONTAL_VIDEO_DOWNLOAD.equals(mAdInfo.adCommonInfo.layout)) {
            mRequestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else if (AdInfo.VERTICAL_VIDEO.equals(mAdInfo.adCommonInfo.layout)
                || AdInfo.VERTICAL_VIDEO_DOWNLOAD.equals(mAdInfo.adCommonInfo.layout)) {
            mRequestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else {
            LogHelper.d(TAG, "Orientation is unknown");
            finish(Activity.RESULT_CANCELED);
            return;
        }
        setRequestedOrientation(mRequestedOrientation);
    }

    /**
     * Hides the countdown ring until onPrepared knows the duration, and wires the close and mute
     * buttons. setAudio runs before initData creates the player, so it changes nothing here.
     * Volume and icon follow mIsMute from the first tap.
     */
    private void initTopView() {
        mCountView = (CountDownRingView) findViewById(R.id.ad_excite_time_count);
        mCountView.setVisibility(View.GONE);

        mAdExciteClose = (TextView) findViewById(R.id.ad_excite_close);
        mAdExciteClose.setOnClickListener(this);

        mAdExciteAudio = (ImageView) findViewById(R.id.ad_excite_audio);
        mAdExciteAudio.setVisibility(View.VISIBLE);
        mAdExciteAudio.setOnClickListener(this);
        setAudio();
    }

    /**
     * Registering the surface callback is what later leads to surfaceCreated preparing the player.
     * The end card is built only for encourage layouts.
     */
    private void initView() {
        mVideoSurface = (SurfaceView) findViewById(R.id.video_view);
        mVideoSurfaceHolder = mVideoSurface.getHolder();
        mVideoSurfaceHolder.addCallback(this);
        mVideoSurface.setOnClickListener(this);

        if (AdHelper.isEncourage(mAdInfo.adCommonInfo.layout)) {
            initCommonView();
        }
    }

    /**
     * Sends eavps with the given play id and the request-type number used by clickReport. The id
     * is 1 when playback starts from the beginning in onPrepared and 2 on completion.
     */
    private void playReport(int id) {
        AdRequest.AdRequestType type = mAdInfo.requestType;
        if (type == AdRequest.AdRequestType.TYPE_AD_EXCITATION) {
            GameRepoter.reportThreeTypeAndId(getActivity(), "eavps",
                    mAdInfo.pkgName, id, 1,
                    mAdInfo.adChannel.ordinal(), mAdInfo.adCommonInfo.id);
        } else if (type == AdRequest.AdRequestType.TYPE_QUEUE_EXCITATION
                || type == AdRequest.AdRequestType.TYPE_UPDATE_EXCITATION) {
            GameRepoter.reportThreeTypeAndId(getActivity(), "eavps",
                    mAdInfo.pkgName, id, 2,
                    mAdInfo.adChannel.ordinal(), mAdInfo.adCommonInfo.id);
        } else if (type == AdRequest.AdRequestType.TYPE_PLAY_EXCITATION) {
            GameRepoter.reportThreeTypeAndId(getActivity(), "eavps",
                    mAdInfo.pkgName, id, 3,
                    mAdInfo.adChannel.ordinal(), mAdInfo.adCommonInfo.id);
        }
    }

    /**
     * Stops the player if it is playing, releases it and clears the field, so later null checks
     * treat it as gone. Called from onCompletion and onDestroy; the second call finds null and
     * does nothing.
     */
    private void releasePlayer() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Saves the current position as the new resume point and reports the pause. da_ext2 is the
     * current second and da_ext4 the second playback last resumed from. For example, a previous
     * mPlayPosition of 3500 ms and a current 12800 ms give ext4 3 and ext2 12. It reads
     * mMediaPlayer directly, so callers only use it while the player exists.
     */
    private void reportFinishPlay() {
        int oldPlayPosition = mPlayPosition;
        mPlayPosition = mMediaPlayer.getCurrentPosition();
        int currentSec = mPlayPosition / 1000;
        int oldSec = oldPlayPosition / 1000;
        Map<String, String> exts = new HashMap<>();
        exts.put("da_ext2", String.valueOf(currentSec));
        exts.put("da_ext3", String.valueOf(getVideoDuration()));
        exts.put("da_ext4", String.valueOf(oldSec));
        DataReporter.reportPlay(getContext(), mAdInfo.adChannel,
                DataReporter.TYPE_FINISH_PLAY, exts, mAdInfo.extraParam);
    }

    /**
     * Reports a start from mPlayPosition, the last saved resume point, with the same second in
     * ext2 and ext4. A first start reports 0 because nothing has been saved yet.
     */
    private void reportStartPlay() {
        int currentSec = mPlayPosition / 1000;
        Map<String, String> exts = new HashMap<>();
        exts.put("da_ext1", DataReporter.AUTO_PLAY);
        exts.put("da_ext2", String.valueOf(currentSec));
        exts.put("da_ext3", String.valueOf(getVideoDuration()));
        exts.put("da_ext4", String.valueOf(currentSec));
        DataReporter.reportPlay(getContext(), mAdInfo.adChannel,
                DataReporter.TYPE_START_PLAY, exts, mAdInfo.extraParam);
    }

    /**
     * Applies mIsMute to both the volume and the icon. With no player neither changes, so the icon
     * can differ from the flag until a player exists.
     */
    private void setAudio() {
        if (mMediaPlayer != null) {
            if (mIsMute) {
                mMediaPlayer.setVolume(0, 0);
                mAdExciteAudio.setImageResource(R.mipmap.gb_ad_excite_audio_close);
            } else {
                mMediaPlayer.setVolume(1, 1);
                mAdExciteAudio.setImageResource(R.mipmap.gb_ad_excite_audio_open);
            }
        }
    }

    /**
     * Shown when the user leaves before the video ends. The message and the result of the exit
     * button depend on the request type. For TYPE_AD_EXCITATION, AdManager.adIsNeedClick with
     * adNoClickAdCount chooses between RESULT_CANCELED and RESULT_OK. No exit handler is set for
     * other request types.
     */
    private void showExitDialog() {
        final GBCommonDialog commonDialog = new GBCommonDialog(getActivity());
        commonDialog.setTitle(R.string.gb_common_dlg_title);
        commonDialog.setBackDisabled();

        AdRequest.AdRequestType type = mAdInfo.requestType;
        if (type == AdRequest.AdRequestType.TYPE_AD_EXCITATION) {
            if (AdManager.getInstance(this).adIsNeedClick(mAdInfo.adNoClickAdCount)) {
                commonDialog.setMessage(getActivity().getString(R.string.gb_encourage_dialog_msg_zero));
                commonDialog.setCancelBtn(R.string.gb_encourage_dialog_exit, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeAdReport();
                        finish(Activity.RESULT_CANCELED);
                    }
                });
            } else {
                commonDialog.setMessage(getActivity().getString(R.string.gb_encourage_dialog_msg_not_zero));
                commonDialog.setCancelBtn(R.string.gb_encourage_dialog_exit, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeAdReport();
                        finish(Activity.RESULT_OK);
                    }
                });
            }
        } else if (type == AdRequest.AdRequestType.TYPE_QUEUE_EXCITATION
                || type == AdRequest.AdRequestType.TYPE_UPDATE_EXCITATION) {
            commonDialog.setMessage(getActivity().getString(R.string.gb_encourage_dialog_msg_queue));
            commonDialog.setCancelBtn(R.string.gb_encourage_dialog_exit, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeAdReport();
                    finish(Activity.RESULT_CANCELED);
                }
            });
        } else if (type == AdRequest.AdRequestType.TYPE_PLAY_EXCITATION) {
            commonDialog.setMessage(getActivity().getString(R.string.gb_encourage_dialog_msg_card));
            commonDialog.setCancelBtn(R.string.gb_encourage_dialog_exit, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeAdReport();
                    finish(Activity.RESULT_CANCELED);
                }
            });
        }

        // Continue resumes only if this dialog paused the player, as recorded in mDialogShowPause.
        // It then restarts the tick loop and reports a new start from the saved position.
        commonDialog.setOkBtn(R.string.gb_encourage_dialog_continue, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMediaPlayer != null && mDialogShowPause) {
                    mMediaPlayer.start();
                    mDialogShowPause = false;
                    mHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 200);
                    reportStartPlay();
                }
            }
        });

        // The dialog is shown before playback is paused. If the video is playing, it is paused,
        // the resume point is saved by reportFinishPlay, and the tick loop is stopped. If it was
        // not playing, mDialogShowPause stays false and Continue leaves the player alone.
        commonDialog.show();

        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mDialogShowPause = true;
            mHandler.removeMessages(MSG_UPDATE_PROGRESS);
            reportFinishPlay();
        }
    }

    /**
     * Runs two 800 ms phases one after the other. First the button shrinks to 90% and returns.
     * When that ends, the background becomes visible, grows to 120% while fading from 0.3 to 0
     * alpha, and finishes as GONE. Each call runs the sequence once, and onCompletion calls it
     * once.
     */
    private void startAppDownloadAnim() {
        final AnimatorSet set = new AnimatorSet();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(mAdAppDownload, "scaleX", 1, 0.9f, 1);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(mAdAppDownload, "scaleY", 1, 0.9f, 1);
        set.playTogether(scaleX, scaleY);
        set.setDuration(800);

        final AnimatorSet scaleSet = new AnimatorSet();
        ObjectAnimator scaleX1 = ObjectAnimator.ofFloat(mAdAppDownloadBg, "scaleX", 1, 1.2f);
        ObjectAnimator scaleY1 = ObjectAnimator.ofFloat(mAdAppDownloadBg, "scaleY", 1, 1.2f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(mAdAppDownloadBg, "alpha", 0.3f, 0);
        scaleSet.playTogether(alpha, scaleX1, scaleY1);
        scaleSet.setDuration(800);
        scaleSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mAdAppDownloadBg.setVisibility(View.GONE);
                super.onAnimationEnd(animation);
            }
        });

        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mAdAppDownloadBg.setVisibility(View.VISIBLE);
                scaleSet.start();
                super.onAnimationEnd(animation);
            }
        });

        set.start();
    }

    /**
     * Spreads the eight rotation keyframes over one second, so each of the seven steps takes about
     * 143 ms, and the view ends back at 0 degrees.
     */
    private void startBottomButtonAnim(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view,
                "rotation", 0, 5, 0, 10, -8, 0, -5, 0);
        animator.setDuration(1000);
        animator.start();
    }

    /**
     * Applies only to TYPE_AD_EXCITATION, and at most once per activity through isCountAdd. It
     * subtracts adEncourageCount from AdManager's stored count and shows a toast with it. For
     * example, a stored 5 with adEncourageCount 2 becomes 3. The result is stored even if it goes
     * below zero.
     */
    public void addPlayCount() {
        if (mAdInfo.requestType == AdRequest.AdRequestType.TYPE_AD_EXCITATION) {
            if (!isCountAdd) {
                int count = AdManager.getInstance(getContext()).getGamePlayCount();
                count -= mAdInfo.adEncourageCount;
                AdManager.getInstance(getContext()).setGamePlayCount(count);
                ToastUtils.toast(getContext(),
                        String.format(getString(R.string.gb_ad_excit_click_ad_toast),
                                mAdInfo.adEncourageCount), Toast.LENGTH_LONG);
                isCountAdd = true;
            }
        }
    }

    /**
     * Sets the result code before finishing so the caller receives it. Every exit in this class
     * goes through this method.
     */
    public void finish(int code) {
        this.setResult(code);
        this.finish();
    }

    /**
     * While playing, each tick converts the position to seconds and moves the ring. The next tick
     * is posted only while the position is at most the duration. For example, duration 15 and
     * position 15200 ms give 15.2, so the ring is hidden and the loop ends. A tick while paused or
     * after release does nothing and posts nothing, so resuming needs a new MSG_UPDATE_PROGRESS.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_UPDATE_PROGRESS: {
                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    int duration = getVideoDuration();
                    float currentPos = mMediaPlayer.getCurrentPosition() / 1000f;
                    LogHelper.d(TAG, "Video progress update currentPos: " + currentPos + ", duration: " + duration);
                    if (currentPos <= duration) {
                        mCountView.setCurrentTime(currentPos);
                        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 200);
                    } else {
                        mCountView.setVisibility(View.GONE);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * After the video has ended, leaving counts as a completed view: the reward is granted, the
     * close is reported and the result is RESULT_OK. Before that, the exit dialog decides. The
     * close button takes the same path through onClick.
     */
    @Override
    public void onBackPressed() {
        if (mIsPlayEnd) {
            addPlayCount();
            closeAdReport();
            finish(Activity.RESULT_OK);
        } else {
            showExitDialog();
        }
    }

    /**
     * Both download buttons run clickAd first and then report a click. The reported area tells the
     * end-card (TAIL) button apart from the in-play card button. Layouts outside the four known
     * constants report nothing.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ad_excite_close) {
            onBackPressed();
        } else if (id == R.id.ad_excite_audio) {
            // Flips mute and applies it at once through setAudio.
            mIsMute = !mIsMute;
            setAudio();
        } else if (id == R.id.ad_app_download) {
            clickAd();
            if (AdInfo.HORIZONTAL_VIDEO.equals(mAdInfo.adCommonInfo.layout)
                    || AdInfo.VERTICAL_VIDEO.equals(mAdInfo.adCommonInfo.layout)) {

                Map<String, String> params = new HashMap<>();
                params.put("da_area", DataReporter.ENCOURAGE_TAIL_DETAIL_BTN);
                if (mRequestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    params.put("da_ext1", DataReporter.SCREEN_LANDSCAPE);
                } else if (mRequestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    params.put("da_ext1", DataReporter.SCREEN_PORTRAIT);
                }
                DataReporter.reportClick(getContext(), mAdInfo.adChannel,
                        DataReporter.TYPE_CLICK, params, mAdInfo.extraParam);
            } else if (AdInfo.HORIZONTAL_VIDEO_DOWNLOAD.equals(mAdInfo.adCommonInfo.layout)
                    || AdInfo.VERTICAL_VIDEO_DOWNLOAD.equals(mAdInfo.adCommonInfo.layout)) {

                Map<String, String> params = new HashMap<>();
                params.put("da_area", DataReporter.ENCOURAGE_TAIL_DOWNLOAD_BTN);
                if (mRequestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    params.put("da_ext1", DataReporter.SCREEN_LANDSCAPE);
                } else if (mRequestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    params.put("da_ext1", DataReporter.SCREEN_PORTRAIT);
                }
                DataReporter.reportClick(getContext(), mAdInfo.adChannel,
                        DataReporter.TYPE_CLICK, params, mAdInfo.extraParam);
            }
        } else if (id == R.id.ad_bottom_btn) {
            clickAd();
            if (AdInfo.HORIZONTAL_VIDEO.equals(mAdInfo.adCommonInfo.layout)
                    || AdInfo.VERTICAL_VIDEO.equals(mAdInfo.adCommonInfo.layout)) {

                Map<String, String> params = new HashMap<>();
                params.put("da_area", DataReporter.ENCOURAGE_DETAIL_BTN);
                if (mRequestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    params.put("da_ext1", DataReporter.SCREEN_LANDSCAPE);
                } else if (mRequestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    params.put("da_ext1", DataReporter.SCREEN_PORTRAIT);
                }
                DataReporter.reportClick(getContext(), mAdInfo.adChannel,
                        DataReporter.TYPE_CLICK, params, mAdInfo.extraParam);
            } else if (AdInfo.HORIZONTAL_VIDEO_DOWNLOAD.equals(mAdInfo.adCommonInfo.layout)
                    || AdInfo.VERTICAL_VIDEO_DOWNLOAD.equals(mAdInfo.adCommonInfo.layout)) {

                Map<String, String> params = new HashMap<>();
                params.put("da_area", DataReporter.ENCOURAGE_DOWNLOAD_BTN);
                if (mRequestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    params.put("da_ext1", DataReporter.SCREEN_LANDSCAPE);
                } else if (mRequestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    params.put("da_ext1", DataReporter.SCREEN_PORTRAIT);
                }
                DataReporter.reportClick(getContext(), mAdInfo.adChannel,
                        DataReporter.TYPE_CLICK, params, mAdInfo.extraParam);
            }
        }
    }

    /**
     * Switches to the end card in a Runnable posted to mHandler. It reports completion, shows the
     * end card and starts its animation, hides the play-time views, releases the player and stops
     * the tick loop. Setting mIsPlayEnd here changes onBackPressed from showing the dialog to
     * exiting at once.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        LogHelper.d(TAG, "onCompletion");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                playReport(2);
                // mPlayPosition is the last saved resume point, not the end of the video. It is 0
                // if playback never paused. The full duration is sent as the position reached.
                int curPos = mPlayPosition / 1000;
                Map<String, String> exts = new HashMap<>();
                exts.put("da_ext2", String.valueOf(getVideoDuration()));
                exts.put("da_ext3", String.valueOf(getVideoDuration()));
                exts.put("da_ext4", String.valueOf(curPos));
                DataReporter.reportPlay(getContext(), mAdInfo.adChannel,
                        DataReporter.TYPE_FINISH_PLAY, exts, mAdInfo.extraParam);
                mEndFrame.setVisibility(View.VISIBLE);
                startAppDownloadAnim();
                if (mRequestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    Map<String, String> params = new HashMap<>();
                    params.put("da_ext1", DataReporter.SCREEN_LANDSCAPE);
                    DataReporter.reportShow(getContext(), mAdInfo.adChannel,
                            DataReporter.TYPE_END_FRAME_SHOW, params, mAdInfo.extraParam);
                } else if (mRequestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    Map<String, String> params = new HashMap<>();
                    params.put("da_ext1", DataReporter.SCREEN_PORTRAIT);
                    DataReporter.reportShow(getContext(), mAdInfo.adChannel,
                            DataReporter.TYPE_END_FRAME_SHOW, params, mAdInfo.extraParam);
                }

                AdRequest.AdRequestType type = mAdInfo.requestType;
                if (type == AdRequest.AdRequestType.TYPE_AD_EXCITATION) {
                    GameRepoter.reportTwoTypeAndId(getActivity(), "eaefs",
                            mAdInfo.pkgName, 1,
                            mAdInfo.adChannel.ordinal(), mAdInfo.adCommonInfo.id);
                } else if (type == AdRequest.AdRequestType.TYPE_QUEUE_EXCITATION
                        || type == AdRequest.AdRequestType.TYPE_UPDATE_EXCITATION) {
                    GameRepoter.reportTwoTypeAndId(getActivity(), "eaefs",
                            mAdInfo.pkgName, 2,
                            mAdInfo.adChannel.ordinal(), mAdInfo.adCommonInfo.id);

                    // For queue or update requests, a toast chosen by layout is shown. It is kept
                    // in mToast so onDestroy can cancel it.
                    if (AdHelper.isEncourageVideo(mAdInfo.adCommonInfo.layout)) {
                        mToast = ToastUtils.toast(getContext(),
                                R.string.gb_queue_accelerate_detail_tips, Toast.LENGTH_LONG);
                    } else if (AdHelper.isEncourageVideoDownload(mAdInfo.adCommonInfo.layout)) {
                        mToast = ToastUtils.toast(getContext(),
                                R.string.gb_queue_accelerate_download_tips, Toast.LENGTH_LONG);
                    }
                } else if (type == AdRequest.AdRequestType.TYPE_PLAY_EXCITATION) {
                    GameRepoter.reportTwoTypeAndId(getActivity(), "eaefs",
                            mAdInfo.pkgName, 3,
                            mAdInfo.adChannel.ordinal(), mAdInfo.adCommonInfo.id);
                }

                mBottomContainer.setVisibility(View.GONE);
                mAdExciteAudio.setVisibility(View.GONE);
                mVideoSurface.setVisibility(View.GONE);
                mCountView.setVisibility(View.GONE);
                mDotLoading.setVisibility(View.GONE);
                mDotLoading.quit();

                // Only when a poster URL exists is the poster shown in place of the hidden
                // surface, with its mask removed.
                if (mAdInfo.videoInfo != null && !TextUtils.isEmpty(mAdInfo.videoInfo.poster)) {
                    mVideoPoster.setVisibility(View.VISIBLE);
                    mPosterMask.setVisibility(View.GONE);
                }

                // Set before release, so from here on onBackPressed exits directly. The released
                // player also makes later pause and surface callbacks skip playback handling.
                mIsPlayEnd = true;
                releasePlayer();

                mHandler.removeMessages(MSG_UPDATE_PROGRESS);
            }
        });
    }

    /**
     * Requires an AdInfo from AdManager and finishes at once without one. The orientation is set
     * first, then the views are built, then initData creates the player, which surfaceCreated
     * prepares later. Finally it reports the show with the orientation and, for queue or update
     * requests, shows a hint toast chosen by layout.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gb_activity_excitation_ad);

        mAdInfo = AdManager.getInstance(getContext()).getAdInfo();
        if (mAdInfo == null) {
            LogHelper.e(TAG, "mAdInfo is null");
            finish(Activity.RESULT_CANCELED);
            return;
        }
        LogHelper.e(TAG, "mAdInfo: " + mAdInfo.toString());
        initOrientation();
        initTopView();
        initBottomCard();
        initView();
        initData();

        if (AdInfo.HORIZONTAL_VIDEO_DOWNLOAD.equals(mAdInfo.adCommonInfo.layout)
                || AdInfo.HORIZONTAL_VIDEO.equals(mAdInfo.adCommonInfo.layout)) {
            Map<String, String> params = new HashMap<>();
            params.put("da_ext1", DataReporter.SCREEN_LANDSCAPE);
            DataReporter.reportShow(getContext(), mAdInfo.adChannel,
                    DataReporter.TYPE_SHOW, params, mAdInfo.extraParam);
        } else if (AdInfo.VERTICAL_VIDEO_DOWNLOAD.equals(mAdInfo.adCommonInfo.layout)
                || AdInfo.VERTICAL_VIDEO.equals(mAdInfo.adCommonInfo.layout)) {
            Map<String, String> params = new HashMap<>();
            params.put("da_ext1", DataReporter.SCREEN_PORTRAIT);
            DataReporter.reportShow(getContext(), mAdInfo.adChannel,
                    DataReporter.TYPE_SHOW, params, mAdInfo.extraParam);
        }

        AdRequest.AdRequestType type = mAdInfo.requestType;
        if (type == AdRequest.AdRequestType.TYPE_QUEUE_EXCITATION
                || type == AdRequest.AdRequestType.TYPE_UPDATE_EXCITATION) {
            if (AdHelper.isEncourageVideo(mAdInfo.adCommonInfo.layout)) {
                ToastUtils.toast(getContext(), R.string.gb_queue_accelerate_enter_detail, Toast.LENGTH_LONG);
            } else if (AdHelper.isEncourageVideoDownload(mAdInfo.adCommonInfo.layout)) {
                ToastUtils.toast(getContext(), R.string.gb_queue_accelerate_enter_download, Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * For TYPE_AD_EXCITATION while AdManager reports a running game, the stored count goes up by
     * one for each destroyed activity but never above adNoClickAdCount. For example, count 2 with
     * limit 3 gives 3, and count 3 stays 3. Then the player is released and any queue toast is
     * cancelled.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAdInfo != null && mAdInfo.requestType == AdRequest.AdRequestType.TYPE_AD_EXCITATION
                && AdManager.getInstance(getContext()).isGameRunning()) {
            int count = AdManager.getInstance(getContext()).getGamePlayCount();
            if (count < mAdInfo.adNoClickAdCount) {
                count++;
                AdManager.getInstance(getContext()).setGamePlayCount(count);
            }
        }
        releasePlayer();
        if (mToast != null) {
            mToast.cancel();
        }
    }

    /**
     * Pauses only a playing player, and only once through mIsPause. It saves the resume point with
     * reportFinishPlay and stops the ticks. mIsPause tells onResume and surfaceDestroyed that this
     * pause came from the lifecycle rather than the dialog.
     */
    @Override
    public void onPause() {
        super.onPause();

        LogHelper.d(TAG, "onPause");
        if (mMediaPlayer != null && mMediaPlayer.isPlaying() && !mIsPause) {
            mMediaPlayer.pause();
            mIsPause = true;
            reportFinishPlay();
            mHandler.removeMessages(MSG_UPDATE_PROGRESS);
        }
    }

    /**
     * Starts playback, sets the ring length when the duration is known, and pauses again at once
     * if the exit dialog holds the pause. A saved position means the surface was rebuilt: the
     * player seeks there and lets onSeekComplete finish. Otherwise the loader is hidden now and,
     * unless the dialog is open, the start is reported with play id 1.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        LogHelper.d(TAG, "mMediaPlayer onPrepared: " + mPlayPosition);
        mMediaPlayer.start();

        int duration = getVideoDuration();
        if (duration > 0) {
            mCountView.setCount(duration);
        }

        if (mDialogShowPause && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }

        if (mPlayPosition > 0) {
            //从上次的播放位置继续，加载框在onSeekComplete中隐藏
            mMediaPlayer.seekTo(mPlayPosition);
        } else {
            mDotLoading.setVisibility(View.GONE);
            if (duration > 0) {
                mCountView.setVisibility(View.VISIBLE);
                mHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 200);
            }

            if (!mDialogShowPause) {
                playReport(1);
                reportStartPlay();
            }
        }
    }

    /**
     * Undoes a pause made in onPause. If the surface survived, playback resumes here, and with a
     * saved position the tick loop and start report restart. If the surface was destroyed, only
     * the flag is cleared, and surfaceCreated re-prepares the player so that onPrepared seeks to
     * mPlayPosition.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogHelper.d(TAG, "onResume");
        if (mMediaPlayer != null && mIsPause) {
            if (!mSufaceDestroy) {
                mMediaPlayer.start();
            }
            mIsPause = false;
            if (!mSufaceDestroy && mPlayPosition > 0) {
                mHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 200);
                reportStartPlay();
            }
        }
    }

    /**
     * Completes a resume after seeking: it hides the loader and shows the ring. Unless the dialog
     * holds the pause, it also restarts the ticks and reports the start. With mPlayPosition 0 it
     * only hides the loader.
     */
    @Override
    public void onSeekComplete(MediaPlayer mp) {
        mDotLoading.setVisibility(View.GONE);
        if (mPlayPosition > 0) {
            LogHelper.d(TAG, "onSeekComplete mPlayPosition: " + mPlayPosition);
            mCountView.setVisibility(View.VISIBLE);
            if (!mDialogShowPause) {
                mHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 200);
                reportStartPlay();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * Runs when the surface first appears and whenever it comes back. reset returns the player to
     * the idle state, the only state where setDataSource is allowed, since the player may already
     * hold a source from initData or have been stopped in surfaceDestroyed. videoInfo is non-null
     * here because the player only exists when initData found a URL. If setDataSource fails,
     * nothing is prepared.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        LogHelper.d(TAG, "surfaceCreated");
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            try {
                mMediaPlayer.setDataSource(mAdInfo.videoInfo.videoUrl);
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
                return;
            }
            mMediaPlayer.setDisplay(holder);
            mMediaPlayer.prepareAsync();
            mDotLoading.setVisibility(View.VISIBLE);
            mSufaceDestroy = false;
        }
    }

    /**
     * Stops the player if it is playing or was paused by onPause, because it can no longer render.
     * The flag makes onResume leave restarting to surfaceCreated. Pending ticks are removed in
     * every case.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogHelper.d(TAG, "surfaceDestroyed");
        if (mMediaPlayer != null && (mMediaPlayer.isPlaying() || mIsPause)) {
            mMediaPlayer.stop();
            mCountView.setText("");
            mCountView.setVisibility(View.GONE);
            mSufaceDestroy = true;
        }
        mHandler.removeMessages(MSG_UPDATE_PROGRESS);
    }
}
