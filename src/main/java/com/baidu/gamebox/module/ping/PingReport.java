/*
 * Probes each host of a comma-separated list on a background thread and logs whether it answered
 * and how long that took; nothing goes back to the caller.
 */
package com.baidu.gamebox.module.ping;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.baidu.gamebox.common.utils.LogHelper;
import com.daldato.optimizer.threadpool.DxOptThreadPool;

import java.net.InetAddress;

/**
 * Measures how long the nodes of the settings' ping list ("a,b,c") take to answer, and reports it
 * (to the log: no stats SDK is part of the app).
 */
public class PingReport {
    public static final String TAG = "PingReport";
    /**
     * Hosts are tried one after another, so each unreachable one holds up the rest by about this
     * long.
     */
    public static final int TIMEOUT_MS = 1000;

    public static void reportPing(Context context, final String pingIps, final String pkg) {
        // With a null or empty list, no background task is queued.
        if (TextUtils.isEmpty(pingIps)) {
            return;
        }
        DxOptThreadPool.getInstance().addBkgTask(new Runnable() {
            @Override
            public void run() {
                for (String host : pingIps.split(",")) {
                    // Entries are trimmed and blanks are skipped, so "a, ,b" probes only a and b.
                    host = host.trim();
                    if (host.isEmpty()) {
                        continue;
                    }
                    long start = SystemClock.elapsedRealtime();
                    boolean reachable;
                    try {
                        // The logged time includes any name lookup by getByName. Any failure, such
                        // as an unknown host, counts as unreachable.
                        reachable = InetAddress.getByName(host).isReachable(TIMEOUT_MS);
                    } catch (Exception e) {
                        reachable = false;
                    }
                    LogHelper.d(TAG, "ping pkg=%s host=%s reachable=%b time=%dms", pkg, host, reachable,
                            SystemClock.elapsedRealtime() - start);
                }
            }
        });
    }
}
