/*
 * Thin static wrappers that pass a tag, a message and an optional throwable straight to
 * android.util.Log at the debug, info, warn and error levels. Nothing is filtered here, so each
 * call reaches the system log.
 */
package com.daldato.optimizer.commontools;

import android.util.Log;

/**
 * The optimizer library's logging, through android.util.Log.
 */
public class LibLogger {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
