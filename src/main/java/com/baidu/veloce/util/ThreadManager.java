/*
 * Lazily creates one process-wide set of execution resources through the holder idiom: a fixed
 * pool sized to the CPU count, a background handler thread named "threadpool", and a main-thread
 * Handler. execute submits work to the pool and logs instead of throwing when submission fails.
 */
package com.baidu.veloce.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.baidu.searchbox.veloce.common.util.log.VeloceLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadManager {

    public static final String TAG = "h";

    public ExecutorService executor;
    public Handler workHandler;  // internal handler
    public Handler mainHandler;

    public static class Holder {
        /**
         * Created on the first getInstance call. Java class initialization ensures it is built
         * once, even with concurrent callers.
         */
        public static final ThreadManager instance = new ThreadManager();
    }

    public static ThreadManager getInstance() {
        return Holder.instance;
    }

    private ThreadManager() {
        int coreSize = Runtime.getRuntime().availableProcessors();
        // One pool thread per available processor, for example 8 on an eight-core device. Any
        // further tasks wait in the pool's unbounded queue.
        executor = Executors.newFixedThreadPool(coreSize);
        HandlerThread internalHandlerThread = new HandlerThread("threadpool", Process.THREAD_PRIORITY_DEFAULT);
        internalHandlerThread.start();
        workHandler = new WorkHandler(internalHandlerThread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * This is an inner, non-static class, so each instance holds a reference to its ThreadManager.
     */
    public class WorkHandler extends Handler {

        public WorkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // 4097: message carrying a Runnable to post
            if (msg.what == 4097) {
                if (msg.obj instanceof Runnable) {
                    // Re-posts the Runnable to this same handler so it runs later on the handler
                    // thread. Messages with other codes or non-Runnable payloads are dropped.
                    this.post((Runnable) msg.obj);
                }
            }
        }

    }

    public void execute(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        try {
            // An exception thrown by the task is kept in the returned Future, which is discarded.
            // Only a failure to submit reaches the catch.
            executor.submit(runnable);
        } catch (Throwable t) {
            VeloceLog.logThrowable(t);
        }
    }

}
