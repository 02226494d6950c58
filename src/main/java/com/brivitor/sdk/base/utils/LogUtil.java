/*
 * Writes SDK info messages to Android's log under one tag; a null message prints as "null".
 */
package com.brivitor.sdk.base.utils;

import android.util.Log;

public final class LogUtil {

    private static final String TAG = "BrivitorSdk";

    private LogUtil() {
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
