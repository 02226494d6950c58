// Stand-in for the GSYVideoPlayer library (com.shuyu.gsyvideoplayer, not served), a video renderer: the one player that
// plays: starting a player releases the one before; the list's owner pauses, resumes and releases it.
package com.shuyu.gsyvideoplayer;

import android.app.Activity;
import android.content.Context;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public final class GSYVideoManager {

    private static final GSYVideoManager sInstance = new GSYVideoManager();

    private StandardGSYVideoPlayer mCurrent;
    private StandardGSYVideoPlayer mFullOwner;

    private GSYVideoManager() {
    }

    public static GSYVideoManager instance() {
        return sInstance;
    }

    public void setCurrent(StandardGSYVideoPlayer player) {
        if (mCurrent != null && mCurrent != player) {
            mCurrent.release();
        }
        mCurrent = player;
    }

    public void setFullOwner(StandardGSYVideoPlayer player) {
        mFullOwner = player;
    }

    public boolean isPlaying() {
        return mCurrent != null && mCurrent.getCurrentState() == StandardGSYVideoPlayer.CURRENT_STATE_PLAYING;
    }

    /**
     * The list position of the player that plays, -22 when none.
     */
    public int getPlayPosition() {
        return mCurrent == null ? -22 : mCurrent.getPlayPosition();
    }

    public String getPlayTag() {
        return mCurrent == null ? "" : mCurrent.getPlayTag();
    }

    public static void releaseAllVideos() {
        if (sInstance.mCurrent != null) {
            sInstance.mCurrent.release();
            sInstance.mCurrent = null;
        }
    }

    public static void onPause() {
        if (sInstance.mCurrent != null) {
            sInstance.mCurrent.onVideoPause();
        }
    }

    public static void onResume() {
        if (sInstance.mCurrent != null) {
            sInstance.mCurrent.onVideoResume();
        }
    }

    /**
     * Leaves full screen; false when no player is in full screen.
     */
    public static boolean backFromWindowFull(Context context) {
        if (sInstance.mFullOwner == null) {
            return false;
        }
        sInstance.mFullOwner.clearFullscreenLayout();
        return true;
    }

    public static boolean isFullState(Activity activity) {
        return sInstance.mFullOwner != null && sInstance.mFullOwner.getContext() == activity;
    }
}
