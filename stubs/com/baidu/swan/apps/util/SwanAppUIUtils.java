// Stand-in for the mini-app runtime (com.baidu.swan, a host program, not served): its screen-size
// helpers, from the display metrics and the system's dimensions.
package com.baidu.swan.apps.util;

import android.content.Context;
import android.content.res.Resources;

import com.baidu.swan.apps.ioc.SwanAppRuntime;

public final class SwanAppUIUtils {

    private SwanAppUIUtils() {
    }

    public static int dp2px(float dp) {
        return (int) (dp2pxf(dp) + 0.5f);
    }

    public static float dp2pxf(float dp) {
        return dp * SwanAppRuntime.getAppContext().getResources().getDisplayMetrics().density;
    }

    private static int systemDimen(Resources resources, String name) {
        int id = resources.getIdentifier(name, "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public static int getStatusBarHeight() {
        return systemDimen(SwanAppRuntime.getAppContext().getResources(), "status_bar_height");
    }

    /**
     * The status bar's height as the mini-app's own bar lays it out: the system's.
     */
    public static int getCustomStatusBarHeight() {
        return getStatusBarHeight();
    }

    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getBottomBarHeight(Context context) {
        return systemDimen(context.getResources(), "navigation_bar_height");
    }
}
