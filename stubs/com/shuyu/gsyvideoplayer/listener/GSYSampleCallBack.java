// Stand-in for the GSYVideoPlayer library (com.shuyu.gsyvideoplayer, not served), a video renderer: a callback that
// does nothing of its own.
package com.shuyu.gsyvideoplayer.listener;

public class GSYSampleCallBack implements VideoAllCallBack {
    public void onStartPrepared(String url, Object... objects) {
    }

    public void onPrepared(String url, Object... objects) {
    }

    public void onClickStartIcon(String url, Object... objects) {
    }

    public void onClickStartError(String url, Object... objects) {
    }

    public void onAutoComplete(String url, Object... objects) {
    }

    public void onPlayError(String url, Object... objects) {
    }

    public void onEnterFullscreen(String url, Object... objects) {
    }

    public void onQuitFullscreen(String url, Object... objects) {
    }
}
