package com.baidu.gamebooster.boosterui.ui.utils;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.baidu.gamebooster.boosterui.api.base.IDataStatAgent;

import java.util.Map;

/**
 * 统计相关接口默认实现
 */

public class DefaultDataStatAgent implements IDataStatAgent {
    /**
     * Debug-log tag shared by every method.
     */
    private static final String TAG = "DSA";
    @Override
    public void trackFeedList(View feedView, String feedData) {
        // Views, event ids, labels and extra maps are all discarded; only the method name reaches
        // the log, so separate calls cannot be told apart in the output.
        Log.d(TAG,"trackFeedList");
    }

    @Override
    public void setFeedItem(View itemView, String feedId, String instanceId) {
        Log.d(TAG,"setFeedItem");
    }

    @Override
    public void reportLabelEvent(String eventId, String label) {
        Log.d(TAG,"reportLabelEvent");
    }

    @Override
    public void reportLabelEvent(String eventId, String label, String obj, String adId) {
        Log.d(TAG,"reportLabelEvent");
    }

    @Override
    public void reportEvent(String eventId) {
        Log.d(TAG,"reportEvent");
    }

    @Override
    public void reportEvent(String eventId, String label) {
        Log.d(TAG,"reportEvent");
    }

    @Override
    public void reportEvent(String eventId, String label, int acc) {
        Log.d(TAG,"reportEvent");
    }

    @Override
    public void reportEvent(String eventId, String label, String obj, String adId) {
        Log.d(TAG,"reportEvent");
    }

    @Override
    public void reportEvent(String eventId, String label, int acc, Map<String, String> extendValues) {
        Log.d(TAG,"reportEvent");
    }

    @Override
    public void reportEventStart(String eventName, String label) {
        Log.d(TAG,"reportEventStart");
    }

    @Override
    public void reportEventEnd(String eventName, String label) {
        Log.d(TAG,"reportEventEnd");
    }

    @Override
    public void onPageStart(String activityName) {
        Log.d(TAG,"onPageStart");
    }

    @Override
    public void onPageEnd(String activityName) {
        Log.d(TAG,"onPageEnd");
    }

    @Override
    public String getDeviceId(Context context) {
        // Same constant on every device, whatever context is passed.
        return "0";
    }

}
