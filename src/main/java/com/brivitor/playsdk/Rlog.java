package com.brivitor.playsdk;

import android.util.Log;

/**
 * The SDK's log. switchLog(true) turns the debug lines on; writeLog lines always go out.
 */
public class Rlog {
    public static final String TAG = "PlaySDK";

    private static volatile boolean sEnabled;

    public static void switchLog(boolean enabled) {
        sEnabled = enabled;
    }

    public static void d(String msg) {
        if (sEnabled) {
            Log.d(TAG, msg);
        }
    }

    public static void w(String msg) {
        if (sEnabled) {
            Log.w(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (sEnabled) {
            Log.e(TAG, msg);
        }
    }

    public static void writeLog(String msg) {
        Log.i(TAG, msg);
    }
}
