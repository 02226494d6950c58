/*
 * Holds the gesture settings for a video view in two parts: five feature switches fixed at
 * construction through the Builder, and runtime state (full screen, locked, playing, tip layer
 * state) that callers update. Each enable* query combines both parts on every call and caches
 * nothing, so callers must update the state through setFullScreen, setLockState, setPlayState and
 * updateTipState before querying. Every gesture query first requires enableGesture(), meaning
 * playing and a NORMAL tip layer. Because mIsShowingTipState and mIsPlaying both start false, no
 * gesture is enabled until setPlayState(true) and updateTipState(NORMAL) have both been called.
 */
package com.baidu.swan.videoplayer.media.video.view;

import com.baidu.swan.videoplayer.widget.MediaTipStateLayer;

/**
 * 手势控制的可配置属性
 */
public final class MediaGestureProperty {

    /**
     * 是否静默播放
     */
    public final boolean mEnableSilentPlay;

    /**
     * 是否支持双击播放/暂停
     */
    public final boolean mEnablePlayGesture;

    /**
     * 是否支持非全屏下滑动调节音量/亮度
     */
    public final boolean mPageGesture;

    /**
     * 是否支持左右滑动进度条
     */
    public final boolean mEnableProgressGesture;

    /**
     * 是否支持全屏下上下滑动调节音量/亮度
     */
    public final boolean mEnableFullScreenVSlideGesture;

    /**
     * 构建器
     */
    public static final class Builder {
        /**
         * Defaults are silent play off and all four gesture switches on, so a Builder with no
         * setter calls yields that configuration.
         */
        public boolean mEnableSilentPlay = false;

        public boolean mEnablePlayGesture = true;

        public boolean mEnableFullScreenVSlideGesture = true;

        public boolean mPageGesture = true;

        public boolean mEnableProgressGesture = true;

        /**
         * 是否开启静默播放
         *
         * @param enable 开关
         * @return 构建器
         */
        public Builder enableSilentPlay(boolean enable) {
            mEnableSilentPlay = enable;
            return this;
        }

        /**
         * 是否开启双击播放手势
         *
         * @param enable 双击手势开关
         * @return 构建器
         */
        public Builder enablePlayGesture(boolean enable) {
            mEnablePlayGesture = enable;
            return this;
        }

        /**
         * 是否开启全屏亮度音量手势
         *
         * @param enable 全屏亮度音量开关
         * @return 构建器
         */
        public Builder enableFullScreenVSlideGesture(boolean enable) {
            mEnableFullScreenVSlideGesture = enable;
            return this;
        }

        /**
         * 是否开启小窗口亮度音量手势
         *
         * @param enable 小窗口亮度音量开关
         * @return 构建器
         */
        public Builder enablePageGesture(boolean enable) {
            mPageGesture = enable;
            return this;
        }

        /**
         * 是否开启进度调节手势
         *
         * @param enable 进度手势开关
         * @return 构建器
         */
        public Builder enableProgressGesture(boolean enable) {
            mEnableProgressGesture = enable;
            return this;
        }

        /**
         * 构建MediaGestureProperty
         *
         * @return MediaGestureProperty 实例
         */
        public MediaGestureProperty build() {
            // Each call copies the builder's current booleans into a new instance, so later setter
            // calls on the same builder do not change instances already built.
            return new MediaGestureProperty(this);
        }
    }

    /**
     * 是否是全屏
     */
    public boolean mIsFullScreen;

    /**
     * 是否上锁
     */
    public boolean mIsLockedState;

    /**
     * 是否正在播放
     */
    public boolean mIsPlaying;

    /**
     * 提示层是否处于正常状态
     */
    public boolean mIsShowingTipState = false;

    /**
     * 是否开启双击暂停手势
     *
     * @return 是否开启
     */
    public boolean enableDoublePlayGesture() {
        // Full-screen and lock state are not checked, so double tap stays available while the
        // screen is locked.
        return enableGesture() && mEnablePlayGesture;
    }

    /**
     * 是否开启全屏音量亮度手势
     *
     * @return 是否开启
     */
    public boolean enableFullScreenVSlideGesture() {
        // Example: playing, tip layer NORMAL, full screen, unlocked, switch on and silent play off
        // gives true, while turning on silent play alone makes it false.
        return enableGesture()
                && isFullScreen()
                && mEnableFullScreenVSlideGesture
                && !mIsLockedState && !mEnableSilentPlay;
    }

    /**
     * 是否开启手势
     *
     * @return 是否开启
     */
    public boolean enableGesture() {
        return mIsPlaying && mIsShowingTipState;
    }

    /**
     * 是否开启进度条手势
     *
     * @return 是否开启
     */
    public boolean enableProgressGesture() {
        if (isFullScreen()) {
            // Locking blocks seeking only in full screen; in the small window the lock state is
            // ignored.
            return enableGesture() && mEnableProgressGesture && !mIsLockedState;
        }
        return enableGesture() && mEnableProgressGesture;
    }

    /**
     * 是否开启小窗口亮度音量手势
     *
     * @return 是否开启
     */
    public boolean enableVSlideGesture() {
        // This needs !isFullScreen() and the full-screen variant needs isFullScreen(), so at most
        // one of the two vertical slide queries is true at a time; lock state is not checked here.
        return enableGesture() && !isFullScreen() && mPageGesture && !mEnableSilentPlay;
    }

    /**
     * 更新提示层状态
     *
     * @param tipState 状态
     */
    public void updateTipState(MediaTipStateLayer.TipState tipState) {
        // Any state other than NORMAL, including null, sets this false and so disables every
        // gesture through enableGesture().
        mIsShowingTipState = (tipState == MediaTipStateLayer.TipState.NORMAL);
    }

    /**
     * 获取是否全屏状态
     *
     * @return 是否全屏状态
     */
    public boolean isFullScreen() {
        return mIsFullScreen;
    }

    /**
     * 设置是否全屏状态
     *
     * @param isFullScreen 是否全屏状态
     */
    public void setFullScreen(boolean isFullScreen) {
        mIsFullScreen = isFullScreen;
    }

    /**
     * 设置是否上锁状态
     *
     * @param isLockedState 是否上锁状态
     */
    public void setLockState(boolean isLockedState) {
        mIsLockedState = isLockedState;
    }

    /**
     * 设置是否播放状态
     *
     * @param isPlaying 是否播放状态
     */
    public void setPlayState(boolean isPlaying) {
        mIsPlaying = isPlaying;
    }

    /**
     * The constructor is private, so instances can only come from Builder.build().
     */
    private MediaGestureProperty(Builder builder) {
        mEnableSilentPlay = builder.mEnableSilentPlay;
        mEnablePlayGesture = builder.mEnablePlayGesture;
        mPageGesture = builder.mPageGesture;
        mEnableProgressGesture = builder.mEnableProgressGesture;
        mEnableFullScreenVSlideGesture = builder.mEnableFullScreenVSlideGesture;
    }

}
