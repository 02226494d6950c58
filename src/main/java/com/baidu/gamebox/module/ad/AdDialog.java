/*
 * Builds a full-screen ad dialog over an Activity from the AdInfo that AdManager currently holds,
 * sized and bordered for landscape or portrait, and turns taps into closing, browser jumps,
 * downloads or the encouragement flow while sending statistics. The constructor must run in this
 * order: store the orientation, load mAdInfo and the no-click threshold, then build the window,
 * the containers, the border, the header views and finally the layout-specific ViewStub content.
 * Video layouts drive a MediaPlayer from SurfaceHolder callbacks: a created surface prepares the
 * player, a destroyed surface saves the position in mPlayPosition, and the next creation resumes
 * by seeking to it. mHandler carries the timed messages that handleMessage turns into countdown
 * text and progress-bar updates. dismiss feeds the outcome back into AdManager's play count and
 * releases the player.
 */
package com.baidu.gamebox.module.ad;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.daldato.optimizer.base.CallbackHandler;

import com.baidu.gamebox.R;
import com.baidu.gamebox.api.GameBoxManager;
import com.baidu.gamebox.api.handler.GameExperienceHandler;
import com.baidu.gamebox.common.base.ImageDownloader;
import com.baidu.gamebox.common.utils.LogHelper;
import com.baidu.gamebox.common.utils.ToastUtils;
import com.baidu.gamebox.module.cloudgame.GameRepoter;
import com.baidu.gamebox.module.cloudgame.model.AppSettingInfo;
import com.baidu.gamebox.module.host.HostInvoker;
import com.daldato.optimizer.threadpool.DxOptThreadPool;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the MessageCallback for mHandler and as the click listener for every clickable view
 * registered by the init methods, with onClick dispatching on the view id.
 */
public class AdDialog extends Dialog implements CallbackHandler.MessageCallback, View.OnClickListener {

    public static final String TAG = "AdDialog";
    public static final boolean DEBUG = false;
    /**
     * Message for the per-second countdown in handleMessage; each delivery shows the current count
     * and schedules the next one after 1000 ms.
     */
    public static final int MSG_TIME_COUNTING = 0;
    /**
     * Message for the video progress bar; it reschedules itself every 500 ms while the video
     * plays.
     */
    public static final int MSG_UPDATE_PROGRESS = 1;
    /**
     * Starting value for the countdown, reset in initCommonView: starting at 5, the texts read 5,
     * 4, 3, 2, 1, and a sixth message ends the countdown.
     */
    public static final int MAX_TIME_COUNT = 5;

    /**
     * Built in initView before any other view setup; it also runs the delayed runnables that hide
     * the video overlay and that dismiss after download clicks.
     */
    public Handler mHandler;
    public Activity mActivity;
    public ImageDownloader mImageDownloader;
    /**
     * Remaining countdown seconds, decremented by handleMessage until zero.
     */
    public int mTimeCount;
    /**
     * mCounting shows the text built by AdViewHelper.getCountText; mTimeing is the landscape
     * target for countdown text.
     */
    public TextView mTimeing, mCounting;
    /**
     * Portrait target for countdown text; only initCommonView looks it up, so it stays null for
     * excitation ads.
     */
    public TextView mAdTiming;
    /**
     * Loaded once from AdManager in getGamePlayCount; every layout choice, click branch and report
     * reads from it.
     */
    public AdInfo mAdInfo;
    public LinearLayout mAdClose;
    /**
     * Only SCREEN_ORIENTATION_LANDSCAPE is tested for layout, so any other value takes the
     * portrait branches; onCompletion alone checks PORTRAIT explicitly.
     */
    public int mRequestedOrientation;
    /**
     * Assigned in initSubContainer and re-margined by each layout method, so initSubContainer must
     * run before initSubView.
     */
    public LinearLayout mAdSeContainer;
    public AdDialog.AdDialogCloseListener mCloseListener;
    /**
     * Non-null only for video layouts, from initBigVideoView until releasePlay sets it to null;
     * the listeners and handleMessage check for null because of this.
     */
    public MediaPlayer mMediaPlayer;
    /**
     * Set by the add-count button before it dismisses, so dismiss skips subPlayCount for
     * excitation ads; volatile so the value written is seen by any thread reading it.
     */
    public volatile boolean mIsAddCount;
    /**
     * Threshold copied from adNoClickAdCount and passed to every AdManager check that decides
     * whether the ad can close or whether counts change.
     */
    public int mNoClickCount;
    /**
     * Primary progress is playback percent from handleMessage; secondary progress is buffering
     * percent from the buffering listener.
     */
    public ProgressBar mVideoProgress;
    /**
     * Usable width of the main container computed in initMainView; initThreePicView divides it
     * among three images, so initMainView must run first.
     */
    public int mMainLayoutWidth;
    public AppSettingInfo mAppSettingInfo;
    /**
     * Playback position in milliseconds saved when the surface is destroyed during playback; zero
     * means the next prepare is a first play rather than a resume.
     */
    public int mPlayPosition;
    public TextView mTitle;
    public TextView mAdName;

    /**
     * Notified when the close button is pressed but the dialog decides not to dismiss itself,
     * leaving the host to react.
     */
    public interface AdDialogCloseListener {
        public void clickClose();
    }

    /**
     * setContentView must come before initView because every init step uses findViewById, and the
     * ad info must be loaded before initView because layout branches read mAdInfo.
     */
    public AdDialog(@NonNull Activity activity,
                    int requestedOrientation, AppSettingInfo appSettingInfo) {
        super(activity, R.style.gb_AdDialogNoAnim);
        setContentView(R.layout.gb_activity_ad);
        mActivity = activity;
        mAppSettingInfo = appSettingInfo;
        initScreenOrientation(requestedOrientation);
        getGamePlayCount();
        initView();
    }

    /**
     * Read only on close clicks, so it can be set any time after construction.
     */
    public void setCloseListener(AdDialog.AdDialogCloseListener closeListener) {
        mCloseListener = closeListener;
    }

    /**
     * Only stores the value; calling it after construction does not re-layout views already sized
     * by the constructor.
     */
    public void initScreenOrientation(int requestedOrientation) {
        mRequestedOrientation = requestedOrientation;
    }

    /**
     * Takes the current AdInfo from the AdManager singleton and copies its no-click threshold;
     * nothing here changes the play count.
     */
    private void getGamePlayCount() {
        mAdInfo = AdManager.getInstance(mActivity).getAdInfo();
        mNoClickCount = mAdInfo.adNoClickAdCount;
    }

    /**
     * Order matters: the handler and downloader exist before any view uses them, initMainView
     * fills mMainLayoutWidth and initSubContainer fills mAdSeContainer before initSubView reads
     * them.
     */
    private void initView() {
        mHandler = new CallbackHandler(this);
        mImageDownloader = new ImageDownloader(mActivity);
        initScreen();
        initMainView();
        initMainBorder();
        initSubContainer();
        initSubContainerView();
        initSubView();
    }

