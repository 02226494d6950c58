/*
 * Wraps one process-wide single-thread executor: tasks passed to execute run one at a time, in the
 * order given, so a blocking task holds up every task queued after it.
 */
package com.daldato.optimizer.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks off the main thread, one after another.
 */
public final class TaskExecutor {

    private static final TaskExecutor sInstance = new TaskExecutor();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private TaskExecutor() {
    }

    public static TaskExecutor getInstance() {
        return sInstance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
