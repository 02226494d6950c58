package com.baidu.yunapp.wk.repoter;

import android.content.Context;
import android.view.View;

import com.baidu.gamebox.common.utils.DeviceUtils;
import com.baidu.gamebox.common.utils.LogHelper;

import java.util.Collections;
import java.util.Map;

/**
 * Event statistics (event id, label, count, attributes). No stats SDK is part of the app, so the
 * events go to the log.
 */
public final class MtjStatsHelper {
    private static final String TAG = "MtjStatsHelper";

    private MtjStatsHelper() {
    }

    public static void reportEvent(String eventId) {
        reportEvent(eventId, "", 1, null);
    }

    public static void reportEvent(String eventId, String label) {
        reportEvent(eventId, label, 1, null);
    }

    /**
     * An event with one attribute, key = value.
     */
    public static void reportEvent(String eventId, String label, String key, String value) {
        reportEvent(eventId, label, 1, Collections.singletonMap(key, value));
    }

    public static void reportEvent(String eventId, String label, int count, Map<String, String> attributes) {
        LogHelper.d(TAG, "reportEvent %s[%s] x%d %s", eventId, label, count, attributes);
    }

    /**
     * An event counted under a label (for example the kind of user).
     */
    public static void reportLabelEvent(String eventId, String label) {
        reportEvent(eventId, label, 1, null);
    }

    /**
     * An event under a label with one attribute, key = value.
     */
    public static void reportLabelEvent(String eventId, String label, String key, String value) {
        reportEvent(eventId, label, key, value);
    }

    /**
     * The start of a timed event (its time runs until reportEventEnd with the same label).
     */
    public static void reportEventStart(String eventId, String label) {
        LogHelper.d(TAG, "reportEventStart %s[%s]", eventId, label);
    }

    public static void reportEventEnd(String eventId, String label) {
        LogHelper.d(TAG, "reportEventEnd %s[%s]", eventId, label);
    }

    /**
     * Counts a feed list's item views under the page's name (to the log, as the events).
     */
    public static void trackFeedList(View list, String pageName) {
        LogHelper.d(TAG, "trackFeedList %s on %s", list, pageName);
    }

    /**
     * Names a feed item for the feed's item views.
     */
    public static void setFeedItem(View item, String title, String id) {
        LogHelper.d(TAG, "setFeedItem %s %s", id, title);
    }

    /**
     * The device id the events are counted under: the app's CUID.
     */
    public static String getDeviceId(Context context) {
        return DeviceUtils.getCUID();
    }
}
