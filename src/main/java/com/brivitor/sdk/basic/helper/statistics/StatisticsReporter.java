package com.brivitor.sdk.basic.helper.statistics;

import android.util.Log;

import java.util.Map;

/**
 * The SDK's usage events; they go to the log.
 */
public final class StatisticsReporter {

    public static final String TAG = "BrivitorStat";

    private StatisticsReporter() {
    }

    public static void onEvent(String event, Map<String, String> params) {
        Log.i(TAG, params == null || params.isEmpty() ? event : event + " " + params);
    }
}
