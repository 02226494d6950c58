package com.baidu.gamebooster.boosterengine.booster.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The booster's background threads: one for the disk (database, package scan), a pool for the
 * network.
 */
public class AppExecutors {

    private final Executor diskIO;
    private final Executor networkIO;

    public AppExecutors() {
        this(Executors.newSingleThreadExecutor(), Executors.newFixedThreadPool(3));
    }

    public AppExecutors(Executor diskIO, Executor networkIO) {
        this.diskIO = diskIO;
        this.networkIO = networkIO;
    }

    public Executor diskIO() {
        return diskIO;
    }

    public Executor networkIO() {
        return networkIO;
    }
}
