/*
 * Runs each GET on a new thread named "feedback-request", with its traffic tagged and an optional
 * sleep first. A 200 answer's body is parsed as JSON. Any exception, including a timeout, bad JSON
 * or an interrupted sleep, leaves json null and is logged only when SHOULD_LOG is set. The
 * callback runs once per call, on that thread.
 */
package com.daldato.feedback.network;

import android.content.Context;
import android.net.TrafficStats;

import app.settings.Logger;

import com.daldato.library.dxbase.DXBConfig;
import com.daldato.library.dxbase.DXBNetworkState;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URI;

import lib.mobile.base.util.IoUtils;

/**
 * The feedback library's JSON GET, on a thread of its own.
 */
public class JsonRequest {

    /**
     * Called on the request's thread with the answer's JSON (null when there is none) and the time
     * the request was sent.
     */
    public interface Callback {
        void onResponse(JSONObject json, long requestTime);
    }

    private JsonRequest() {
    }

    /**
     * GETs uri after delayMillis, its traffic counted under trafficTag.
     */
    public static void get(final Context context, final int trafficTag, final URI uri, final long delayMillis,
                         final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Tags the thread before any socket is opened, so the whole exchange is counted
                // under trafficTag.
                TrafficStats.setThreadStatsTag(trafficTag);
                JSONObject json = null;
                long requestTime = System.currentTimeMillis();
                try {
                    if (delayMillis > 0) {
                        Thread.sleep(delayMillis);
                    }
                    // Taken again after the sleep, so requestTime marks when the request went out,
                    // not when it was scheduled.
                    requestTime = System.currentTimeMillis();
                    HttpURLConnection conn = DXBNetworkState.openConnection(context, uri.toString());
                    try {
                        // Each of connecting and reading fails after 15 s, which ends in the catch
                        // below with json null.
                        conn.setConnectTimeout(15000);
                        conn.setReadTimeout(15000);
                        // Any status other than 200 leaves json null without reading the body.
                        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            json = new JSONObject(IoUtils.readStream(conn.getInputStream()));
                        }
                    } finally {
                        conn.disconnect();
                    }
                } catch (Exception e) {
                    if (DXBConfig.SHOULD_LOG) {
                        Logger.e("feedback request failed: " + e);
                    }
                } finally {
                    TrafficStats.clearThreadStatsTag();
                }
                // Runs after the tag is cleared, for success and failure alike; on failure, json
                // is null.
                callback.onResponse(json, requestTime);
            }
        }, "feedback-request").start();
    }
}
