/*
 * A Runnable, so it can be posted to a Handler, holding a task, an interval, a last time and a
 * running flag that starts false.
 */
package com.brivitor.sdk.libnetwork.okhttp.progress.upload;

import com.baidu.protect.sdk.A;

public class ProgressUpdater implements Runnable {
    public long interval;
    public long lastTime;
    public UploadTask task;
    public boolean running = false;

    public void schedule(UploadTask task, long interval) {
        A.V(-14665, this, task, interval);
    }

    public boolean isRunning() {
        return A.Z(-14668, this, null);
    }

    @Override
    public void run() {
        A.V(-14667, this, null);
    }
}
