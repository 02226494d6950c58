/*
 * Implements the progress listener by keeping the notifier given at construction and a cancelled
 * flag. Each onProgress call passes this and all four arguments to A.V.
 */
package com.brivitor.sdk.libnetwork.okhttp.progress.upload;

import com.baidu.protect.sdk.A;
import com.brivitor.sdk.libnetwork.okhttp.progress.ProgressListener;
import com.brivitor.sdk.libnetwork.okhttp.progress.TransferInfo;

public class ProgressListenerAdapter implements ProgressListener {
    public ProgressNotifier notifier;
    /**
     * Starts false.
     */
    public boolean cancelled;

    public ProgressListenerAdapter(ProgressNotifier notifier) {
        this.notifier = notifier;
    }

    @Override
    public void onProgress(TransferInfo info,
                           long currentByte,
                           long contentSize,
                           boolean done) {
        A.V(-14662, this, info, currentByte, contentSize, done);
    }
}
