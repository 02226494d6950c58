package com.baidu.gamebox.module.queue;

import android.content.Context;

import com.baidu.gamebox.common.utils.LogHelper;

/**
 * Statistics of the in-app queue (to the log: no stats SDK is part of the app).
 */
public class QueueReport {
    public static final String TAG = "QueueReport";

    /**
     * When the queue dialog was first shown (ms).
     */
    public static class QueueTracer {
        public long queueDialogShowTime;
    }

    public static void queueDialogShowReport(Context context, String pkg) {
        LogHelper.d(TAG, "queue dialog shown pkg=%s", pkg);
    }

    public static void queueHasDeviceReport(Context context, QueueTracer tracer, String pkg) {
        long waited = tracer != null ? System.currentTimeMillis() - tracer.queueDialogShowTime : -1;
        LogHelper.d(TAG, "queue has device pkg=%s waited=%dms", pkg, waited);
    }
}
