package com.brivitor.sdk.libcommon.commonutil;

import android.os.SystemClock;

/**
 * Drops repeated clicks: a click within the interval of the last accepted one is a repeat.
 */
public final class ClickUtil {

    private static final long FAST_CLICK_INTERVAL = 500;

    private static long sLastClickTime;

    private ClickUtil() {
    }

    public static boolean isFastDoubleClick() {
        return isFastDoubleClick(FAST_CLICK_INTERVAL);
    }

    public static synchronized boolean isFastDoubleClick(long interval) {
        long now = SystemClock.elapsedRealtime();
        if (sLastClickTime != 0 && now - sLastClickTime < interval) {
            return true;
        }
        sLastClickTime = now;
        return false;
    }

    public static boolean isFastClick() {
        return isFastDoubleClick(FAST_CLICK_INTERVAL);
    }
}