    /**
     * getAttributes returns the window's own params, so setting both dimensions to MATCH_PARENT
     * and handing them to onWindowAttributesChanged makes the dialog span the whole screen.
     */
    private void initScreen() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        onWindowAttributesChanged(params);
    }

    /**
     * Landscape lays the container out horizontally with a computed width, and mMainLayoutWidth is
     * that width minus two land margins, e.g. 800 - 2 * 20 = 760; portrait stacks vertically and
     * uses the full padded width.
     */
    private void initMainView() {
        LinearLayout container = (LinearLayout)findViewById(R.id.ad_container);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)container.getLayoutParams();
        if (mRequestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            //横屏
            if (mAdInfo.requestType == AdRequest.AdRequestType.TYPE_AD_EXCITATION) {
                // Excitation ads in landscape take the screen height, as reported by AdViewHelper
                // for this orientation, as the container width; other ad types use a fixed
                // dimension.
                params.width = AdViewHelper.getScreenHeight(mActivity, mRequestedOrientation);
            } else {
                params.width = AdViewHelper.getDimen(mActivity, R.dimen.gb_ad_land_width);
            }
            if (mAdInfo.requestType == AdRequest.AdRequestType.TYPE_AD_COMMON) {
                // Only the big-picture-download and horizontal-video-download layouts get an
                // explicit height, e.g. a screen height of 1080 with a margin of 30 gives 1080 -
                // 60 = 1020.
                if (AdInfo.BIG_PIC_DOWNLOAD.equals(mAdInfo.adCommonInfo.layout)
                        || AdInfo.HORIZONTAL_VIDEO_DOWNLOAD.equals
                        (mAdInfo.adCommonInfo.layout)) {
                    params.height = AdViewHelper.getScreenHeight(
                            mActivity, mRequestedOrientation)
                            - AdViewHelper.getDimen(mActivity,
                            R.dimen.gb_ad_land_main_margin_width) * 2;
                }
            }
            container.setOrientation(LinearLayout.HORIZONTAL);

            mMainLayoutWidth = params.width - AdViewHelper.getDimen(mActivity,
                    R.dimen.gb_ad_land_margin_width) * 2;
        } else {
            // Portrait width is the screen width minus padding on both sides, e.g. 1080 - 2 * 40 =
            // 1000, and that whole width becomes mMainLayoutWidth.
            int padding = AdViewHelper.getDimen(mActivity, R.dimen.gb_ad_port_margin_w);
            params.width = AdViewHelper.getScreenWidth(mActivity, mRequestedOrientation)
                            - padding * 2;
            container.setOrientation(LinearLayout.VERTICAL);
            mMainLayoutWidth = params.width;
        }
        container.setLayoutParams(params);
    }

    /**
     * Gives the sub container weight 1 along the main container's axis, zero width in the
     * horizontal landscape layout and zero height in the vertical portrait layout, so it fills the
     * space left over by its siblings.
     */
    private void initSubContainer() {
        LinearLayout subContainer = (LinearLayout)findViewById(R.id.ad_sub_container);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)subContainer.getLayoutParams();
        mAdSeContainer = (LinearLayout)findViewById(R.id.ad_se_container);
        if (mRequestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            AdViewHelper.setLinearLayoutMarginRes(subContainer, R.dimen.
                    gb_ad_land_sub_container_margin_top, R.dimen.
                    gb_ad_land_sub_container_margin_bottom, -1, -1);
            AdViewHelper.setLinearLayoutMarginRes(mAdSeContainer, -1,
                    R.dimen.gb_ad_land_se_container_margin_bottom, -1, -1);
            params.width = 0;
            params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            params.weight = 1;
            subContainer.setLayoutParams(params);
        } else {
            AdViewHelper.setLinearLayoutMarginRes(subContainer, R.dimen.
                    gb_ad_land_sub_container_margin_top, R.dimen.
                    gb_ad_port_sub_container_margin_bottom, -1, -1);
            AdViewHelper.setLinearLayoutMarginRes(mAdSeContainer, -1,
                    R.dimen.gb_ad_port_se_container_margin_bottom, -1, -1);
            params.width = LinearLayout.LayoutParams.MATCH_PARENT;
            params.height = 0;
            params.weight = 1;
            subContainer.setLayoutParams(params);
        }
    }

    /**
     * In landscape the two side images are vertical strips of border width at full height; in
     * portrait the same two views become horizontal strips of border width at full width, with
     * portrait corner images and margins on the other edges.
     */
    private void initMainBorder() {
        ImageView left = (ImageView)findViewById(R.id.land_bg_left);
        ImageView right = (ImageView)findViewById(R.id.land_bg_right);
        ImageView leftTop = (ImageView)findViewById(R.id.land_bg_left_top);
        ImageView leftBottom = (ImageView)findViewById(R.id.land_bg_left_bottom);
        ImageView rightTop = (ImageView)findViewById(R.id.land_bg_right_top);
        ImageView rightBottom = (ImageView)findViewById(R.id.land_bg_right_bottom);
        LinearLayout.LayoutParams leftParams = (LinearLayout.LayoutParams)left.getLayoutParams();
        LinearLayout.LayoutParams rightParams = (LinearLayout.LayoutParams)right.getLayoutParams();
        if (mRequestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            left.setImageResource(R.mipmap.gb_ad_land_bg_middle);
            right.setImageResource(R.mipmap.gb_ad_land_bg_middle);
            leftParams.width = AdViewHelper.getDimen(mActivity, R.dimen.gb_ad_border_width);
            leftParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            left.setLayoutParams(leftParams);
            rightParams.width = AdViewHelper.getDimen(mActivity, R.dimen.gb_ad_border_width);
            rightParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            right.setLayoutParams(rightParams);
            leftTop.setImageResource(R.mipmap.gb_ad_land_bg_top);
            leftBottom.setImageResource(R.mipmap.gb_ad_land_bg_bottom);
            rightTop.setImageResource(R.mipmap.gb_ad_land_bg_top);
            rightBottom.setImageResource(R.mipmap.gb_ad_land_bg_bottom);
            AdViewHelper.setRelativeLayoutMarginRes(leftTop, R.dimen.gb_ad_border_margin, -1, -1, -1);
            AdViewHelper.setRelativeLayoutMarginRes(leftBottom, -1, R.dimen.gb_ad_border_margin, -1, -1);
            AdViewHelper.setRelativeLayoutMarginRes(rightTop, R.dimen.gb_ad_border_margin, -1, -1, -1);
            AdViewHelper.setRelativeLayoutMarginRes(rightBottom, -1, R.dimen.gb_ad_border_margin, -1, -1);
        } else {
            left.setImageResource(R.mipmap.gb_ad_port_bg_middle);
            right.setImageResource(R.mipmap.gb_ad_port_bg_middle);
            leftParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            leftParams.height = AdViewHelper.getDimen(mActivity, R.dimen.gb_ad_border_width);
            left.setLayoutParams(leftParams);
            rightParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            rightParams.height = AdViewHelper.getDimen(mActivity, R.dimen.gb_ad_border_width);
            right.setLayoutParams(rightParams);
            leftTop.setImageResource(R.mipmap.gb_ad_port_bg_top);
            leftBottom.setImageResource(R.mipmap.gb_ad_port_bg_top);
            rightTop.setImageResource(R.mipmap.gb_ad_port_bg_bottom);
            rightBottom.setImageResource(R.mipmap.gb_ad_port_bg_bottom);
            AdViewHelper.setRelativeLayoutMarginRes(leftTop, -1, -1, R.dimen.gb_ad_border_margin, -1);
            AdViewHelper.setRelativeLayoutMarginRes(leftBottom, -1, -1, R.dimen.gb_ad_border_margin, -1);
            AdViewHelper.setRelativeLayoutMarginRes(rightTop, -1, -1, -1, R.dimen.gb_ad_border_margin);
            AdViewHelper.setRelativeLayoutMarginRes(rightBottom, -1, -1, -1, R.dimen.gb_ad_border_margin);
        }
    }

    /**
     * The close button starts hidden, is sized as a square from one dimension, and is wired to
     * onClick; the counting text depends on the request type, mNoClickCount and the app settings.
     */
    private void initSubContainerView() {
        mAdClose = (LinearLayout)findViewById(R.id.ad_close);
        mAdClose.setOnClickListener(this);
        mAdClose.setVisibility(View.GONE);
        mCounting = (TextView)findViewById(R.id.top_counting);
        mTimeing = (TextView)findViewById(R.id.top_timing);
        SpannableString ss = AdViewHelper.getCountText(mActivity,
                                 mAdInfo.requestType, mNoClickCount, mAppSettingInfo);
        mCounting.setText(ss);
        // Every branch hides the timing text; only the close-button size differs between
        // orientations.
        if (mRequestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            if (mAdInfo.requestType == AdRequest.AdRequestType.TYPE_AD_EXCITATION) {
                mTimeing.setVisibility(View.GONE);
            } else {
                mTimeing.setVisibility(View.GONE);
            }
            AdViewHelper.setViewSizeRes(mAdClose,
                    R.dimen.gb_ad_land_se_container_height,
                    R.dimen.gb_ad_land_se_container_height);
        } else {
            mTimeing.setVisibility(View.GONE);
            AdViewHelper.setViewSizeRes(mAdClose,
                    R.dimen.gb_ad_port_se_container_height,
                    R.dimen.gb_ad_port_se_container_height);
        }
    }

    /**
     * For common ads the layout checks run in a fixed order, big picture, three pictures, one
     * picture, video, and the first match wins; initCommonView runs for every common ad even if no
     * layout matched, and request types other than common and excitation get no extra content.
     */
    private void initSubView() {
        if (mAdInfo.requestType == AdRequest.AdRequestType.TYPE_AD_COMMON) {
            if (AdHelper.isBigPic(mAdInfo.adCommonInfo.layout)) {
                initBigPicView();
            } else if (AdHelper.isThreePic(mAdInfo.adCommonInfo.layout)) {
                initThreePicView();
            } else if (AdHelper.isOnePic(mAdInfo.adCommonInfo.layout)) {
                initOnePicView();
            } else if (AdHelper.isVideo(mAdInfo.adCommonInfo.layout)) {
                initBigVideoView();
            }
            initCommonView();
        } else if (mAdInfo.requestType == AdRequest.AdRequestType.TYPE_AD_EXCITATION) {
            initExcitationView();
        }
    }

    /**
     * Inflating the stub first is required, because ad_name, ad_content, ad_img and the download
     * views only exist after inflation; only the first picture URL is used.
     */
    private void initBigPicView() {
        ViewStub viewStub = (ViewStub) findViewById(R.id.land_big_pic_layout);
        viewStub.inflate();
        TextView mAdTitle = (TextView) findViewById(R.id.ad_name);
        mAdTitle.setText(mActivity.getString(R.string.gb_ad_flag, mAdInfo.adCommonInfo.name));
        final RelativeLayout adContent = (RelativeLayout) findViewById(R.id.ad_content);
        ImageView adImage = (ImageView) findViewById(R.id.ad_img);
        List<String> list = mAdInfo.picUrlList;

        if (list != null && list.size() > 0) {
            mImageDownloader.download(list.get(0), adImage);
        }

        TextView adTitle = (TextView) findViewById(R.id.ad_title);
        adTitle.setText(mAdInfo.adCommonInfo.title);
        adContent.setOnClickListener(this);
        // The width is zero until layout, so resizing is posted to run after layout, where the
        // height becomes width / 16 * 9 with integer division, e.g. 1000 / 16 = 62, times 9 = 558.
        adContent.post(new Runnable() {
            @Override
            public void run() {
                AdViewHelper.setViewSize(adContent, adContent.getWidth(),
                        (adContent.getWidth() / 16) * 9);
            }
        });

        View downloadPanel = findViewById(R.id.download_panel);
        if (mRequestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            AdViewHelper.setLinearLayoutMarginRes(mAdSeContainer, -1, -1,
                    R.dimen.gb_ad_land_big_margin_left, R.dimen.gb_ad_land_big_margin_right);
            AdViewHelper.setPading(adContent, R.dimen.gb_ad_land_big_margin_left,
                    R.dimen.gb_ad_land_big_margin_top, R.dimen.gb_ad_land_big_margin_right,
                    R.dimen.gb_ad_land_big_margin_bottom);
            // The plain big-picture layout hides the download panel; any other layout routed here
            // shows the description and wires ad_download to onClick.
            if (AdInfo.BIG_PIC.equals(mAdInfo.adCommonInfo.layout)) {
                downloadPanel.setVisibility(View.GONE);
            } else {
                downloadPanel.setVisibility(View.VISIBLE);
                TextView desc = (TextView) findViewById(R.id.ad_desc);
                desc.setText(mAdInfo.adCommonInfo.desc);
                findViewById(R.id.ad_download).setOnClickListener(this);
                AdViewHelper.setLinearLayoutMarginRes(downloadPanel,
                        R.dimen.gb_ad_port_big_download_margin_top, 0,
                        R.dimen.gb_ad_land_big_margin_left, R.dimen.gb_ad_land_big_margin_right);
            }
        } else {
            AdViewHelper.setLinearLayoutMarginRes(mAdSeContainer, -1, -1,
                    R.dimen.gb_ad_port_big_margin_left, R.dimen.gb_ad_port_big_margin_right);
            AdViewHelper.setPading(adContent, R.dimen.gb_ad_port_big_margin_left,
                    R.dimen.gb_ad_port_big_margin_top, R.dimen.gb_ad_port_big_margin_right,
                    R.dimen.gb_ad_port_big_margin_bottom);
            if (AdInfo.BIG_PIC.equals(mAdInfo.adCommonInfo.layout)) {
                downloadPanel.setVisibility(View.GONE);
            } else {
                downloadPanel.setVisibility(View.VISIBLE);
                findViewById(R.id.ad_download).setOnClickListener(this);
                TextView desc = (TextView) findViewById(R.id.ad_desc);
                desc.setText(mAdInfo.adCommonInfo.desc);
                AdViewHelper.setLinearLayoutMarginRes(downloadPanel,
                        R.dimen.gb_ad_port_big_download_margin_top, 0,
                        R.dimen.gb_ad_port_big_margin_left, R.dimen.gb_ad_port_big_margin_right);
            }
        }
    }

    /**
     * Shows a poster, or a fallback colour when there is none, over the SurfaceView, builds an end
     * frame for completion, and connects MediaPlayer callbacks so playback starts once the surface
     * exists.
     */
    private void initBigVideoView() {
        ViewStub viewStub = (ViewStub) findViewById(R.id.land_big_video_layout);
        viewStub.inflate();
        TextView mAdTitle = (TextView) findViewById(R.id.ad_name);
        mAdTitle.setText(mActivity.getString(R.string.gb_ad_flag, mAdInfo.adCommonInfo.name));
        final RelativeLayout adContent = (RelativeLayout) findViewById(R.id.ad_content);
        final ImageView adImage = (ImageView) findViewById(R.id.ad_img);
        if (mAdInfo.videoInfo != null && !TextUtils.isEmpty(mAdInfo.videoInfo.poster)) {
            mImageDownloader.download(mAdInfo.videoInfo.poster, adImage);
        } else {
            adImage.setBackgroundColor(
                    mActivity.getResources().getColor(R.color.gb_default_ad_video_bg));
        }
        final TextView adTitle = (TextView) findViewById(R.id.ad_title);
        adTitle.setText(mAdInfo.adCommonInfo.title);
        final ImageView videoPlay = (ImageView) findViewById(R.id.ad_video_play);
        final LinearLayout adVideoEnd = (LinearLayout) findViewById(R.id.ad_end_frame);
        final ImageView appIcon = (ImageView) findViewById(R.id.ad_app_icon);
        final TextView appName = (TextView) findViewById(R.id.ad_app_name);
        // The end frame's icon and app name appear only when the video info carries an icon URL;
        // otherwise both are hidden.
        if (mAdInfo.videoInfo != null && !TextUtils.isEmpty(mAdInfo.videoInfo.icon)) {
            mImageDownloader.download(mAdInfo.videoInfo.icon, appIcon);
            appName.setText(mAdInfo.adCommonInfo.name);
        } else {
            appIcon.setVisibility(View.GONE);
            appName.setVisibility(View.GONE);
        }
        final Button appDownload = (Button) findViewById(R.id.ad_app_download);
        appDownload.setOnClickListener(this);
        final View titleMask = findViewById(R.id.ad_title_mask);
        final View nameMask = findViewById(R.id.ad_name_mask);
        final TextView adDuration = (TextView) findViewById(R.id.ad_duration);
        adContent.setOnClickListener(this);
        adContent.post(new Runnable() {
            @Override
            public void run() {
                AdViewHelper.setViewSize(adContent, adContent.getWidth(),
                        (adContent.getWidth() / 16) * 9);
            }
        });

        View downloadPanel = findViewById(R.id.download_panel);
        if (mRequestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            AdViewHelper.setLinearLayoutMarginRes(mAdSeContainer, -1, -1,
                    R.dimen.gb_ad_land_big_margin_left, R.dimen.gb_ad_land_big_margin_right);
            AdViewHelper.setPading(adContent, R.dimen.gb_ad_land_big_margin_left,
                    R.dimen.gb_ad_land_big_margin_top, R.dimen.gb_ad_land_big_margin_right,
                    R.dimen.gb_ad_land_big_margin_bottom);
            // In landscape the plain horizontal video hides the download panel and labels the
            // button as a detail link; other video layouts show the description and label it as a
            // download.
            if (AdInfo.HORIZONTAL_VIDEO.equals(mAdInfo.adCommonInfo.layout)) {
                downloadPanel.setVisibility(View.GONE);
                appDownload.setText(mActivity.getString(R.string.gb_ad_view_detail));
            } else {
                downloadPanel.setVisibility(View.VISIBLE);
                TextView desc = (TextView) findViewById(R.id.ad_desc);
                desc.setText(mAdInfo.adCommonInfo.desc);
                findViewById(R.id.ad_download).setOnClickListener(this);
                appDownload.setText(mActivity.getString(R.string.gb_ad_download));
                AdViewHelper.setLinearLayoutMarginRes(downloadPanel,
                        R.dimen.gb_ad_port_big_download_margin_top, 0,
                        R.dimen.gb_ad_land_big_margin_left, R.dimen.gb_ad_land_big_margin_right);
            }
        } else {
            AdViewHelper.setLinearLayoutMarginRes(mAdSeContainer, -1, -1,
                    R.dimen.gb_ad_port_big_margin_left, R.dimen.gb_ad_port_big_margin_right);
            AdViewHelper.setPading(adContent, R.dimen.gb_ad_port_big_margin_left,
                    R.dimen.gb_ad_port_big_margin_top, R.dimen.gb_ad_port_big_margin_right,
                    R.dimen.gb_ad_port_big_margin_bottom);
            // In portrait the plain horizontal video keeps the panel visible but blanks the
            // description and removes the download button, so the panel still takes up space; both
            // portrait cases then get the same panel margins.
            if (AdInfo.HORIZONTAL_VIDEO.equals(mAdInfo.adCommonInfo.layout)) {
                downloadPanel.setVisibility(View.VISIBLE);
                findViewById(R.id.ad_desc).setVisibility(View.INVISIBLE);
                findViewById(R.id.ad_download).setVisibility(View.GONE);
                appDownload.setText(mActivity.getString(R.string.gb_ad_view_detail));
            } else {
                downloadPanel.setVisibility(View.VISIBLE);
                findViewById(R.id.ad_download).setOnClickListener(this);
                TextView desc = (TextView) findViewById(R.id.ad_desc);
                desc.setText(mAdInfo.adCommonInfo.desc);
                appDownload.setText(mActivity.getString(R.string.gb_ad_download));
            }

            AdViewHelper.setLinearLayoutMarginRes(downloadPanel,
                    R.dimen.gb_ad_port_big_download_margin_top, 0,
                    R.dimen.gb_ad_port_big_margin_left, R.dimen.gb_ad_port_big_margin_right);
        }

        final SurfaceView surfaceView = (SurfaceView) findViewById(R.id.ad_video);
        final SurfaceHolder surfaceHolder = surfaceView.getHolder();
        mVideoProgress = (ProgressBar) findViewById(R.id.ad_video_progress);
        // Formats seconds as zero-padded minutes and seconds, e.g. 125 gives minute 2 and seconds
        // 5, shown as "02" and "05"; with 0 the duration text is left unset.
        int totalSeconds = getVideoDuration();
        if (totalSeconds > 0) {
            int minute = totalSeconds / 60;
            int seconds = totalSeconds % 60;
            String minuteStr = minute < 10 ? "0" + minute : String.valueOf(minute);
            String secondStr = seconds < 10 ? "0" + seconds : String.valueOf(seconds);
            adDuration.setText(String.format(mActivity.getString(R.string.gb_ad_video_duration),
                    minuteStr, secondStr));
        }
        // The player is created now, but it gets its data source only in surfaceCreated, after
        // which prepareAsync leads to onPrepared.
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setScreenOnWhilePlaying(true);
        // Playback starts as soon as preparation finishes; on a resume the saved position is
        // applied by seekTo, and hiding the overlay and reporting are left to onSeekComplete.
        final MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mMediaPlayer.start();
                if (mPlayPosition > 0) {
                    mMediaPlayer.seekTo(mPlayPosition);
                } else {
                    //播放一次统计加一
                    GameRepoter.reportTwoTypeAndId(
                            mActivity, "gavps", mAdInfo.pkgName,
                            1,
                            mAdInfo.adChannel.ordinal(), mAdInfo.adCommonInfo.id);
                    Map<String, String> map = new HashMap<>();
                    map.put("da_ext1", DataReporter.AUTO_PLAY);
                    // Fields 2 and 4 are fixed at zero here, whereas the resume path fills them
                    // with the saved position in seconds.
                    map.put("da_ext2", "0");
                    map.put("da_ext3", String.valueOf(getVideoDuration()));
                    map.put("da_ext4", "0");
                    DataReporter.reportPlay(getContext(),
                            mAdInfo.adChannel, DataReporter.TYPE_START_PLAY,
                            map, mAdInfo.extraParam);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            adImage.setVisibility(View.GONE);
                            videoPlay.setVisibility(View.GONE);
                            adTitle.setVisibility(View.GONE);
                            titleMask.setVisibility(View.GONE);
                            nameMask.setVisibility(View.GONE);
                            adDuration.setVisibility(View.GONE);
                        }
                    }, 1500);
                }
                // Starts the progress loop in handleMessage for both first play and resume.
                mHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 500);
            }
        };
        mMediaPlayer.setOnPreparedListener(onPreparedListener);
        // On completion it reports code 2 and a finish-play report, shows the end-frame report for
        // an exact landscape or portrait orientation, swaps the surface for the end frame and
        // poster, and releases the player.
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                //播放完成统计加一
                GameRepoter.reportTwoTypeAndId(
                        mActivity, "gavps", mAdInfo.pkgName,
                        2,
                        mAdInfo.adChannel.ordinal(), mAdInfo.adCommonInfo.id);
                // mPlayPosition only changes when the surface is destroyed, so this is the last
                // resume point, e.g. 12500 ms gives 12, or 0 if playback was never interrupted.
                int seconds = mPlayPosition / 1000;
                Map<String, String> map = new HashMap<>();
                map.put("da_ext2", String.valueOf(getVideoDuration()));
                map.put("da_ext3", String.valueOf(getVideoDuration()));
                map.put("da_ext4", String.valueOf(seconds));
                DataReporter.reportPlay(getContext(),
                        mAdInfo.adChannel, DataReporter.TYPE_FINISH_PLAY,
                        map, mAdInfo.extraParam);
                if (mRequestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    Map<String, String> map1 = new HashMap<>();
                    map1.put("da_ext1", DataReporter.SCREEN_LANDSCAPE);
                    DataReporter.reportShow(getContext(),
                            mAdInfo.adChannel, DataReporter.TYPE_END_FRAME_SHOW,
                            map1, mAdInfo.extraParam);
                } else if (mRequestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    Map<String, String> map1 = new HashMap<>();
                    map1.put("da_ext1", DataReporter.SCREEN_PORTRAIT);
                    DataReporter.reportShow(getContext(),
                            mAdInfo.adChannel, DataReporter.TYPE_END_FRAME_SHOW,
                            map1, mAdInfo.extraParam);
                }
                adVideoEnd.setVisibility(View.VISIBLE);
                adImage.setVisibility(View.VISIBLE);
                surfaceView.setVisibility(View.GONE);
                // After release mMediaPlayer is null, so later surface callbacks and progress
                // messages do nothing.
                releasePlay();
            }
        });

        // The only seek is made by onPrepared on a resume, so this path handles resumed playback:
        // it hides the overlay after 1500 ms and reports a start at the saved second.
        mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adImage.setVisibility(View.GONE);
                        videoPlay.setVisibility(View.GONE);
                        adTitle.setVisibility(View.GONE);
                        titleMask.setVisibility(View.GONE);
                        nameMask.setVisibility(View.GONE);
                        adDuration.setVisibility(View.GONE);
                    }
                }, 1500);
                // The saved position goes into both fields 2 and 4, e.g. 25000 ms gives 25 in
                // each.
                int seconds = mPlayPosition / 1000;
                Map<String, String> map = new HashMap<>();
                map.put("da_ext1", DataReporter.AUTO_PLAY);
                map.put("da_ext2", String.valueOf(seconds));
                map.put("da_ext3", String.valueOf(getVideoDuration()));
                map.put("da_ext4", String.valueOf(seconds));
                DataReporter.reportPlay(getContext(),
                        mAdInfo.adChannel, DataReporter.TYPE_START_PLAY,
                        map, mAdInfo.extraParam);
            }
        });

        mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                LogHelper.d(TAG,  "AdDialog onBufferingUpdate: " + percent);
                if (mVideoProgress != null) {
                    // Buffering percent, 0 to 100, shown as secondary progress behind the playback
                    // progress.
                    mVideoProgress.setSecondaryProgress(percent);
                }
            }
        });

        surfaceHolder.addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                LogHelper.d(TAG,  "AdDialog surfaceCreated");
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
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                LogHelper.d(TAG,  "AdDialog surfaceChanged");
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                LogHelper.d(TAG,  "AdDialog surfaceDestroyed");
                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    int lastPosition = mPlayPosition;
                    mPlayPosition = mMediaPlayer.getCurrentPosition();
                    mMediaPlayer.stop();
                    mHandler.removeMessages(MSG_UPDATE_PROGRESS);
                    adImage.setVisibility(View.VISIBLE);
                    videoPlay.setVisibility(View.VISIBLE);
                    adTitle.setVisibility(View.VISIBLE);
                    titleMask.setVisibility(View.VISIBLE);
                    nameMask.setVisibility(View.VISIBLE);
                    adDuration.setVisibility(View.VISIBLE);
                    // Reports current and previous resume positions in seconds, e.g. resumed at
                    // 10000 ms and destroyed at 25000 ms gives 25 in field 2 and 10 in field 4.
                    int seconds = mPlayPosition / 1000;
                    int lastSeconds = lastPosition / 1000;
                    Map<String, String> map = new HashMap<>();
                    map.put("da_ext2", String.valueOf(seconds));
                    map.put("da_ext3", String.valueOf(getVideoDuration()));
                    map.put("da_ext4", String.valueOf(lastSeconds));
                    DataReporter.reportPlay(getContext(),
                            mAdInfo.adChannel, DataReporter.TYPE_FINISH_PLAY,
                            map, mAdInfo.extraParam);
                }
            }
        });
    }

    /**
     * Parses the duration string as whole seconds on each call; missing video info, an empty
     * string or a parse failure all yield 0, which turns off the duration text and progress
     * updates.
     */
    private int getVideoDuration() {
        int totalSeconds = 0;
        if (mAdInfo.videoInfo != null && !TextUtils.isEmpty(mAdInfo.videoInfo.videoDuration)) {
            try {
                totalSeconds = Integer.parseInt(mAdInfo.videoInfo.videoDuration);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return totalSeconds;
    }

    /**
     * Margins depend on orientation, and the image size is computed from mMainLayoutWidth so the
     * three images fit across the content width.
     */
    private void initThreePicView() {
        ViewStub viewStub = (ViewStub) findViewById(R.id.land_three_pic_layout);
        viewStub.inflate();
        mAdName = (TextView) findViewById(R.id.ad_name);
        mAdName.setText(mActivity.getString(R.string.gb_ad_flag, mAdInfo.adCommonInfo.name));
        View downloadPanel = findViewById(R.id.download_panel);
        final View adContent =  findViewById(R.id.ad_content);
        int marginLeft, marginRight;
        if (mRequestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            AdViewHelper.setLinearLayoutMarginRes(mAdSeContainer, -1, -1,
                    R.dimen.gb_ad_land_three_margin_left, R.dimen.gb_ad_land_three_margin_right);
            AdViewHelper.setPading(adContent, R.dimen.gb_ad_land_three_margin_left,
                    R.dimen.gb_ad_land_three_margin_top, R.dimen.gb_ad_land_three_margin_right,
                    R.dimen.gb_ad_land_three_margin_bottom);
            if (AdInfo.THREE_PIC.equals(mAdInfo.adCommonInfo.layout)) {
                downloadPanel.setVisibility(View.GONE);
            } else {
                downloadPanel.setVisibility(View.VISIBLE);
                TextView desc = (TextView) findViewById(R.id.ad_desc);
                desc.setText(mAdInfo.adCommonInfo.desc);
                findViewById(R.id.ad_download).setOnClickListener(this);
                AdViewHelper.setLinearLayoutMarginRes(downloadPanel,
                        R.dimen.gb_ad_port_big_download_margin_top, 0,
                        R.dimen.gb_ad_land_three_margin_left,
                        R.dimen.gb_ad_land_three_margin_right);
            }
            marginLeft = AdViewHelper.getDimen(mActivity, R.dimen.gb_ad_land_three_margin_left);
            marginRight = AdViewHelper.getDimen(mActivity, R.dimen.gb_ad_land_three_margin_right);
        } else {
            AdViewHelper.setLinearLayoutMarginRes(mAdSeContainer, -1, -1,
                    R.dimen.gb_ad_port_three_margin_left, R.dimen.gb_ad_port_three_margin_right);
            AdViewHelper.setPading(adContent, R.dimen.gb_ad_port_three_margin_left,
                    R.dimen.gb_ad_land_three_margin_top, R.dimen.gb_ad_port_three_margin_right,
                    R.dimen.gb_ad_port_three_margin_bottom);
            if (AdInfo.THREE_PIC.equals(mAdInfo.adCommonInfo.layout)) {
                downloadPanel.setVisibility(View.GONE);
            } else {
                downloadPanel.setVisibility(View.VISIBLE);
                TextView desc = (TextView) findViewById(R.id.ad_desc);
                desc.setText(mAdInfo.adCommonInfo.desc);
                findViewById(R.id.ad_download).setOnClickListener(this);
                AdViewHelper.setLinearLayoutMarginRes(downloadPanel,
                        R.dimen.gb_ad_port_big_download_margin_top, 0,
                        R.dimen.gb_ad_port_three_margin_left,
                        R.dimen.gb_ad_port_three_margin_right);
            }
            marginLeft = AdViewHelper.getDimen(mActivity, R.dimen.gb_ad_port_three_margin_left);
            marginRight = AdViewHelper.getDimen(mActivity, R.dimen.gb_ad_port_three_margin_right);
        }
        int margin = marginLeft + marginRight;
        adContent.setOnClickListener(this);
        int imageMargin = AdViewHelper.getDimen(mActivity, R.dimen.gb_ad_image_margin);
        // Images 1 and 2 each get a right margin, so two image margins are subtracted, e.g. (1000
        // - 80 - 2 * 10) / 3 = 300 wide and 300 / 3 * 2 = 200 high.
        int imageSize = (mMainLayoutWidth - margin - imageMargin * 2) / 3;
        ImageView adImage1 = (ImageView) findViewById(R.id.ad_image1);
        AdViewHelper.setLinearLayoutMarginRes(adImage1, -1, -1, -1, R.dimen.gb_ad_image_margin);
        AdViewHelper.setViewSize(adImage1, imageSize, (imageSize / 3) * 2);
        ImageView adImage2 = (ImageView) findViewById(R.id.ad_image2);
        AdViewHelper.setLinearLayoutMarginRes(adImage2, -1, -1, -1, R.dimen.gb_ad_image_margin);
        AdViewHelper.setViewSize(adImage2, imageSize, (imageSize / 3) * 2);
        ImageView adImage3 = (ImageView) findViewById(R.id.ad_image3);
        AdViewHelper.setViewSize(adImage3, imageSize, (imageSize / 3) * 2);

        // Loads up to three URLs in order; null entries are skipped, and images without a URL are
        // left empty.
        List<String> list = mAdInfo.picUrlList;
        if (list != null && list.size() > 0) {
            if (list.get(0) != null) {
                mImageDownloader.download(list.get(0), adImage1);
            }
            if (list.size() > 1 && list.get(1) != null) {
                mImageDownloader.download(list.get(1), adImage2);
            }
            if (list.size() > 2 && list.get(2) != null) {
                mImageDownloader.download(list.get(2), adImage3);
            }
        }
    }

    /**
     * The single image gets a fixed size from dimensions, and the title container is set to the
     * same height so text and image line up.
     */
    private void initOnePicView() {
        ViewStub viewStub = (ViewStub) findViewById(R.id.land_one_pic_layout);
        viewStub.inflate();
        mAdName = (TextView) findViewById(R.id.ad_name);
        mAdName.setText(mActivity.getString(R.string.gb_ad_flag, mAdInfo.adCommonInfo.name));
        final View adContent = findViewById(R.id.ad_content);
        ImageView adImage = (ImageView) findViewById(R.id.ad_image);
        View adTitle = findViewById(R.id.ad_title_container);
        View downloadPanel = findViewById(R.id.download_panel);
        if (mRequestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            AdViewHelper.setLinearLayoutMarginRes(mAdSeContainer, -1, -1,
                    R.dimen.gb_ad_land_one_margin_left, R.dimen.gb_ad_land_one_margin_right);
            AdViewHelper.setPading(adContent, R.dimen.gb_ad_land_one_margin_left,
                    R.dimen.gb_ad_land_one_margin_top, R.dimen.gb_ad_land_one_margin_right,
                    R.dimen.gb_ad_land_one_margin_bottom);
            if (AdInfo.ONE_PIC.equals(mAdInfo.adCommonInfo.layout)) {
                downloadPanel.setVisibility(View.GONE);
            } else {
                downloadPanel.setVisibility(View.VISIBLE);
                TextView adDesc = (TextView) findViewById(R.id.ad_desc);
                adDesc.setText(mAdInfo.adCommonInfo.desc);
                findViewById(R.id.ad_download).setOnClickListener(this);
                AdViewHelper.setLinearLayoutMarginRes(downloadPanel,
                        R.dimen.gb_ad_port_big_download_margin_top, 0,
                        R.dimen.gb_ad_land_one_margin_left, R.dimen.gb_ad_land_one_margin_right);
            }
            // The -1 width leaves the title container's width as set and changes only its height.
            AdViewHelper.setViewSizeRes(adImage, R.dimen.gb_ad_land_ad_image_width,
                    R.dimen.gb_ad_land_ad_image_height);
            AdViewHelper.setViewSizeRes(adTitle, -1, R.dimen.gb_ad_land_ad_image_height);
        } else {
            AdViewHelper.setLinearLayoutMarginRes(mAdSeContainer, -1, -1,
                    R.dimen.gb_ad_port_one_margin_left, R.dimen.gb_ad_port_one_margin_right);
            AdViewHelper.setPading(adContent, R.dimen.gb_ad_port_one_margin_left,
                    R.dimen.gb_ad_port_one_margin_top, R.dimen.gb_ad_port_one_margin_right,
                    R.dimen.gb_ad_port_one_margin_bottom);
            if (AdInfo.ONE_PIC.equals(mAdInfo.adCommonInfo.layout)) {
                downloadPanel.setVisibility(View.GONE);
            } else {
                downloadPanel.setVisibility(View.VISIBLE);
                TextView adDesc = (TextView) findViewById(R.id.ad_desc);
                adDesc.setText(mAdInfo.adCommonInfo.desc);
                findViewById(R.id.ad_download).setOnClickListener(this);
                AdViewHelper.setLinearLayoutMarginRes(downloadPanel,
                        R.dimen.gb_ad_port_big_download_margin_top, 0,
                        R.dimen.gb_ad_port_one_margin_left, R.dimen.gb_ad_port_one_margin_right);
            }
            AdViewHelper.setViewSizeRes(adImage, R.dimen.gb_ad_port_ad_image_width,
                    R.dimen.gb_ad_port_ad_image_height);
            AdViewHelper.setViewSizeRes(adTitle, -1, R.dimen.gb_ad_port_ad_image_height);
        }
        adContent.setOnClickListener(this);
        List<String> list = mAdInfo.picUrlList;
        if (list != null && list.size() > 0) {
            mImageDownloader.download(list.get(0), adImage);
        }
    }

    /**
     * Resetting mTimeCount and clearing AdManager's timing-end flag matters because the common-ad
     * close path checks isAdTimingEnd; handleMessage sets the flag back to true when the countdown
     * reaches zero.
     */
    private void initCommonView() {
        mTitle = (TextView)findViewById(R.id.ad_title);
        mTitle.setText(mAdInfo.adCommonInfo.title);
        mAdTiming = (TextView)findViewById(R.id.ad_timing);
        if (mRequestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            mAdTiming.setVisibility(View.GONE);
        } else {
            mAdTiming.setVisibility(View.GONE);
        }
        mTimeCount = MAX_TIME_COUNT;
        AdManager.getInstance(mActivity).setAdTimingEnd(false);
    }

    /**
     * The add-count button shows adEncourageCount; the button and the logo both lead to the same
     * onClick case, and the bottom text is filled only when a GameExperienceHandler is present.
     */
    private void initExcitationView() {
        ViewStub viewStub = (ViewStub) findViewById(R.id.ad_excitation_layout);
        viewStub.inflate();
        AdViewHelper.setLinearLayoutMarginRes(mAdSeContainer, -1, -1,
                R.dimen.gb_ad_excitation_margin, R.dimen.gb_ad_excitation_margin);
        Button mPlayCount = (Button) findViewById(R.id.ad_add_count);
        mPlayCount.setText(String.format(mActivity.getString(R.string.gb_ad_add_count),
                mAdInfo.adEncourageCount));
        mPlayCount.setOnClickListener(this);
        final TextView extraBottomText = (TextView) findViewById(R.id.extra_bottom_text);
        GameExperienceHandler experienceHandler = GameBoxManager.getGameExperienceHandler();
        if (experienceHandler != null) {
            experienceHandler.handleExcitationGuide(getContext(), extraBottomText);
        }
        findViewById(R.id.excitation_logo).setOnClickListener(this);
    }

    /**
     * Runs both timed loops; each reschedules itself through mHandler, so a loop stops once its
     * condition fails.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_TIME_COUNTING:
                // Counting from 5 shows five values over about five seconds; the message that
                // finds zero hides both timing views and marks the timing as ended in AdManager.
                if (mTimeCount > 0) {
                    if (mRequestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        mTimeing.setText(mActivity.getString(R.string.gb_ad_top_timing, mTimeCount));
                    } else {
                        mAdTiming.setText(mActivity.getString(
                            R.string.gb_ad_top_timing, mTimeCount));
                    }
                    mTimeCount--;
                    mHandler.sendEmptyMessageDelayed(MSG_TIME_COUNTING, 1000);
                } else {
                    mTimeing.setVisibility(View.GONE);
                    mAdTiming.setVisibility(View.GONE);
                    AdManager.getInstance(mActivity).setAdTimingEnd(true);
                }
                break;

            // Updates only while playing with a known duration, e.g. 12.3 s of 60 s gives 20.5 %,
            // cast to 20; the loop stops once playback stops or the position passes the duration,
            // and onPrepared restarts it.
            case MSG_UPDATE_PROGRESS:
                if (mVideoProgress != null && mMediaPlayer != null) {
                    if (mMediaPlayer.isPlaying()) {
                        int totalDuration = getVideoDuration();
                        if (totalDuration > 0) {
                            float currentPos = mMediaPlayer.getCurrentPosition() / 1000.0f;
                            LogHelper.d(TAG, "Video progress update currentPos: "
                                + currentPos + ", duration: " + totalDuration);
                            mVideoProgress.setProgress((int)(currentPos / totalDuration * 100));
                            if (currentPos <= totalDuration) {
                                mHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 500);
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void show() {
        // super.show must run first so the window is attached; dimAmount 0 then keeps the screen
        // behind undimmed, and a failure here is caught without stopping the dialog from showing.
        super.show();
        try {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.dimAmount = 0.0f;
            getWindow().setAttributes(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        // Common ads always decrement the play count and release the player; excitation ads
        // decrement only when AdManager says no click is needed and the add-count path was not
        // taken.
        super.dismiss();
        if (mAdInfo.requestType == AdRequest.AdRequestType.TYPE_AD_COMMON) {
            subPlayCount();
            releasePlay();
        } else if (mAdInfo.requestType == AdRequest.AdRequestType.TYPE_AD_EXCITATION) {
            if (!AdManager.getInstance(mActivity).adIsNeedClick(mNoClickCount) && !mIsAddCount) {
                subPlayCount();
            }
        }
    }

    /**
     * Stops before release only when playing, then nulls the field so a later call is a no-op; it
     * is reached from both onCompletion and dismiss.
     */
    private void releasePlay() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    private void subPlayCount() {
        AdManager.getInstance(mActivity).subPlayCount(mNoClickCount);
    }

    /**
     * Dispatches on the id of the clicked view; each case marks the ad as clicked in AdManager
     * before leaving the dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ad_close:
                // Excitation: it closes if no click is required, otherwise it asks the listener to
                // handle it; the close statistic is reported in both cases.
                if (mAdInfo.requestType == AdRequest.AdRequestType.TYPE_AD_EXCITATION) {
                    if (!AdManager.getInstance(mActivity).adIsNeedClick(mNoClickCount)) {
                        dismiss();
                    } else {
                        if (mCloseListener != null) {
                            mCloseListener.clickClose();
                        }
                    }
                    //激励广告关闭统计加一
                    GameRepoter.reportWithAdType(mActivity, "eacg",
                            mAdInfo.pkgName, mAdInfo.adChannel.ordinal());
                } else if (mAdInfo.requestType == AdRequest.AdRequestType.TYPE_AD_COMMON) {
                    // Common: it closes when AdManager allows it, asks the listener when the
                    // countdown has ended, and otherwise only reports the statistic.
                    if (AdManager.getInstance(mActivity).isCloseAd(mNoClickCount)) {
                        dismiss();
                    } else if (AdManager.getInstance(mActivity).isAdTimingEnd()) {
                        if (mCloseListener != null) {
                            mCloseListener.clickClose();
                        }
                    }
                    //普通广告关闭统计加一
                    adReportWithType("gacc");
                }
                break;
            case R.id.video_view:
            case R.id.ad_content:
                // A tap on the content counts as a click: it adjusts the play count, reports the
                // click and layout statistic, then adClick navigates and dismisses.
                if (mAdInfo != null) {
                    AdManager.getInstance(mActivity).setAdClick(true);
                    addPlayCount();
                    DataReporter.reportClick(mActivity, mAdInfo.adChannel,
                            DataReporter.TYPE_CLICK,
                            DataReporter.COMMON_HOT_AREA, mAdInfo.extraParam);
                    adReportWithType("gaca");
                    adClick();
                }
                break;
            case R.id.ad_app_download:
                AdManager.getInstance(mActivity).setAdClick(true);
                // The plain horizontal video opens its jump URL in the browser and dismisses
                // immediately; the video-download layout queues the jump and download on
                // DxOptThreadPool's UI task queue and dismisses later; other layouts only mark the
                // click.
                if (AdInfo.HORIZONTAL_VIDEO.equals(mAdInfo.adCommonInfo.layout)) {
                    HostInvoker.openBrowserWithScheme(mActivity, mAdInfo.adCommonInfo.jumpUrl);
                    addPlayCount();
                    DataReporter.reportClick(mActivity, mAdInfo.adChannel,
                            DataReporter.TYPE_CLICK,
                            DataReporter.COMMON_CLICK_DETAIL_BTN, mAdInfo.extraParam);
                    GameRepoter.reportTwoTypeAndId(
                            mActivity, "gaca",
                            mAdInfo.pkgName, 3,
                            mAdInfo.adChannel.ordinal(), mAdInfo.adCommonInfo.id);
                    dismiss();
                } else if (AdInfo.HORIZONTAL_VIDEO_DOWNLOAD.equals(mAdInfo.adCommonInfo.layout)) {
                    DxOptThreadPool.getInstance().addUiTask(new Runnable() {
                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(mAdInfo.adCommonInfo.jumpUrl)) {
                                LogHelper.d(TAG, "jumpUrl: " + mAdInfo.adCommonInfo.jumpUrl);
                                AdRequest.getJumpUrl(mActivity, mAdInfo.adCommonInfo.jumpUrl);
                            }
                            HostInvoker.doDownloadAdInfo(mActivity, mAdInfo);
                        }
                    });
                    // Runs 500 ms after the download task is queued: it opens the download center,
                    // adjusts the count, reports and dismisses.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            HostInvoker.openDownloadCenter(mActivity);
                            addPlayCount();
                            DataReporter.reportClick(mActivity, mAdInfo.adChannel,
                                    DataReporter.TYPE_CLICK,
                                    DataReporter.COMMON_CLICK_DOWNLOAD_BTN, mAdInfo.extraParam);
                            dismiss();
                        }
                    }, 500);
                    GameRepoter.reportTwoTypeAndId(
                            mActivity, "gacdb",
                            mAdInfo.pkgName, 4,
                            mAdInfo.adChannel.ordinal(), mAdInfo.adCommonInfo.id);
                }
                break;
            case R.id.ad_download:
                AdManager.getInstance(mActivity).setAdClick(true);
                // Same queued-download and delayed-dismiss pattern, but with adDownloadInfo's URL;
                // the statistic code is 2 for picture-download layouts and 4 for the
                // video-download layout.
                DxOptThreadPool.getInstance().addUiTask(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(mAdInfo.adCommonInfo.jumpUrl)) {
                            LogHelper.d(TAG, "Click Billing: " + mAdInfo.adCommonInfo.jumpUrl);
                            AdRequest.getJumpUrl(mActivity, mAdInfo.adCommonInfo.jumpUrl);
                        }
                        HostInvoker.doDownload(mActivity, mAdInfo.adDownloadInfo.downloadUrl);
                    }
                });
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        HostInvoker.openDownloadCenter(mActivity);
                        addPlayCount();
                        DataReporter.reportClick(mActivity, mAdInfo.adChannel,
                                DataReporter.TYPE_CLICK,
                                DataReporter.COMMON_CLICK_DOWNLOAD_BTN, mAdInfo.extraParam);
                        dismiss();
                    }
                }, 500);
                if (AdInfo.BIG_PIC_DOWNLOAD.equals(mAdInfo.adCommonInfo.layout)
                        || AdInfo.SMALL_PIC_DOWNLOAD.equals(mAdInfo.adCommonInfo.layout)
                        || AdInfo.THREE_PIC_DOWNLOAD.equals(mAdInfo.adCommonInfo.layout)) {
                    GameRepoter.reportTwoTypeAndId(
                            mActivity, "gacdb",
                            mAdInfo.pkgName, 2,
                            mAdInfo.adChannel.ordinal(), mAdInfo.adCommonInfo.id);
                } else if (AdInfo.HORIZONTAL_VIDEO_DOWNLOAD.equals(mAdInfo.adCommonInfo.layout)) {
                    GameRepoter.reportTwoTypeAndId(
                            mActivity, "gacdb",
                            mAdInfo.pkgName, 4,
                            mAdInfo.adChannel.ordinal(), mAdInfo.adCommonInfo.id);
                }
                break;
            case R.id.ad_add_count:
            case R.id.excitation_logo:
                AdManager.getInstance(mActivity).setAdClick(true);
                // Set before dismiss so dismiss skips subPlayCount; the encourage activity,
                // started with request code 100, opens only when video info exists and the channel
                // is not TYPE_CUBE, but the dialog dismisses either way.
                mIsAddCount = true;
                if (mAdInfo.adChannel == AppSettingInfo.AdChannel.TYPE_CUBE) {
                    LogHelper.e(TAG, "cube not supported!");
                } else if (mAdInfo.videoInfo != null) {
                    AdHelper.startEncourageActivity(mActivity, 100);
                }
                //激励广告加一统计加一
                GameRepoter.reportWithAdType(mActivity, "eacac",
                        mAdInfo.pkgName, mAdInfo.adChannel.ordinal());
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Maps the layout category to a statistic code in check order, plain picture 1, picture
     * download 2, video 3, video download 4; a layout matching none sends nothing.
     */
    public void adReportWithType(String action) {
        if (AdHelper.isCommonPic(mAdInfo.adCommonInfo.layout)) {
            GameRepoter.reportTwoTypeAndId(mActivity, action,
                    mAdInfo.pkgName, 1,
                    mAdInfo.adChannel.ordinal(), mAdInfo.adCommonInfo.id);
        } else if (AdHelper.isCommonPicDownload(mAdInfo.adCommonInfo.layout)) {
            GameRepoter.reportTwoTypeAndId(mActivity, action,
                    mAdInfo.pkgName, 2,
                    mAdInfo.adChannel.ordinal(), mAdInfo.adCommonInfo.id);
        } else if (AdHelper.isCommonVideo(mAdInfo.adCommonInfo.layout)) {
            GameRepoter.reportTwoTypeAndId(mActivity, action,
                    mAdInfo.pkgName, 3,
                    mAdInfo.adChannel.ordinal(), mAdInfo.adCommonInfo.id);
        } else if (AdHelper.isCommonVideoDownload(mAdInfo.adCommonInfo.layout)) {
            GameRepoter.reportTwoTypeAndId(mActivity, action,
                    mAdInfo.pkgName, 4,
                    mAdInfo.adChannel.ordinal(), mAdInfo.adCommonInfo.id);
        }
    }

    /**
     * Lowers AdManager's play count by one only when it is at or below the threshold, e.g.
     * threshold 3 and count 3 gives 2, while count 5 stays 5; the toast is shown in every case.
     */
    public void addPlayCount() {
        int count = AdManager.getInstance(mActivity).getGamePlayCount();
        if (count <= mNoClickCount) {
            AdManager.getInstance(mActivity).setGamePlayCount(count - 1);
        }
        ToastUtils.toast(mActivity, R.string.gb_ad_click_ad_toast, Toast.LENGTH_LONG);
    }

    /**
     * With no jump URL it starts the download from the ad info, then opens the download center and
     * dismisses 500 ms later; with a URL it opens it in the browser and dismisses at once.
     */
    private void adClick() {
        if (TextUtils.isEmpty(mAdInfo.adCommonInfo.jumpUrl)) {
            HostInvoker.doDownloadAdInfo(mActivity, mAdInfo);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    HostInvoker.openDownloadCenter(mActivity);
                    dismiss();
                }
            }, 500);
        } else {
            LogHelper.d(TAG, "Click Billing: " + mAdInfo.adCommonInfo.jumpUrl);
            HostInvoker.openBrowserWithScheme(mActivity, mAdInfo.adCommonInfo.jumpUrl);
            dismiss();
        }
    }

}
