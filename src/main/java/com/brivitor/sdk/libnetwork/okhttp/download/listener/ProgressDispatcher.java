/*
 * Receives byte progress for one DownloadInfo2 and relays it through a TaskWorker chosen once in
 * the constructor: InlineTaskWorker when the task asks for callbacks on the current thread,
 * otherwise HandlerTaskWorker.
 */
package com.brivitor.sdk.libnetwork.okhttp.download.listener;

import com.baidu.protect.sdk.A;
import com.brivitor.sdk.libnetwork.okhttp.download.DownloadInfo2;
import com.brivitor.sdk.libnetwork.okhttp.download.listener.task.TaskWorker;
import com.brivitor.sdk.libnetwork.okhttp.download.listener.task.impl.HandlerTaskWorker;
import com.brivitor.sdk.libnetwork.okhttp.download.listener.task.impl.InlineTaskWorker;

/**
 * Download-Progress Listener Dispatcher
 *
 */

public class ProgressDispatcher implements ProgressListener {

    public DownloadInfo2 task;
    public TaskWorker worker;
    public boolean completed;

    public ProgressDispatcher(DownloadInfo2 task) {
        this.task = task;
        // The worker is fixed for this dispatcher's lifetime, so changing the task's callback
        // setting later does not swap it; build a new dispatcher for that.
        if (task.isCallbackInCurrentThread()) {
            worker = new InlineTaskWorker(task);
        } else {
            worker = new HandlerTaskWorker(task);
        }
    }

    private void resetState() {
        A.V(-14831, this, null);
    }

    @Override
    public void onProgress(long currentBytes, long contentLength, boolean done) {
        A.V(-14826, this, currentBytes, contentLength, done);
    }

}
