package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's player for game videos, on the player library: its full-screen copy keeps the back
 * button, the inline one does not.
 */
public class GameVideoPlayer extends StandardGSYVideoPlayer {

    public GameVideoPlayer(Context context) {
        super(context);
    }

    public GameVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public StandardGSYVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        StandardGSYVideoPlayer full = super.startWindowFullscreen(context, actionBar, statusBar);
        if (full != null) {
            full.getBackButton().setVisibility(VISIBLE);
        }
        return full;
    }
}
