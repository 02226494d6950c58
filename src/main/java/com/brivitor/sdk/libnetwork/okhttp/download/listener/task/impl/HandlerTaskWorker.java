/*
 * Worker holding a Handler on the main looper and its own ThreadTaskWorker, with execute as its
 * only entry point.
 */
package com.brivitor.sdk.libnetwork.okhttp.download.listener.task.impl;

import android.os.Handler;
import android.os.Looper;

import com.baidu.protect.sdk.A;
import com.brivitor.sdk.libnetwork.okhttp.download.DownloadInfo2;
import com.brivitor.sdk.libnetwork.okhttp.download.listener.task.TaskWorker;

public class HandlerTaskWorker extends TaskWorker {

    /**
     * Bound to the main looper at construction, so this worker can be built on any thread,
     * including one without a looper.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public ThreadTaskWorker worker = new ThreadTaskWorker();

    public HandlerTaskWorker(DownloadInfo2 task) {
        super(task);
    }

    @Override
    public void execute() {
        A.V(-14832, this, null);
    }
}
