package core.common.utils.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Holds the application context, filled by the Application at process start, and a handler on the
 * main thread. The files name the same getter several ways (getAppContext, getContext, context,
 * get); each returns the one context.
 */
public final class AppContextProvider {

    private static Context sContext;

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private static final Executor sExecutor = Executors.newCachedThreadPool();

    private AppContextProvider() {
    }

    public static void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getAppContext() {
        return sContext;
    }

    public static Context getContext() {
        return sContext;
    }

    public static Context context() {
        return sContext;
    }

    public static Context get() {
        return sContext;
    }

    /**
     * Runs the runnable on a background thread.
     */
    public static void execute(Runnable runnable) {
        sExecutor.execute(runnable);
    }

    public static void post(Runnable runnable) {
        sMainHandler.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        sMainHandler.postDelayed(runnable, delayMillis);
    }

    public static void removeCallbacks(Runnable runnable) {
        sMainHandler.removeCallbacks(runnable);
    }

    /**
     * Runs the runnable on the main thread: at once when called there, else posted.
     */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            sMainHandler.post(runnable);
        }
    }

    public static void runOnMainThread(Runnable runnable) {
        runOnUiThread(runnable);
    }

    public static void runOnMain(Runnable runnable) {
        runOnUiThread(runnable);
    }

    public static void runDelayed(Runnable runnable, long delayMillis) {
        postDelayed(runnable, delayMillis);
    }

    /**
     * Shows a toast of the string resource, from any thread.
     */
    public static void showToast(final int resId, final int duration) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(sContext, resId, duration).show();
            }
        });
    }

    /**
     * Runs the task on the main thread after the delay (the same as postDelayed).
     */
    public static void postTaskDelayed(Runnable task, long delayMillis) {
        sMainHandler.postDelayed(task, delayMillis);
    }

    /**
     * Drops the task's pending runs on the main thread (the same as removeCallbacks).
     */
    public static void removeTask(Runnable task) {
        sMainHandler.removeCallbacks(task);
    }
}
