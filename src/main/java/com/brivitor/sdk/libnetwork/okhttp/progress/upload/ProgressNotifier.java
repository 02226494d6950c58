/*
 * Pairs an upload task with a main-thread Handler and a ProgressUpdater of its own; notifyProgress
 * is synchronized, so calls on one notifier never overlap.
 */
package com.brivitor.sdk.libnetwork.okhttp.progress.upload;

import android.os.Handler;
import android.os.Looper;

import com.baidu.protect.sdk.A;
import com.brivitor.sdk.libnetwork.okhttp.progress.TransferInfo;

public class ProgressNotifier {
    public Handler handler;
    public ProgressUpdater updater = new ProgressUpdater();
    public UploadTask task;

    public ProgressNotifier(UploadTask task) {
        this.task = task;
        // Works from any thread, and anything posted to this Handler runs on the main thread.
        handler = new Handler(Looper.getMainLooper());
    }

    public synchronized void notifyProgress(TransferInfo info,
                                            long currentByte,
                                            boolean done) {
        A.V(-14674, this, info, currentByte, done);
    }
}
