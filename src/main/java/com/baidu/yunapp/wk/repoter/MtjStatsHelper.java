package com.baidu.yunapp.wk.repoter;

import android.content.Context;

import com.baidu.gamebox.common.utils.DeviceUtils;
import com.baidu.gamebox.common.utils.LogHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Event statistics (event id, label, count, attributes). No stats SDK is part of the app, so the
 * events are logged and the latest ones kept in memory.
 */
public final class MtjStatsHelper {
    private static final String TAG = "MtjStatsHelper";

    /** How many of the latest events are kept. */
    private static final int MAX_EVENTS = 500;

    private static final LinkedList<Event> sEvents = new LinkedList<>();

    /**
     * One reported event.
     */
    public static final class Event {
        public final String eventId;
        public final String label;
        public final int count;
        public final Map<String, String> attributes;
        public final long time;

        Event(String eventId, String label, int count, Map<String, String> attributes) {
            this.eventId = eventId;
            this.label = label;
            this.count = count;
            this.attributes = attributes;
            this.time = System.currentTimeMillis();
        }

        @Override
        public String toString() {
            return eventId + "[" + label + "] x" + count + (attributes == null ? "" : " " + attributes);
        }
    }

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
        Map<String, String> attributes = new HashMap<>();
        attributes.put(key, value);
        reportEvent(eventId, label, 1, attributes);
    }

    public static void reportEvent(String eventId, String label, int count, Map<String, String> attributes) {
        Event event = new Event(eventId, label, count,
                attributes == null ? null : new HashMap<>(attributes));
        LogHelper.d(TAG, "reportEvent %s", event);
        synchronized (sEvents) {
            sEvents.add(event);
            if (sEvents.size() > MAX_EVENTS) {
                sEvents.removeFirst();
            }
        }
    }

    /**
     * The kept events, oldest first.
     */
    public static List<Event> getEvents() {
        synchronized (sEvents) {
            return Collections.unmodifiableList(new ArrayList<>(sEvents));
        }
    }

    /**
     * The device id the events are counted under: the app's CUID.
     */
    public static String getDeviceId(Context context) {
        return DeviceUtils.getCUID();
    }
}
