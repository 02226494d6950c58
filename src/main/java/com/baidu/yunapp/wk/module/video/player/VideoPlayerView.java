package com.baidu.yunapp.wk.module.video.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.yunapp.wk.module.video.holder.CommonVideoItemHolder;
import com.baidu.yunapp.wk.module.video.model.VideoItem;
import com.bumptech.glide.Glide;
import com.shuyu.gsyvideoplayer.video.GameVideoPlayer;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * The feed's player: it shows the item's cover, tells its owner when a video starts or stops
 * playing, asks its owner before playing on mobile data, keeps where the item was left, and in full
 * screen has a bar for extra buttons.
 */
public class VideoPlayerView extends GameVideoPlayer {

    /**
     * What the player's owner hears.
     */
    public interface GameVideoCallback {
        void onSurfaceDestory();

        void showWifiDialog();

        void onVideoPlaying(boolean isPlaying);
    }

    private VideoItem mVideoItem;
    private GameVideoCallback mCallback;
    private FrameLayout mExtraView;

    public VideoPlayerView(Context context) {
        super(context);
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoItem(VideoItem videoItem) {
        mVideoItem = videoItem;
    }

    public void setCallback(GameVideoCallback callback) {
        mCallback = callback;
    }

    /**
     * The bar for extra buttons, at the bottom of the full-screen player; null inline.
     */
    public ViewGroup getExtraView() {
        if (!mIfCurrentIsFullscreen) {
            return null;
        }
        if (mExtraView == null) {
            mExtraView = new FrameLayout(getContext());
            addView(mExtraView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM));
        }
        return mExtraView;
    }

    /**
     * The cover as a picture, null until it is loaded.
     */
    public Bitmap getCoverImage() {
        Drawable cover = mThumbImageView.getDrawable();
        return cover instanceof BitmapDrawable ? ((BitmapDrawable) cover).getBitmap() : null;
    }

    public void loadCoverImage(String url, int defaultRes) {
        mThumbImageView.setImageResource(defaultRes);
        Glide.with(getContext().getApplicationContext()).load(url).placeholder(defaultRes).error(defaultRes)
                .centerCrop().into(mThumbImageView);
    }

    /**
     * Mobile data is asked about once a process: after the owner's confirmation a start plays.
     */
    @Override
    protected boolean needShowWifiTip() {
        return !CommonVideoItemHolder.sIsNetworkNonWifiWarned;
    }

    @Override
    protected void showWifiDialog() {
        if (mCallback != null) {
            mCallback.showWifiDialog();
        }
    }

    @Override
    protected void setState(int state) {
        int before = mCurrentState;
        if (mVideoItem != null && before == CURRENT_STATE_PLAYING && state != CURRENT_STATE_PLAYING) {
            mVideoItem.setLastSeek(state == CURRENT_STATE_AUTO_COMPLETE ? 0 : getCurrentPositionWhenPlaying());
        }
        super.setState(state);
        if (mCallback == null || before == state) {
            return;
        }
        if (state == CURRENT_STATE_PLAYING) {
            mCallback.onVideoPlaying(true);
        } else if (before == CURRENT_STATE_PLAYING) {
            mCallback.onVideoPlaying(false);
        }
        if (state == CURRENT_STATE_NORMAL) {
            mCallback.onSurfaceDestory();
        }
    }

    @Override
    public StandardGSYVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        StandardGSYVideoPlayer full = super.startWindowFullscreen(context, actionBar, statusBar);
        if (full instanceof VideoPlayerView) {
            ((VideoPlayerView) full).mVideoItem = mVideoItem;
        }
        return full;
    }
}
