/*
 * Writes SDK errors to Android's error log under one tag; a null message prints as "null".
 */
package com.brivitor.sdk.base.utils;

import android.util.Log;

public final class LogHelper {

    private static final String TAG = "BrivitorSdk";

    private LogHelper() {
    }

    public static void printError(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
