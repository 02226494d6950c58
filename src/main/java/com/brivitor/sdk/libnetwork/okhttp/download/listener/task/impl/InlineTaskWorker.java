/*
 * Worker that ProgressDispatcher picks when the task wants callbacks on the calling thread; it
 * carries a paused flag that starts false.
 */
package com.brivitor.sdk.libnetwork.okhttp.download.listener.task.impl;

import com.baidu.protect.sdk.A;
import com.brivitor.sdk.libnetwork.okhttp.download.DownloadInfo2;
import com.brivitor.sdk.libnetwork.okhttp.download.listener.task.TaskWorker;

/**
 * Same Thread Dispatcher
 *
 */
public class InlineTaskWorker extends TaskWorker {
    public boolean paused = false;

    public InlineTaskWorker(DownloadInfo2 task) {
        super(task);
    }

    @Override
    public void execute() {
        A.V(-14743, this, null);
    }
}
