package com.baidu.yunapp.wk.module.game.queue.model;

import android.os.SystemClock;

import com.baidu.gamebox.module.queue.QueueManager;
import com.baidu.yunapp.wk.module.game.model.WKGameInfo;

/**
 * The state of one game's queue as the app shows it: its status, the server's last answer, the
 * place in the queue, how long the wait took and, once a device is held, how long is left to
 * enter the game.
 */
public class GameQueueInfo {

    /**
     * How long the device the queue got stays held for the player, in ms.
     */
    public static final long SUCCESS_DURATION = 60 * 1000L;

    public enum Status {
        INIT, QUEUEING, SUCCESS, MISSED, ERROR, QUIT
    }

    public WKGameInfo gameInfo;

    private Status mStatus = Status.INIT;
    private QueueManager.QueueStatus mRawStatus;
    private int mQueueRank = -1;
    private int mQueueWaitTime = -1;
    private final long mStartTime = SystemClock.elapsedRealtime();
    /** When the wait ended (a device came, or the queue was missed, failed or left); 0 before. */
    private long mEndTime;
    private long mTimeLeft = SUCCESS_DURATION;

    public GameQueueInfo(WKGameInfo gameInfo) {
        this.gameInfo = gameInfo;
    }

    public static GameQueueInfo build(JoinQueueInfo joinQueueInfo) {
        return new GameQueueInfo(joinQueueInfo.gameInfo);
    }

    public Status getStatus() {
        return mStatus;
    }

    public void setStatus(Status status) {
        if (mEndTime == 0 && status != Status.INIT && status != Status.QUEUEING) {
            mEndTime = SystemClock.elapsedRealtime();
        }
        mStatus = status;
    }

    public QueueManager.QueueStatus getRawStatus() {
        return mRawStatus;
    }

    /**
     * Takes in a queue server answer.
     */
    public void update(QueueManager.QueueStatus status, QueueManager.QueueOperateType operation,
                       QueueManager.RankInfo rankInfo) {
        mRawStatus = status;
        if (rankInfo != null) {
            mQueueRank = rankInfo.queueRanking;
            mQueueWaitTime = rankInfo.queueWaitTime;
        }
    }

    /**
     * @return ms spent waiting: until the wait ended, or until now while it goes on
     */
    public long getTimeUsed() {
        long end = mEndTime > 0 ? mEndTime : SystemClock.elapsedRealtime();
        return end - mStartTime;
    }

    public long getSuccessDuration() {
        return SUCCESS_DURATION;
    }

    public long getTimeLeft() {
        return mTimeLeft;
    }

    public void updateTimeLeft(long timeLeft) {
        mTimeLeft = timeLeft;
    }

    /**
     * @return the place in the queue, -1 before the server gave one
     */
    public int getQueueRank() {
        return mQueueRank;
    }

    /**
     * @return the expected wait in minutes, -1 before the server gave one
     */
    public int getQueueWaitTime() {
        return mQueueWaitTime;
    }

    /**
     * @return true while the game waits in the queue or its turn has come (not missed, failed or
     * left)
     */
    public boolean isActive() {
        return mStatus == Status.INIT || mStatus == Status.QUEUEING || mStatus == Status.SUCCESS;
    }

    /**
     * @return true once the queue was left; its floating bar goes away then
     */
    public boolean isDestory() {
        return mStatus == Status.QUIT;
    }

    @Override
    public String toString() {
        return "GameQueueInfo[ pkg = " + (gameInfo != null ? gameInfo.pkgName : null)
                + ", status = " + mStatus + ", rawStatus = " + mRawStatus + ", rank = "
                + mQueueRank + ", timeUsed = " + getTimeUsed() + ", timeLeft = " + mTimeLeft
                + " ]";
    }
}
