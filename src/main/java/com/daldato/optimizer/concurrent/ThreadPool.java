/*
 * Hands tasks to one process-wide cached thread pool, which starts a new thread whenever no idle
 * one is free. Tasks may therefore run in parallel, with no order between them.
 */
package com.daldato.optimizer.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The background threads of the screens' work.
 */
public final class ThreadPool {

    private static final ThreadPool sInstance = new ThreadPool();

    private final ExecutorService executor = Executors.newCachedThreadPool();

    private ThreadPool() {
    }

    public static ThreadPool getInstance() {
        return sInstance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
