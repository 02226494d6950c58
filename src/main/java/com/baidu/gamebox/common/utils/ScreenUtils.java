/*
 * Switches an activity's window to sticky immersive full screen.
 */
package com.baidu.gamebox.common.utils;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Screen helpers.
 */
public class ScreenUtils {

    /**
     * Hides the status and navigation bars (immersive), keeping the screen on.
     */
    public static void adjustFullScreen(Activity activity) {
        Window window = activity.getWindow();
        // With no window there is nothing to set.
        if (window == null) {
            return;
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The LAYOUT flags lay content out as if the bars were hidden, so it does not shift when
        // they appear; IMMERSIVE_STICKY lets a swipe show the bars briefly before they hide again.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
