package app.common;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Runs tasks later, one after another, on a thread of their own.
 */
public final class TaskScheduler {

    private static Handler sHandler;

    private TaskScheduler() {
    }

    public static synchronized void schedule(Runnable task, long delayMillis) {
        if (sHandler == null) {
            HandlerThread thread = new HandlerThread("TaskScheduler");
            thread.start();
            sHandler = new Handler(thread.getLooper());
        }
        sHandler.postDelayed(task, delayMillis);
    }
}
