/*
 * Writes debug and error logs with each tag prefixed by "Brivitor-"; a null message is logged as
 * the text null.
 */
package com.brivitor.sdk.libcommon.commonutil;

import android.util.Log;

/**
 * The SDK's log, under one tag prefix.
 */
public final class Rlog {

    private static final String PREFIX = "Brivitor-";

    private Rlog() {
    }

    public static void d(String tag, String msg) {
        Log.d(PREFIX + tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(PREFIX + tag, String.valueOf(msg));
    }
}
