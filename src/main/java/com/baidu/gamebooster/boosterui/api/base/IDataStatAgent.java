/*
 * Analytics contract through which the UI reports page views, events and feed views;
 * BoosterUI.getDataStatAgent returns the installed agent or a DefaultDataStatAgent. onPageStart
 * and onPageEnd pair by page id, as the fragments call them with TrackConst page names, and
 * reportEventStart and reportEventEnd pair by event and label.
 */
package com.baidu.gamebooster.boosterui.api.base;

import android.content.Context;
import android.view.View;

import java.util.Map;

public interface IDataStatAgent {
    String getDeviceId(Context context);

    void onPageStart(String pageId);

    void onPageEnd(String pageId);

    void reportEvent(String event);

    void reportEvent(String event, String label);

    void reportEvent(String event, String label, int flow);

    void reportEvent(String event, String label, int flow, Map<String, String> extra);

    void reportLabelEvent(String event, String label);

    void reportLabelEvent(String event, String label, String key, String extra);

    void reportEvent(String event, String label, String key, String extra);

    void reportEventStart(String event, String label);

    void reportEventEnd(String event, String label);

    void trackFeedList(View view, String listId);

    void setFeedItem(View view, String listId, String itemId);
}
