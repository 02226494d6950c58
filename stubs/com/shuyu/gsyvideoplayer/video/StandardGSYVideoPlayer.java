// Stand-in for the GSYVideoPlayer library (com.shuyu.gsyvideoplayer, not served), a video renderer: the player view.
// No video is decoded or drawn here: the view shows the cover, a start button, the title and the
// back and full-screen buttons, and goes through the player's states (prepare, play, pause,
// complete, release) with its callbacks; the played time runs on the clock from the seek point.
package com.shuyu.gsyvideoplayer.video;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;

public class StandardGSYVideoPlayer extends FrameLayout {

    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    /**
     * This stub only ever sets normal, preparing, playing and pause. The library also reaches
     * auto-complete and error and then calls onAutoComplete and onPlayError, which nothing here
     * does.
     */
    public static final int CURRENT_STATE_ERROR = 7;

    protected ImageView mThumbImageView;
    protected ImageView mStartButton;
    protected ImageView mBackButton;
    protected ImageView mFullscreenButton;
    protected TextView mTitleTextView;

    protected String mUrl;
    protected String mTitle;
    protected boolean mCache;
    protected long mSeekOnStart;
    protected String mPlayTag = "";
    protected int mPlayPosition = -22;
    protected VideoAllCallBack mVideoAllCallBack;
    protected int mCurrentState = CURRENT_STATE_NORMAL;
    protected boolean mIfCurrentIsFullscreen;
    protected StandardGSYVideoPlayer mFullPlayer;
    protected StandardGSYVideoPlayer mSmallPlayer;
    private long mPlayedBefore;
    private long mPlayingSince;

    public StandardGSYVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    protected void init(Context context) {
        setBackgroundColor(0xFF000000);
        mThumbImageView = new ImageView(context);
        mThumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mThumbImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mTitleTextView = new TextView(context);
        mTitleTextView.setTextColor(0xFFFFFFFF);
        addView(mTitleTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        mBackButton = new ImageView(context);
        mBackButton.setImageResource(android.R.drawable.ic_menu_revert);
        addView(mBackButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        mStartButton = new ImageView(context);
        mStartButton.setImageResource(android.R.drawable.ic_media_play);
        mStartButton.setOnClickListener(v -> clickStartIcon());
        addView(mStartButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mFullscreenButton = new ImageView(context);
        mFullscreenButton.setImageResource(android.R.drawable.ic_menu_zoom);
        addView(mFullscreenButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
    }

    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        mUrl = url;
        mCache = cacheWithPlay;
        mTitle = title;
        mTitleTextView.setText(title);
        return true;
    }

    /**
     * Empty, like the rotate, landscape-lock, animation, lock-button and size setters below. In
     * the library these turn on touch gestures and shape how full screen behaves.
     */
    public void setIsTouchWiget(boolean isTouchWiget) {
    }

    public void setSeekOnStart(long seekOnStart) {
        mSeekOnStart = seekOnStart;
    }

    public void setRotateViewAuto(boolean rotateViewAuto) {
    }

    public void setLockLand(boolean lockLand) {
    }

    public void setShowFullAnimation(boolean showFullAnimation) {
    }

    public void setNeedLockFull(boolean needLockFull) {
    }

    public void setAutoFullWithSize(boolean autoFullWithSize) {
    }

    public void setPlayTag(String playTag) {
        mPlayTag = playTag;
    }

    public String getPlayTag() {
        return mPlayTag;
    }

    public void setPlayPosition(int playPosition) {
        mPlayPosition = playPosition;
    }

    public int getPlayPosition() {
        return mPlayPosition;
    }

    public void setVideoAllCallBack(VideoAllCallBack callBack) {
        mVideoAllCallBack = callBack;
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    public ImageView getBackButton() {
        return mBackButton;
    }

    public ImageView getFullscreenButton() {
        return mFullscreenButton;
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    public boolean isIfCurrentIsFullscreen() {
        return mIfCurrentIsFullscreen;
    }

    /**
     * The player that shows the video now: the full-screen one while there is one.
     */
    public StandardGSYVideoPlayer getCurrentPlayer() {
        return mFullPlayer != null ? mFullPlayer : this;
    }

    /**
     * The played position in milliseconds.
     */
    public long getCurrentPositionWhenPlaying() {
        // The position keeps growing with the clock, since there is no video length to stop it.
        // The library reads the position from its decoder instead.
        long played = mPlayedBefore;
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            played += SystemClock.elapsedRealtime() - mPlayingSince;
        }
        return played;
    }

    protected boolean isWifi() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = cm == null ? null : cm.getNetworkCapabilities(cm.getActiveNetwork());
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    /**
     * Whether a start on mobile data asks first (showWifiDialog) instead of playing.
     */
    protected boolean needShowWifiTip() {
        return true;
    }

    /**
     * Asked before playing on mobile data; this player plays.
     */
    protected void showWifiDialog() {
        // Plays at once. The library shows a dialog asking before it plays on mobile data.
        startPlayLogic();
    }

    protected void clickStartIcon() {
        if (TextUtils.isEmpty(mUrl)) {
            if (mVideoAllCallBack != null) {
                mVideoAllCallBack.onClickStartError(mUrl, mTitle, this);
            }
            return;
        }
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            onVideoPause();
        } else if (mCurrentState == CURRENT_STATE_PAUSE) {
            onVideoResume();
        } else if (!isWifi() && needShowWifiTip()) {
            showWifiDialog();
        } else {
            if (mVideoAllCallBack != null) {
                mVideoAllCallBack.onClickStartIcon(mUrl, mTitle, this);
            }
            startPlayLogic();
        }
    }

    /**
     * Prepares and plays from the seek point; the player playing before is released.
     */
    public void startPlayLogic() {
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onStartPrepared(mUrl, mTitle, this);
        }
        GSYVideoManager.instance().setCurrent(this);
        // Preparing and playing are set back to back, and onPrepared fires within this call. The
        // library prepares asynchronously and reports onPrepared later.
        setState(CURRENT_STATE_PREPAREING);
        mPlayedBefore = mSeekOnStart;
        mPlayingSince = SystemClock.elapsedRealtime();
        setState(CURRENT_STATE_PLAYING);
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onPrepared(mUrl, mTitle, this);
        }
    }

    public void onVideoPause() {
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            mPlayedBefore = getCurrentPositionWhenPlaying();
            setState(CURRENT_STATE_PAUSE);
        }
    }

