/*
 * Sends work either to one shared cached thread pool, which adds a thread whenever none is idle,
 * or to the main thread through a Handler on the main Looper.
 */
package com.baidu.searchbox.veloce.common.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The runtime's threads: one pool for background work and the main thread's handler.
 */
public class TaskExecutor {
    private static final ExecutorService sPool = Executors.newCachedThreadPool();
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static void execute(Runnable task) {
        // Same pool and same behaviour as runInBackground.
        sPool.execute(task);
    }

    public static void runInBackground(Runnable task) {
        sPool.execute(task);
    }

    public static void runOnUiThread(Runnable task) {
        // On the main thread the task runs at once, before this method returns; from any other
        // thread it is queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            sMainHandler.post(task);
        }
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        sMainHandler.postDelayed(task, delayMillis);
    }

    /** Runs the task in the background after the delay. */
    public static void schedule(final Runnable task, long delayMillis) {
        // The delay is counted on the main thread's queue, but only the hand-off to the pool
        // happens there, so the task itself never runs on the main thread.
        sMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sPool.execute(task);
            }
        }, delayMillis);
    }
}
