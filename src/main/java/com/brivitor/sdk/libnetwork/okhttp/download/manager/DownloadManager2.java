/*
 * Queues file downloads, runs at most two at once and reports each through an RxJava Observable.
 * observeDownload builds a cold Observable whose subscription calls enqueue; scheduleNext moves
 * tasks from pendingTasks into runningTasks and calls startDownload, which either reports an
 * already downloaded file or issues a ranged request converted by FileResponseConverter. Success
 * and failure both end in notifyFinish, and disposal ends in removeTask; each saves the task's
 * state on an io thread and hands the freed slot to the next pending task. Every change to the two
 * collections happens inside a method synchronized on the manager instance.
 */
package com.brivitor.sdk.libnetwork.okhttp.download.manager;

import android.text.TextUtils;

import com.brivitor.sdk.libnetwork.NetworkManager;
import com.brivitor.sdk.libnetwork.retrofit.api.ServiceManager;
import com.brivitor.sdk.libnetwork.util.LogUtils;
import com.brivitor.sdk.libnetwork.util.StringUtils;
import com.brivitor.sdk.libnetwork.okhttp.download.DownloadInfo2;
import com.brivitor.sdk.libnetwork.okhttp.download.convert.FileResponseConverter;
import com.brivitor.sdk.libnetwork.okhttp.download.db.dao.DownloadDao;
import com.brivitor.sdk.libnetwork.okhttp.download.db.dao.DownloadDatabase;
import com.brivitor.sdk.libnetwork.okhttp.download.util.DownloadUtils2;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class DownloadManager2 {

    /**
     * Bounded at 128 waiting tasks. enqueue uses offer, so with 128 already waiting the next task
     * fails its observer with IllegalStateException instead of blocking the subscribing thread.
     */
    public BlockingQueue<TaskSubscription> pendingTasks = new LinkedBlockingQueue<>(128);

    // at most two downloads run at the same time
    public List<TaskSubscription> runningTasks = new ArrayList<>(2);

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * threads that skip the lock.
     */
    public static volatile DownloadManager2 instance;
    public static DownloadManager2 getInstance() {
        if (instance == null) {
            synchronized (DownloadManager2.class) {
                if (instance == null) {
                    instance = new DownloadManager2();
                }
            }
        }
        return instance;
    }

    /**
     * Starts one pending task per call (the next one too when that start throws), and only while
     * fewer than two are running. The method is synchronized, so the size checks and the poll see
     * a consistent state.
     */
    private synchronized void scheduleNext() {
        // Example: with two tasks running, a third subscriber's task stays in pendingTasks until
        // notifyFinish or removeTask frees a slot and calls here again.
        if (runningTasks.size() >= 2 || pendingTasks.size() == 0) {
            return;
        }

        LogUtils.logError("DownloadManager", "scheduleNext: " + Thread.currentThread().getName());
        TaskSubscription subscription = pendingTasks.poll();
        if (subscription != null) {
            ObservableEmitter<DownloadInfo2> emitter = subscription.getEmitter();
            // Added before the start, so that a file already downloaded, which calls notifyFinish
            // inside startDownload, frees its slot. If startDownload throws, the task leaves
            // runningTasks, its observer gets the error and the next pending task starts.
            runningTasks.add(subscription);
            try {
                // For a file already on disk, startDownload finishes on this thread before
                // returning; the lock is reentrant, so its notifyFinish call re-enters without
                // blocking.
                Disposable disposable = startDownload(subscription.getTask(), emitter);
                subscription.setDisposable(disposable);
            } catch (Exception e) {
                runningTasks.remove(subscription);
                emitter.onError(e);
                // Each failing task has already been polled off the queue, so this recursion stops
                // once a start succeeds or the queue is empty.
                scheduleNext();
            }
        }
    }

    /**
     * Called when an observer disposes. A running task is disposed and its progress saved; a
     * pending one is only dropped. A freed running slot goes to the next pending task.
     */
    private synchronized void removeTask(DownloadInfo2 info) {
        TaskSubscription subscription = findRunningTask(info);
        if (subscription != null) {
            // Not null here: scheduleNext sets the disposable under this lock, and a start that
            // throws takes the subscription out of runningTasks again.
            subscription.getDisposable().dispose();
            // The state is written asynchronously on an io thread, so the slot is released here
            // without waiting for the database.
            saveTaskState(info);
            runningTasks.remove(subscription);
            scheduleNext();
        } else {
            // Not running means it may still be waiting; if it is in neither collection, as after
            // a normal finish, nothing happens.
            subscription = findPendingTask(info);
            if (subscription != null) {
                pendingTasks.remove(subscription);
            }
        }
    }

    private void saveTaskState(DownloadInfo2 info) {
        Observable.create(new ObservableOnSubscribe<DownloadInfo2>() {
            @Override
            public void subscribe(ObservableEmitter<DownloadInfo2> emitter) {
                try {
                    DownloadDao dao = DownloadDatabase.getDao(
                            NetworkManager.getInstance().getContext());

                    // Example: total 5000 with current 5000 marks the row finished; total 5000
                    // with current 1200, or a total of 0, only updates it, so a zero-total record
                    // is never marked finished here.
                    long totalSize = info.getTotalSize();
                    if (totalSize != 0 && totalSize == info.getCurrentSize()) {
                        dao.markFinished(info);
                    } else {
                        dao.update(info);
                    }
                } catch (Exception e) {
                    LogUtils.logError("DownloadManager", "handle onDownloadStopped exception: " +
                            e.getMessage());
                }
            }
        })
        .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    /**
     * Reached on success, on failure and for an already downloaded file, and saves state in every
     * case, so a failed download at 1200 of 5000 bytes is stored as an update, not as finished.
     */
    private synchronized void notifyFinish(DownloadInfo2 info) {
        try {
            LogUtils.logError("DownloadManager", "notifyDownloadFinish: " + Thread.currentThread().getName());

            saveTaskState(info);
            TaskSubscription runningTask = findRunningTask(info);
            // Null when the entry is no longer in runningTasks; scheduleNext still runs so a
            // waiting task can start.
            if (runningTask != null) {
                runningTasks.remove(runningTask);
            }
            scheduleNext();
        } catch (Exception e) {
            // Exceptions here are only printed; the emitter has already had onNext or onError and
            // hears nothing more.
            e.printStackTrace();
        }
    }

    private TaskSubscription findRunningTask(DownloadInfo2 info) {
        for (TaskSubscription subscription : runningTasks) {
            // Matching uses DownloadInfo2.equals, so for two subscriptions on equal tasks the
            // first in list order is returned.
            if (subscription.getTask().equals(info)) {
                return subscription;
            }
        }
        return null;
    }

    private TaskSubscription findPendingTask(DownloadInfo2 info) {
        // The only caller, removeTask, holds the manager's lock, so the queue cannot change while
        // this loop runs.
        for (TaskSubscription subscription : pendingTasks) {
            if (subscription.getTask().equals(info)) {
                return subscription;
            }
        }
        return null;
    }

    /**
     * Cold: nothing is queued until subscription, and each subscriber enqueues the info again with
     * its own emitter. enqueue runs on an io thread and values reach the observer on the main
     * thread. No onComplete is sent, so the stream stays open until the observer disposes.
     */
    public synchronized Observable<DownloadInfo2> observeDownload(final DownloadInfo2 info) {
        return Observable.create(new ObservableOnSubscribe<DownloadInfo2>() {
            @Override
            public void subscribe(ObservableEmitter<DownloadInfo2> emitter) throws Exception {
                enqueue(info, emitter);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(new Action() {
                    @Override
                    public void run() throws Exception {
                        // Runs before the listener's onStop, so the slot is already freed when
                        // onStop fires; after a normal finish it finds nothing and only onStop has
                        // an effect.
                        removeTask(info);
                        LogUtils.logError("DownloadManager", "\n onDispose: " + info.getUrl());
                        if (info.getListener() != null) {
                            info.getListener().onStop(info);
                        }
                    }
                });
    }


    /**
     * Called from scheduleNext under the manager's lock. The returned Disposable is what
     * removeTask later disposes; for an already downloaded file it belongs to a stream that has
     * already run.
     */
    private Disposable startDownload(final DownloadInfo2 info, final ObservableEmitter<DownloadInfo2> emitter) {
        String url = info.getUrl();
        String path = info.getFilePath();
        // Throwing here, before any database write, lets scheduleNext's catch send the error to
        // the observer.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(path)) {
            throw new IllegalArgumentException("url and fileLocalPath must not be null");
        }

        DownloadDao dao = DownloadDatabase.getDao(
                NetworkManager.getInstance().getContext());
        // A record is inserted on every start, resumed ones included; how a repeated insert
        // behaves is up to DownloadDao.
        dao.insert(info);

        // A complete file means no request: the observer gets the info once and notifyFinish frees
        // the slot immediately.
        if (DownloadUtils2.isDownloaded(info)) {
            return Observable
                    .create(new ObservableOnSubscribe<Void>() {
                        @Override
                        public void subscribe(ObservableEmitter<Void> e) throws Exception {
                            emitter.onNext(info);
                            getInstance().notifyFinish(info);
                        }
                    })
                    .subscribe();
        }

        // resume from the bytes already downloaded
        String range = "bytes=" + info.getCurrentSize() + "-";
        // With 1024 bytes already saved the header is bytes=1024-, asking for everything from byte
        // 1024 on; with 0 it is bytes=0-, the whole file.
        return ServiceManager.getInstance()
                .getDownloadService(info)
                .downloadRange(range, StringUtils.decodeText(info.getUrl()))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new FileResponseConverter(info))
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object downloadInfo2) throws Exception {
                        handleResult((DownloadInfo2)downloadInfo2);
                    }

                    public void handleResult(DownloadInfo2 info) throws Exception {
                        emitter.onNext(info);
                        getInstance().notifyFinish(info);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        // A failure also goes through notifyFinish, so the failed task frees its
                        // slot and its partial size is saved.
                        emitter.onError(e);
                        getInstance().notifyFinish(info);
                    }
                });
    }

    /**
     * Runs on an io thread when the observable is subscribed. onStart fires as soon as the task is
     * queued, even if it must wait behind two running downloads.
     */
    private synchronized void enqueue(DownloadInfo2 info, ObservableEmitter<DownloadInfo2> emitter) {
        LogUtils.logError("DownloadManager", "onSubscribe: " + Thread.currentThread().getName());
        try {
            TaskSubscription taskSubscription = new TaskSubscription(info, emitter);
            if (pendingTasks.offer(taskSubscription)) {
                if (info.getListener() != null) {
                    info.getListener().onStart(info);
                }
                scheduleNext();
            } else {
                // The queue already holds 128 waiting tasks; this observer gets the error and its
                // listener's onStart is not called.
                emitter.onError(new IllegalStateException("running task too many!"));
            }
        } catch (Exception e) {
            // Exceptions from the listener or scheduling are only printed; the emitter gets
            // nothing, so the observer is not told.
            e.printStackTrace();
        }
    }
}
