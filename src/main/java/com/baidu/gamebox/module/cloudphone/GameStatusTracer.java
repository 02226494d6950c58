/*
 * Collects network-delay and frame-rate samples in two lists and keeps a started flag beside them;
 * the add and read methods share the object's lock, and the update methods record samples whether
 * or not the flag is set.
 */
package com.baidu.gamebox.module.cloudphone;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the network delays and frame rates that the device reports while it is started.
 */
public class GameStatusTracer {
    private final List<Integer> mDelayList = new ArrayList<>();
    private final List<Integer> mFpsList = new ArrayList<>();
    private volatile boolean mStarted;

    public void start() {
        mStarted = true;
    }

    public void stop() {
        mStarted = false;
    }

    public boolean isStarted() {
        return mStarted;
    }

    public synchronized void onNetworkDelayUpdate(int delay) {
        mDelayList.add(delay);
    }

    public synchronized void onFpsUpdate(int fps) {
        mFpsList.add(fps);
    }

    /**
     * Returns a copy, so a caller may iterate it while updates keep arriving on other threads.
     */
    public synchronized List<Integer> getDelayList() {
        return new ArrayList<>(mDelayList);
    }

    public synchronized List<Integer> getFpsList() {
        return new ArrayList<>(mFpsList);
    }
}
