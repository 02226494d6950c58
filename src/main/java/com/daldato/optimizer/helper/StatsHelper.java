package com.daldato.optimizer.helper;

import android.util.Log;

/**
 * Counts of a module's actions. No stats SDK is part of the app, so the counts go to the log.
 */
public class StatsHelper {
    public static final String TAG = "StatsHelper";

    public static void report(String module, String action, int count) {
        Log.d(TAG, module + "." + action + " x" + count);
    }
}
