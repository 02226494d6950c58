// Stand-in for the mini-app video player's tip layer (com.baidu.swan.videoplayer.widget, a host
// program, not served): only the states that the gesture rules read.
package com.baidu.swan.videoplayer.widget;

public final class MediaTipStateLayer {

    private MediaTipStateLayer() {
    }

    /**
     * What the tip layer shows over the video: nothing (NORMAL), a loading tip, or an error.
     */
    public enum TipState {
        NORMAL,
        LOADING,
        ERROR
    }
}
