package com.baidu.yunapp.wk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import core.common.utils.app.AppContextProvider;

/**
 * Screen size and device performance class.
 */
public final class UiUtils {

    private UiUtils() {
    }

    /**
     * Width of the display in pixels.
     */
    public static int getScreenWidth(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    /**
     * Height of the display in pixels.
     */
    public static int getScreenHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    private static DisplayMetrics getDisplayMetrics(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    /**
     * A low-end device: the system says it is low on memory, or it has fewer than 4 cores. Such
     * devices get longer delays before background work.
     */
    public static boolean isLowPerf() {
        return isLowRamDevice() || Runtime.getRuntime().availableProcessors() < 4;
    }

    /**
     * A high-end device: not low on memory and at least 8 cores.
     */
    public static boolean isHighPerf() {
        return !isLowRamDevice() && Runtime.getRuntime().availableProcessors() >= 8;
    }

    private static boolean isLowRamDevice() {
        ActivityManager am = (ActivityManager) AppContextProvider.getAppContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        return am != null && am.isLowRamDevice();
    }
}
