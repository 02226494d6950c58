// Stand-in for the mini-app runtime (com.baidu.swan, a host program, not served): the listener of
// the system keyboard's appearance.
package com.baidu.swan.apps.textarea;

public interface OnSoftGlobalLayoutChangeListener {
    void keyBoardShow(String tag, int height);

    void keyBoardHide(String tag, int height);

    void onGlobalLayout(String tag);
}
