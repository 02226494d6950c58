/*
 * Passes each call straight to android.util.Log at a fixed level. The debug methods log at debug
 * level, and info, i and log at info level. warn logs at warn level, and every other method at
 * error level. The methods that take only a throwable log under the shared TAG; the rest use the
 * caller's tag.
 */
package com.baidu.searchbox.veloce.common.util.log;

import android.util.Log;

/**
 * The runtime's log, over android.util.Log.
 */
public class VeloceLog {
    /**
     * Tag for logException, logThrowable and printStackTrace when they are given only a throwable.
     */
    private static final String TAG = "Veloce";

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg, Throwable t) {
        Log.d(tag, msg, t);
    }

    public static void debug(String tag, Throwable t) {
        // Logs an empty message, so the entry holds just the throwable's stack trace.
        Log.d(tag, "", t);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void info(String tag, String msg, Throwable t) {
        Log.i(tag, msg, t);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void i(String tag, String msg, Throwable t) {
        Log.i(tag, msg, t);
    }

    /**
     * Logs at info level, like info and i.
     */
    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void log(String tag, String msg, Throwable t) {
        Log.i(tag, msg, t);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void warn(String tag, String msg, Throwable t) {
        Log.w(tag, msg, t);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    public static void error(String tag, Throwable t) {
        Log.e(tag, "", t);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logErrorWithThrowable(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    public static void logException(String tag, Throwable t) {
        Log.e(tag, "", t);
    }

    public static void logException(Throwable t) {
        Log.e(TAG, "", t);
    }

    public static void logThrowable(String tag, Throwable t) {
        Log.e(tag, "", t);
    }

    public static void logThrowable(Throwable t) {
        Log.e(TAG, "", t);
    }

    /**
     * Writes the stack trace through Log.e under TAG.
     */
    public static void printStackTrace(Throwable t) {
        Log.e(TAG, "", t);
    }
}
