/*
 * Declares the show and hide calls for the float menu, keyboard and vertical menu, plus a menu
 * toggle, a float[] position query and a dismiss notice.
 */
package com.brivitor.sdk.device.biz.play.control;

/**
 * 悬浮球/菜单交互回调接口。
 */
public interface FloatMenuCallback {
    void showFloatMenu();
    void hideFloatMenu();
    void showKeyboard();
    void hideKeyboard();
    void showVerticalMenu();
    void hideVerticalMenu();
    void toggleMenu();
    float[] getFloatViewPosition();
    void onDismiss();
}
