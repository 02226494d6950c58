/*
 * Entry point for usage events; each event and its parameters pass to StatisticsReporter
 * unchanged.
 */
package com.brivitor.sdk.basic.helper.statistics;

import java.util.Map;

public final class StatisticsHelper {

    private StatisticsHelper() {
    }

    public static void onEvent(String event, Map<String, String> params) {
        StatisticsReporter.onEvent(event, params);
    }
}