    public void onVideoResume() {
        if (mCurrentState == CURRENT_STATE_PAUSE) {
            mPlayingSince = SystemClock.elapsedRealtime();
            setState(CURRENT_STATE_PLAYING);
        }
    }

    /**
     * Back to the cover; the played position is forgotten.
     */
    public void release() {
        if (mFullPlayer != null) {
            clearFullscreenLayout();
        }
        setState(CURRENT_STATE_NORMAL);
        mPlayedBefore = 0;
    }

    protected void setState(int state) {
        mCurrentState = state;
        mThumbImageView.setVisibility(state == CURRENT_STATE_PLAYING || state == CURRENT_STATE_PAUSE
                ? View.INVISIBLE : View.VISIBLE);
        mStartButton.setImageResource(state == CURRENT_STATE_PLAYING
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        if (mSmallPlayer != null) {
            mSmallPlayer.setState(state);
        }
    }

    /**
     * Shows the video in a player of the same kind over the whole activity.
     */
    public StandardGSYVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        // actionBar and statusBar are ignored here. A context that is not itself an Activity
        // returns mFullPlayer, which is null at first. The library hides the bars as asked and
        // finds the activity behind a wrapped context.
        if (!(context instanceof Activity) || mFullPlayer != null) {
            return mFullPlayer;
        }
        ViewGroup content = ((Activity) context).findViewById(android.R.id.content);
        StandardGSYVideoPlayer full;
        try {
            full = getClass().getConstructor(Context.class).newInstance(context);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        full.mIfCurrentIsFullscreen = true;
        full.mSmallPlayer = this;
        full.setUp(mUrl, mCache, mTitle);
        full.setPlayTag(mPlayTag);
        full.setPlayPosition(mPlayPosition);
        full.mCurrentState = mCurrentState;
        full.mPlayedBefore = getCurrentPositionWhenPlaying();
        full.mPlayingSince = SystemClock.elapsedRealtime();
        full.mBackButton.setOnClickListener(v -> clearFullscreenLayout());
        full.mFullscreenButton.setOnClickListener(v -> clearFullscreenLayout());
        content.addView(full, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mFullPlayer = full;
        GSYVideoManager.instance().setFullOwner(this);
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onEnterFullscreen(mUrl, mTitle, full);
        }
        return full;
    }

    /**
     * Leaves full screen, back to this player.
     */
    public void clearFullscreenLayout() {
        if (mFullPlayer == null) {
            return;
        }
        StandardGSYVideoPlayer full = mFullPlayer;
        mFullPlayer = null;
        if (full.getParent() instanceof ViewGroup) {
            ((ViewGroup) full.getParent()).removeView(full);
        }
        GSYVideoManager.instance().setFullOwner(null);
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onQuitFullscreen(mUrl, mTitle, this);
        }
    }
}
