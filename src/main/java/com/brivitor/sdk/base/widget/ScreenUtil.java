/*
 * Reads display sizes for an activity: the navigation bar height, found by comparing real and app
 * display metrics, and the height the app sees.
 */
package com.brivitor.sdk.base.widget;

import android.app.Activity;
import android.util.DisplayMetrics;

public final class ScreenUtil {

    private ScreenUtil() {
    }

    /**
     * @return the height of the system's navigation bar, 0 when there is none
     */
    public static int getNavigationBarHeight(Activity activity) {
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics shown = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(real);
        activity.getWindowManager().getDefaultDisplay().getMetrics(shown);
        // Equal sizes mean no bar takes space, e.g. 1080x2400 for both gives 0; 1080x2400 real
        // against 1080x2274 shown goes on to read the system dimen.
        if (real.heightPixels == shown.heightPixels && real.widthPixels == shown.widthPixels) {
            return 0;
        }
        int id = activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        // getIdentifier gives 0 when the platform has no such dimen, which yields 0 here too.
        return id == 0 ? 0 : activity.getResources().getDimensionPixelSize(id);
    }

    public static int getScreenHeight(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }
}
