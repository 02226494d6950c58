package com.baidu.yunapp.wk.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Main-thread helpers.
 */
public final class ThreadUtils {

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private ThreadUtils() {
    }

    /**
     * Runs r on the main thread: now when called there, otherwise posted.
     */
    public static void ensureOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            sMainHandler.post(r);
        }
    }

    /**
     * As ensureOnMain.
     */
    public static void runOnUiThread(Runnable r) {
        ensureOnMain(r);
    }

    public static Timer startTimer() {
        return new Timer();
    }

    /**
     * Time since it was started.
     */
    public static final class Timer {
        private final long mStartNanos = System.nanoTime();

        /**
         * Sleeps until at least minMillis have passed since the start.
         */
        public void waitMin(long minMillis) {
            long left = minMillis - (System.nanoTime() - mStartNanos) / 1000000L;
            if (left > 0) {
                try {
                    Thread.sleep(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }
}
