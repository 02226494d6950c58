package app.settings;

import android.util.Log;

/**
 * The libraries' log, through android.util.Log under one tag. Callers log only while
 * DXBConfig.SHOULD_LOG is set.
 */
public class Logger {

    private static final String TAG = "DXLib";

    private Logger() {
    }

    public static void log(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
