package com.baidu.gamebox.module.cloudphone;

import android.os.SystemClock;

import com.baidu.gamebox.common.utils.LogHelper;

/**
 * Adds up the time between each start and stop (ms). Starting while running, or stopping while
 * stopped, changes nothing.
 */
public class TimeTracer {
    public static final String TAG = "TimeTracer";

    private final String mName;
    private long mStartTime = -1;
    private long mTotalTime;

    public TimeTracer(String name) {
        mName = name;
    }

    public synchronized void start() {
        if (mStartTime < 0) {
            mStartTime = SystemClock.elapsedRealtime();
        }
    }

    /**
     * @return the total time so far
     */
    public synchronized long stop() {
        if (mStartTime >= 0) {
            mTotalTime += SystemClock.elapsedRealtime() - mStartTime;
            mStartTime = -1;
        }
        LogHelper.d(TAG, "%s total %d ms", mName, mTotalTime);
        return mTotalTime;
    }

    /**
     * @return the total time, with the running part
     */
    public synchronized long getTotalTime() {
        return mTotalTime + (mStartTime >= 0 ? SystemClock.elapsedRealtime() - mStartTime : 0);
    }
}
