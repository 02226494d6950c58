package com.baidu.gamebox.module.member;

import android.os.SystemClock;

/**
 * Counts the member play time (seconds) not yet charged: reset after each charge.
 */
public class MemberTimeTracer {
    private long mStartTime = -1;
    private long mTime;

    public synchronized void start() {
        if (mStartTime < 0) {
            mStartTime = SystemClock.elapsedRealtime();
        }
    }

    /**
     * @return the seconds counted since the last reset
     */
    public synchronized long stop() {
        if (mStartTime >= 0) {
            mTime += SystemClock.elapsedRealtime() - mStartTime;
            mStartTime = -1;
        }
        return mTime / 1000;
    }

    public synchronized void reset() {
        mStartTime = -1;
        mTime = 0;
    }
}
