/*
 * Forwards tagged messages to android.util.Log, passing a null message on as the text "null".
 */
package com.baidu.gamebox.common.util;

import android.util.Log;

/**
 * The app's log, through android.util.Log.
 */
public final class AppLog {

    private AppLog() {
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    /**
     * Same as error: both log at error level.
     */
    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
