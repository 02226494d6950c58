/*
 * fetch reads the stored copy from prefs into sConfig only while sConfig is null, then calls
 * refreshIfDue. Under the class lock and the sNextRefresh deadline, refreshIfDue queues refresh on
 * the background pool. refresh sends the stored ETag as If-None-Match. A success stores the body,
 * the ETag and the time, then swaps sConfig. A 304 only stamps the time.
 */
package com.baidu.yunapp.wk.net;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.baidu.gamebox.common.utils.LogHelper;
import com.baidu.yunapp.wk.base.WKServerUrl;
import com.daldato.optimizer.threadpool.DxOptThreadPool;
import com.daldato.optimizer.utils.HttpUtils;
import com.daldato.optimizer.utils.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Cloud config: one JSON object of remote switches ("app_review_switch", "wk_home_tab", ...).
 * {@link #fetch(Context)} answers at once with the stored copy (an empty object while there is
 * none) and, at most once an hour, refreshes that copy from {@link WKServerUrl#WK_NET_CONFIG} in
 * the background; the next fetch sees the new copy. A failed refresh keeps the stored copy.
 */
public final class NetConfig {
    private static final String TAG = "NetConfig";

    private static final long REFRESH_INTERVAL = 60 * 60 * 1000L;

    private static final String HEADER_ETAG = "ETag";

    /**
     * volatile, so a copy swapped in by the background refresh is seen by fetch on any thread
     * without taking the lock.
     */
    private static volatile JSONObject sConfig;

    /**
     * Read and written only inside the synchronized refreshIfDue. It starts at 0, so the first
     * fetch in a process is always due.
     */
    private static long sNextRefresh;

    private NetConfig() {
    }

    public static JSONObject fetch(Context context) {
        JSONObject config = sConfig;
        // The local config is what this call returns, so a refresh queued below never changes this
        // call's answer.
        if (config == null) {
            config = parse(NetSwitchMgrPrefs.getConfig(context));
            sConfig = config;
        }
        refreshIfDue(context.getApplicationContext());
        return config;
    }

    private static JSONObject parse(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                return new JSONObject(json);
            } catch (JSONException e) {
                LogHelper.e(TAG, "parse() bad stored config", e);
            }
        }
        return new JSONObject();
    }

    private static synchronized void refreshIfDue(final Context context) {
        long now = SystemClock.elapsedRealtime();
        if (now < sNextRefresh) {
            return;
        }
        // The deadline moves before the task is queued, so a failed or offline refresh waits a
        // full hour too. For example, a fetch at 5000 ms elapsed sets the next one due at 3605000
        // ms.
        sNextRefresh = now + REFRESH_INTERVAL;
        DxOptThreadPool.getInstance().addBkgTask(new Runnable() {
            @Override
            public void run() {
                refresh(context);
            }
        });
    }

    private static void refresh(Context context) {
        if (!NetworkUtils.isNetworkAvaialble(context)) {
            return;
        }
        HttpUtils.HttpRequestConfig config = new HttpUtils.HttpRequestConfig();
        config.appendDxParams = false;
        config.requestHeaders = new HashMap<>();
        String etag = NetSwitchMgrPrefs.getETag(context, null);
        if (!TextUtils.isEmpty(etag)) {
            config.requestHeaders.put("If-None-Match", etag);
        }
        config.responseHeaderNames = Collections.singletonList(HEADER_ETAG);
        try {
            String body = HttpUtils.request(context, WKServerUrl.WK_NET_CONFIG, config);
            // Parsing comes before storing, so a body that is not a JSON object goes to the
            // generic catch, and the stored copy and ETag stay as they were.
            JSONObject fresh = new JSONObject(body);
            List<String> etags = config.responseHeaders != null
                    ? config.responseHeaders.get(HEADER_ETAG) : null;
            String newEtag = etags != null && !etags.isEmpty() ? etags.get(0) : null;
            NetSwitchMgrPrefs.setConfig(context, body, newEtag, System.currentTimeMillis());
            sConfig = fresh;
            LogHelper.d(TAG, "refresh() etag = %s, config = %s", newEtag, body);
        } catch (HttpUtils.RequestFailedException e) {
            // With 304 Not Modified the stored copy is still current, so sConfig and the stored
            // body are kept and only the confirmation time moves.
            if (e.getStatusCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
                NetSwitchMgrPrefs.setLastNetSwitchTime(context, System.currentTimeMillis());
            } else {
                LogHelper.e(TAG, "refresh() failed", e);
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "refresh() failed", e);
        }
    }
}
