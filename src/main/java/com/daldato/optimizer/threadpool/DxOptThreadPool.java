package com.daldato.optimizer.threadpool;

import android.os.Process;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's worker threads. Both kinds of task run off the main thread (callers post their results
 * back themselves): addUiTask is for work a user is waiting on and runs at once on a thread of
 * normal priority; addBkgTask is for background work and runs on a few threads of background
 * priority, in turn.
 */
public final class DxOptThreadPool {

    private static final int BKG_THREADS = 2;

    private static volatile DxOptThreadPool sInstance;

    private final ExecutorService mUiExecutor;
    private final ExecutorService mBkgExecutor;

    private DxOptThreadPool() {
        mUiExecutor = Executors.newCachedThreadPool(
                new PoolThreadFactory("DxOpt-ui-", Process.THREAD_PRIORITY_DEFAULT));
        mBkgExecutor = Executors.newFixedThreadPool(BKG_THREADS,
                new PoolThreadFactory("DxOpt-bkg-", Process.THREAD_PRIORITY_BACKGROUND));
    }

    public static DxOptThreadPool getInstance() {
        if (sInstance == null) {
            synchronized (DxOptThreadPool.class) {
                if (sInstance == null) {
                    sInstance = new DxOptThreadPool();
                }
            }
        }
        return sInstance;
    }

    public void addUiTask(Runnable task) {
        mUiExecutor.execute(task);
    }

    public void addBkgTask(Runnable task) {
        mBkgExecutor.execute(task);
    }

    private static final class PoolThreadFactory implements ThreadFactory {
        private final String mPrefix;
        private final int mPriority;
        private final AtomicInteger mCount = new AtomicInteger();

        PoolThreadFactory(String prefix, int priority) {
            mPrefix = prefix;
            mPriority = priority;
        }

        @Override
        public Thread newThread(final Runnable r) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Process.setThreadPriority(mPriority);
                    r.run();
                }
            }, mPrefix + mCount.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    }
}
