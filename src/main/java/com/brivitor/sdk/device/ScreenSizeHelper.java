/*
 * Reads the default display's size in pixels for an activity.
 */
package com.brivitor.sdk.device;

import android.app.Activity;
import android.util.DisplayMetrics;

public final class ScreenSizeHelper {

    private ScreenSizeHelper() {
    }

    private static DisplayMetrics metrics(Activity activity) {
        // With a null activity the metrics are never filled, so both getters return 0 instead of
        // throwing.
        DisplayMetrics dm = new DisplayMetrics();
        if (activity != null) {
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        }
        return dm;
    }

    public static int getScreenWidth(Activity activity) {
        return metrics(activity).widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        return metrics(activity).heightPixels;
    }
}
