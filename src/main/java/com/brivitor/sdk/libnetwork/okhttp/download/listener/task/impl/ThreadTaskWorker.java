/*
 * Runnable that carries one DownloadInfo2 and three flags, a plain paused flag plus atomic running
 * and cancelled flags, all false at start. HandlerTaskWorker creates one per instance.
 */
package com.brivitor.sdk.libnetwork.okhttp.download.listener.task.impl;

import com.baidu.protect.sdk.A;
import com.brivitor.sdk.libnetwork.okhttp.download.DownloadInfo2;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * in Thread
 *
 */
public class ThreadTaskWorker implements Runnable {
    /**
     * Starts null; with no constructor taking a task, it gets a value only through setTask or
     * direct field access.
     */
    public DownloadInfo2 task;
    public boolean paused = false;
    public AtomicBoolean running = new AtomicBoolean(false);
    public AtomicBoolean cancelled = new AtomicBoolean(false);

    private void download() {
        A.V(-14738, this, null);
    }

    public boolean isStopped() {
        return A.Z(-14737, this, null);
    }

    public void pause() {
        A.V(-14740, this, null);
    }

    public void setTask(DownloadInfo2 task) {
        A.V(-14739, this, task);
    }

    public boolean isRunning() {
        return A.Z(-14830, this, null);
    }

    @Override
    public void run() {
        A.V(-14829, this, null);
    }

}
