/*
 * Every event and label report goes to reportDetail, with the label as its count argument; timed
 * events and pages both go to reportStart and reportEnd, keyed by the event or activity name
 * alone.
 */
package com.baidu.gamebooster.boosterui.api.stats;

import com.baidu.gamebooster.boosterui.ui.utils.DefaultDataStatAgent;

import java.util.Collections;
import java.util.Map;

/**
 * A host's four stats calls as the booster's stat agent (BoosterUI.setDataStatAgent): each of the
 * agent's reports goes to one of them; the device id and feed tracking stay the default agent's.
 */
public abstract class StatsListener extends DefaultDataStatAgent {

    public abstract void reportEvent(String event);

    public abstract void reportDetail(String event, String count, int todoSamplePercent,
                                      Map<String, String> paramsMap);

    public abstract void reportStart(String event);

    public abstract void reportEnd(String event);

    @Override
    public void reportEvent(String eventId, String label) {
        reportDetail(eventId, label, 1, null);
    }

    @Override
    public void reportEvent(String eventId, String label, int acc) {
        reportDetail(eventId, label, acc, null);
    }

    @Override
    public void reportEvent(String eventId, String label, int acc, Map<String, String> extendValues) {
        reportDetail(eventId, label, acc, extendValues);
    }

    /**
     * The object and ad id travel as a one-entry immutable map with obj as its key: ("e", "l",
     * "o", "a") gives reportDetail("e", "l", 1, {o=a}).
     */
    @Override
    public void reportEvent(String eventId, String label, String obj, String adId) {
        reportDetail(eventId, label, 1, Collections.singletonMap(obj, adId));
    }

    @Override
    public void reportLabelEvent(String eventId, String label) {
        reportDetail(eventId, label, 1, null);
    }

    @Override
    public void reportLabelEvent(String eventId, String label, String obj, String adId) {
        reportDetail(eventId, label, 1, Collections.singletonMap(obj, adId));
    }

    /**
     * The label is dropped, so starts of one event with different labels reach the host alike.
     */
    @Override
    public void reportEventStart(String eventName, String label) {
        reportStart(eventName);
    }

    @Override
    public void reportEventEnd(String eventName, String label) {
        reportEnd(eventName);
    }

    @Override
    public void onPageStart(String activityName) {
        reportStart(activityName);
    }

    @Override
    public void onPageEnd(String activityName) {
        reportEnd(activityName);
    }
}
