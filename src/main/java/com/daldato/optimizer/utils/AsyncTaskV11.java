/*
 * Runs a task's doInBackground on a pool thread and hands progress and the result back to the
 * thread that owns the shared handler, in the style of AsyncTask. execute or executeOnExecutor
 * moves a task from PENDING to RUNNING, calls onPreExecute on the caller's thread and submits
 * mFuture. mWorker then runs doInBackground and posts the result, and InternalHandler calls
 * finish, which picks onPostExecute or onCancelled and sets FINISHED. By default tasks pass
 * through SERIAL_EXECUTOR, which feeds THREAD_POOL_EXECUTOR one at a time. mTaskInvoked and
 * mFuture.done together let a task that is cancelled before it starts still post a result.
 */
package com.daldato.optimizer.utils;

import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Background task modeled on AsyncTask: the work runs on an executor (serial by default),
 * progress and results are delivered through a shared handler.
 */
public abstract class AsyncTaskV11<Params, Progress, Result> {
    public static final String LOG_TAG = "AsyncTaskV11";

    public static final int CORE_POOL_SIZE = 1;
    public static final int MAXIMUM_POOL_SIZE = 128;
    public static final int KEEP_ALIVE = 1;

    public static final ThreadFactory sThreadFactory = new ThreadFactory() {
        public final AtomicInteger threadCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "AsyncTaskV11 #" + threadCount.getAndIncrement());
        }
    };

    /**
     * Holds at most 10 waiting tasks; the pool only grows past its single core thread once this
     * queue is full.
     */
    public static final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<Runnable>(10);

    /**
     * When the queue is full and all 128 threads are busy, DiscardOldestPolicy drops the oldest
     * queued task without running it. Threads above the core count exit after 1 second idle.
     */
    public static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(
            CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS,
            sPoolWorkQueue, sThreadFactory, new ThreadPoolExecutor.DiscardOldestPolicy());

    public static final Executor SERIAL_EXECUTOR = new SerialExecutor();

    /**
     * Created during class initialization, so it is bound to the Looper of the thread that first
     * loads this class; every progress and result callback runs there.
     */
    public static final InternalHandler sHandler = new InternalHandler();

    public static volatile Executor sDefaultExecutor = SERIAL_EXECUTOR;

    public volatile Status mStatus = Status.PENDING;

    public final AtomicBoolean mCancelled = new AtomicBoolean();

    public final AtomicBoolean mTaskInvoked = new AtomicBoolean();

    /**
     * mTaskInvoked is set before doInBackground so that mFuture.done will not post a second
     * result. The pool thread is lowered to background priority for the work.
     */
    public final TaskWorker<Params, Result> mWorker = new TaskWorker<Params, Result>() {
        public Result call() throws Exception {
            mTaskInvoked.set(true);

            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            return postResult(doInBackground(params));
        }
    };

    public final FutureTask<Result> mFuture = new FutureTask<Result>(mWorker) {
        @Override
        public void done() {
            try {
                // get() returns at once because the future is done. The result is posted here only
                // if the worker never ran, since the worker posts its own result.
                postResultIfNotInvoked(get());
            } catch (InterruptedException e) {
                Log.w(LOG_TAG, e);
            } catch (ExecutionException e) {
                // A failure in doInBackground is rethrown on the pool thread, wrapping the
                // original cause.
                throw new RuntimeException("An error occured while executing doInBackground()",
                        e.getCause());
            } catch (CancellationException e) {
                // Cancelled before the worker started: null is posted so onCancelled(null) still
                // runs on the handler thread.
                postResultIfNotInvoked(null);
            }
        }
    };

    /**
     * Runs commands one after another on THREAD_POOL_EXECUTOR; each wrapper schedules the next
     * command in a finally block, so a throwing command does not stall the queue.
     */
    public static class SerialExecutor implements Executor {
        public final Queue<Runnable> taskQueue = new LinkedList<Runnable>();
        /**
         * Non-null while a wrapped command is handed to the pool or running; execute starts the
         * chain only when this is null.
         */
        public Runnable activeTask;

        public synchronized void scheduleNext() {
            // poll returns null on an empty queue, which leaves activeTask null so that the next
            // execute restarts the chain.
            if ((activeTask = taskQueue.poll()) != null) {
                THREAD_POOL_EXECUTOR.execute(activeTask);
            }
        }

        public synchronized void execute(final Runnable command) {
            taskQueue.offer(new Runnable() {
                public void run() {
                    try {
                        command.run();
                    } finally {
                        scheduleNext();
                    }
                }
            });
            if (activeTask == null) {
                scheduleNext();
            }
        }
    }


    public static enum Status {
        /**
         * Indicates that the task has not been executed yet.
         */
        PENDING,
        /**
         * Indicates that the task is running.
         */
        RUNNING,
        /**
         * Indicates that {@link AsyncTaskV11#onPostExecute} has finished.
         */
        FINISHED,
    }

    public static abstract class TaskWorker<Params, Result> implements Callable<Result> {
        public Params params[];
    }

    /**
     * Carries a task and its payload to the handler; for a result the payload is a one-element
     * array, read back as data[0].
     */
    public static class AsyncTaskMessage<Data> {
        public final AsyncTaskV11 task;
        public final Data[] data;

        public AsyncTaskMessage(AsyncTaskV11 task, Data... data) {
            this.task = task;
            this.data = data;
        }
    }

    public static final int MESSAGE_POST_RESULT = 0x1;
    public static final int MESSAGE_POST_PROGRESS = 0x2;

    public static class InternalHandler extends Handler {
        public InternalHandler() {
            super();
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            AsyncTaskMessage<?> taskMsg = (AsyncTaskMessage<?>) msg.obj;
            switch (msg.what) {
                case MESSAGE_POST_RESULT:
                    taskMsg.task.finish(taskMsg.data[0]);
                    break;
                case MESSAGE_POST_PROGRESS:
                    taskMsg.task.onProgressUpdate(taskMsg.data);
                    break;
            }
        }
    }

    /**
     * Calling any static method forces class initialization, which creates sHandler on the calling
     * thread. Call this first from the thread that should receive callbacks; that thread needs a
     * Looper, or the Handler constructor throws.
     */
    public static void init() {
        sHandler.getLooper();
    }

    public static void setDefaultExecutor(Executor exec) {
        sDefaultExecutor = exec;
    }

    public final Status getStatus() {
        return mStatus;
    }

    public abstract Result doInBackground(Params... params);

    public void onPreExecute() {
    }

    public void onPostExecute(Result result) {
    }

    public void onProgressUpdate(Progress... values) {
    }

    public void onCancelled() {
    }

    /**
     * By default the result is ignored and the call is forwarded to the no-argument onCancelled.
     */
    public void onCancelled(Result result) {
        onCancelled();
    }

    public final boolean isCancelled() {
        return mCancelled.get();
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        // mCancelled is set before the future is cancelled, so finish and publishProgress see the
        // cancellation even when a result is already queued.
        mCancelled.set(true);
        return mFuture.cancel(mayInterruptIfRunning);
    }

    public final Result get() throws InterruptedException, ExecutionException {
        return mFuture.get();
    }

    public final Result get(long timeout, TimeUnit unit) throws InterruptedException,
            ExecutionException, TimeoutException {
        return mFuture.get(timeout, unit);
    }

    public final AsyncTaskV11<Params, Progress, Result> execute(
            Params... params) {
        return executeOnExecutor(sDefaultExecutor, params);
    }

    public final AsyncTaskV11<Params, Progress, Result> executeOnExecutor(Executor exec,
                                                                        Params... params) {
        // Only a PENDING task may start; a RUNNING or FINISHED task throws, so each instance runs
        // at most once.
        if (mStatus != Status.PENDING) {
            switch (mStatus) {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task is already running.");
                case FINISHED:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task has already been executed (a task can be executed only once)");
                default:
                    break;
            }
        }

        mStatus = Status.RUNNING;

        // Runs on the caller's thread before submission, so it always precedes doInBackground.
        onPreExecute();

        // params must be stored before submission, because the worker reads them when call runs on
        // the pool thread.
        mWorker.params = params;
        exec.execute(mFuture);

        return this;
    }

    /**
     * Runs a plain Runnable on the default executor, outside any task lifecycle.
     */
    public static void execute(Runnable runnable) {
        sDefaultExecutor.execute(runnable);
    }

    public final void publishProgress(Progress... values) {
        // Once the task is cancelled, progress values are dropped instead of posted.
        if (!isCancelled()) {
            sHandler.obtainMessage(MESSAGE_POST_PROGRESS, new AsyncTaskMessage<Progress>(this, values))
                    .sendToTarget();
        }
    }

    private void finish(Result result) {
        if (isCancelled()) {
            onCancelled(result);
        } else {
            onPostExecute(result);
        }
        // FINISHED is set only after the callback returns, so getStatus still reports RUNNING
        // inside onPostExecute or onCancelled.
        mStatus = Status.FINISHED;
    }

    private Result postResult(Result result) {
        Message message = sHandler.obtainMessage(MESSAGE_POST_RESULT,
                new AsyncTaskMessage(this, result));
        message.sendToTarget();
        // Returns the result unchanged so that the worker's call can also return it as the
        // future's value.
        return result;
    }

    private void postResultIfNotInvoked(Result result) {
        final boolean wasTaskInvoked = mTaskInvoked.get();
        if (!wasTaskInvoked) {
            postResult(result);
        }
    }
}
