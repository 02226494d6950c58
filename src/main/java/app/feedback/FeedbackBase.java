/*
 * Sets up shared feedback plumbing for subclasses: a database access object, a small thread pool
 * whose overflow blocks the submitter, and an ACTION_FIRST_LANUCH broadcast sent on every
 * construction. The pool, handler and data source are static, so each new instance replaces the
 * ones all instances see.
 */
package app.feedback;

import android.content.Context;
import android.content.Intent;

import app.feedback.db.FeedbackDataSource;

import com.daldato.feedback.util.DXFBConstants;
import com.daldato.library.dxbase.DXBConfig;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class FeedbackBase {
    public Context context;
    public static String feedbackUrl = DXBConfig.URL_FEEDBACK;
    public static FeedbackDataSource dataSource;
    public static ThreadPoolExecutor executor;
    public static RejectedExecutionHandler rejectHandler;

    public FeedbackBase(Context context) {
        this.context = context;
        this.dataSource = new FeedbackDataSource(context);
        // One core thread, at most two; with a queue of ten, a second thread starts only once ten
        // tasks wait, and rejection occurs only with both threads busy and the queue full.
        this.executor = new ThreadPoolExecutor(1, 2, 60, TimeUnit.SECONDS,
                new LinkedBlockingQueue(10));
        // block the caller until the queue has room instead of dropping the task
        this.rejectHandler = new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                try {
                    executor.getQueue().put(r);
                } catch (Exception e) {
                    if (DXBConfig.SHOULD_LOG) {
                        e.printStackTrace();
                    }
                }
            }
        };
        executor.setRejectedExecutionHandler(rejectHandler);
        // Named to this package: Android 8 delivers no implicit broadcast to a manifest receiver.
        context.sendBroadcast(new Intent(DXFBConstants.ACTION_FIRST_LANUCH).setPackage(context.getPackageName()));
    }

    /**
     * Example: buildKey("u", 7, "x") returns "dianxinu7x"; the parts are joined with no separator.
     */
    public String buildKey(String url, int id1, String date) {
        return "dianxin" + url + String.valueOf(id1) + date;
    }
}
