package com.brivitor.playsdk.widget;

import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * The player view's input, passed on to the device.
 */
public interface PlayerEventHandler {
    void setOnKeyDown(int keyCode, KeyEvent event);

    void setOnKeyUp(int keyCode, KeyEvent event);

    void setOnTouchEvent(MotionEvent event);
}
