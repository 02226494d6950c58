package com.brivitor.sdk.device.helper;

import android.app.Activity;
import android.graphics.Color;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Sets the play screen up: full screen and kept on, the picture on black.
 */
public final class PlayViewHelper {

    private PlayViewHelper() {
    }

    public static void bindContentLayout(Activity activity, FrameLayout contentLayout) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (contentLayout != null) {
            contentLayout.setBackgroundColor(Color.BLACK);
        }
    }
}
