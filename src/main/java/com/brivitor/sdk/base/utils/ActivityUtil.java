package com.brivitor.sdk.base.utils;

import android.app.Activity;
import android.view.WindowManager;

public final class ActivityUtil {

    private ActivityUtil() {
    }

    /**
     * The SDK's pages: the window resizes for the soft keyboard, so that a page's inputs stay
     * in sight.
     */
    public static void setupWindow(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}
