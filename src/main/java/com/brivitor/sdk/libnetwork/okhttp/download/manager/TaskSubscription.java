/*
 * Pairs a queued DownloadInfo2 with the emitter of the observer waiting on it, and later with the
 * Disposable of its running download. DownloadManager2 finds entries by task equality.
 */
package com.brivitor.sdk.libnetwork.okhttp.download.manager;

import com.brivitor.sdk.libnetwork.okhttp.download.DownloadInfo2;

import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;

public class TaskSubscription {
    /**
     * Null until scheduleNext starts the download; entries still in pendingTasks never have one,
     * and removeTask disposes it only for running entries.
     */
    public Disposable disposable;
    public DownloadInfo2 task;
    public ObservableEmitter<DownloadInfo2> emitter;

    public TaskSubscription(DownloadInfo2 task, ObservableEmitter<DownloadInfo2> emitter) {
        this.task = task;
        this.emitter = emitter;
    }

    public Disposable getDisposable() {
        return disposable;
    }

    public DownloadInfo2 getTask() {
        return task;
    }

    public ObservableEmitter<DownloadInfo2> getEmitter() {
        return emitter;
    }

    public void setDisposable(Disposable disposable) {
        this.disposable = disposable;
    }
}
