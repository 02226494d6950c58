/*
 * Base for workers that run a callback step for one DownloadInfo2; each subclass decides the
 * thread in execute.
 */
package com.brivitor.sdk.libnetwork.okhttp.download.listener.task;

import com.brivitor.sdk.libnetwork.okhttp.download.DownloadInfo2;

/**
 * Task Dispatcher
 *
 */
public abstract class TaskWorker {

    public DownloadInfo2 task;

    public TaskWorker(DownloadInfo2 task) {
        this.task = task;
    }

    public abstract void execute();
}
