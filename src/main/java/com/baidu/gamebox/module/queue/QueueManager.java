package com.baidu.gamebox.module.queue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.gamebox.common.base.ServerUrl;
import com.baidu.gamebox.common.utils.DeviceUtils;
import com.baidu.gamebox.common.utils.LogHelper;
import com.baidu.gamebox.module.cloudgame.model.GameInfo;
import com.baidu.gamebox.module.cloudphone.model.DeviceInfo;
import com.daldato.optimizer.threadpool.DxOptThreadPool;
import com.daldato.optimizer.utils.HttpUtils;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Client of the cloud-game server's queue: joins a game's queue, polls the place in it, asks for
 * acceleration and leaves it. Requests go to {@code ServerUrl.GAME_HOST + "queue/<action>"} with
 * the game package, the ping and the device id (cuid, under which the server leases the device);
 * the answer's "response" object carries {@code status} ("queuing", "has_device" or "no_queue"),
 * {@code queueRanking} and {@code queueWaitTime} (minutes). A
 * request that fails (no server, no network, an answer without a status) is reported to the
 * monitors as MSG_QUEUE_QUERY_FAILED. Results reach the monitors on the main thread; polling goes
 * on while the game is queuing and someone monitors it.
 */
public class QueueManager {
    public static final String TAG = "QueueManager";

    public static final int DEFAULT_QUERY_INTERVAL_MS = 5000;

    private static final String ACTION_JOIN = "join";
    private static final String ACTION_QUERY = "query";
    private static final String ACTION_ACCELERATE = "accelerate";
    private static final String ACTION_EXIT = "exit";

    private static volatile QueueManager sInstance;

    /**
     * Told about each queue request's result.
     */
    public interface QueueQueryCallback {
        void onQueueQueryResult(QueueStatus status, QueueOperateType operation);
    }

    /**
     * Where the game stands in the queue.
     */
    public enum QueueStatus {
        MSG_QUEUE_IS_QUEUING,
        MSG_QUEUE_HAS_DEVICE,
        MSG_QUEUE_NO_QUEUE,
        MSG_QUEUE_QUERY_FAILED,
        MSG_QUEUE_EXIT_FAILED,
        MSG_QUEUE_EXIT_SUCCESS
    }

    /**
     * Which request a result answers: a join or periodic query, or an acceleration.
     */
    public enum QueueOperateType {
        INTERVAL_UPDATE,
        ACCELERATE_BEFORE,
        ACCELERATE_AFTER
    }

    /**
     * Place in the queue and the expected wait.
     */
    public static class RankInfo {
        public int queueRanking;
        public int queueWaitTime;

        public RankInfo(int queueRanking, int queueWaitTime) {
            this.queueRanking = queueRanking;
            this.queueWaitTime = queueWaitTime;
        }

        @Override
        public String toString() {
            return "RankInfo[ queueRanking = " + queueRanking + ", queueWaitTime = "
                    + queueWaitTime + " ]";
        }
    }

    /**
     * The queue as a join request finds it: how many play or wait, and the expected wait.
     */
    public static class QueueInfo {
        public int playCount;
        public int queueWaitTime;

        public QueueInfo(int playCount, int queueWaitTime) {
            this.playCount = playCount;
            this.queueWaitTime = queueWaitTime;
        }

        @Override
        public String toString() {
            return "QueueInfo[ playCount = " + playCount + ", queueWaitTime = "
                    + queueWaitTime + " ]";
        }
    }

    /**
     * What to queue for: the game (with the answer that queued it), and how often to poll (ms, 0
     * or less for the default).
     */
    public static class QueuePlayInfo {
        public GameInfo gameInfo;
        /** The device request's answer that put the game into the queue, or null. */
        public DeviceInfo deviceInfo;
        public int queueUpdateInterval;

        public QueuePlayInfo(GameInfo gameInfo, DeviceInfo deviceInfo, int queueUpdateInterval) {
            this.gameInfo = gameInfo;
            this.deviceInfo = deviceInfo;
            this.queueUpdateInterval = queueUpdateInterval;
        }

        @Override
        public String toString() {
            return "QueuePlayInfo[ gameInfo = " + gameInfo + ", queueUpdateInterval = "
                    + queueUpdateInterval + " ]";
        }
    }

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<QueueQueryCallback> mMonitors = new CopyOnWriteArrayList<>();

    private volatile QueuePlayInfo mPlayInfo;
    private volatile RankInfo mRankInfo;
    /** The device the queue got for the game, once it has one. */
    private volatile DeviceInfo mDeviceInfo;
    private volatile int mPingInfo;
    /** True from a join until the game leaves the queue (exit, turn missed). */
    private volatile boolean mQueueing;
    /** True once the queue holds a device for the game. */
    private volatile boolean mHasDevice;

    private final Runnable mQueryTask = new Runnable() {
        @Override
        public void run() {
            request(ACTION_QUERY, QueueOperateType.INTERVAL_UPDATE);
        }
    };

    private QueueManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static QueueManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (QueueManager.class) {
                if (sInstance == null) {
                    sInstance = new QueueManager(context);
                }
            }
        }
        return sInstance;
    }

    public void registerQueueMoniter(QueueQueryCallback callback) {
        if (callback != null && !mMonitors.contains(callback)) {
            mMonitors.add(callback);
        }
    }

    public void unregisterQueueMoniter(QueueQueryCallback callback) {
        mMonitors.remove(callback);
    }

    /**
     * @return the last known place in the queue, or null before any
     */
    public RankInfo getRankInfo() {
        return mRankInfo;
    }

    /**
     * @return the game queued for (kept after its turn came, for the play page), or null
     */
    public GameInfo getGameInfo() {
        QueuePlayInfo playInfo = mPlayInfo;
        return playInfo != null ? playInfo.gameInfo : null;
    }

    /**
     * @return the device the queue got for the game, or null before it has one
     */
    public DeviceInfo getDeviceInfo() {
        return mDeviceInfo;
    }

    /**
     * @param minutes expected wait in minutes
     * @return the wait as text, e.g. "5分钟" or "1小时20分钟" (at least a minute)
     */
    public String getWaitingTime(int minutes) {
        int wait = Math.max(1, minutes);
        if (wait < 60) {
            return wait + "分钟";
        }
        return (wait / 60) + "小时" + (wait % 60 > 0 ? (wait % 60) + "分钟" : "");
    }

    /**
     * Joins the queue for a game with no known ping.
     */
    public void joinQueue(QueuePlayInfo playInfo, RankInfo rankInfo) {
        joinQueue(playInfo, rankInfo, 0);
    }

    /**
     * Joins the queue for a game, leaving any earlier one.
     *
     * @param playInfo the game to queue for
     * @param rankInfo the place already known, or null
     * @param pingInfo average ping to the server in ms, 0 if unknown
     */
    public void joinQueue(QueuePlayInfo playInfo, RankInfo rankInfo, int pingInfo) {
        LogHelper.i(TAG, "joinQueue() playInfo = %s, rankInfo = %s, ping = %d", playInfo,
                rankInfo, pingInfo);
        mHandler.removeCallbacks(mQueryTask);
        mPlayInfo = playInfo;
        mRankInfo = rankInfo;
        mPingInfo = pingInfo;
        mHasDevice = false;
        mDeviceInfo = null;
        mQueueing = true;
        request(ACTION_JOIN, QueueOperateType.INTERVAL_UPDATE);
    }

    /**
     * Asks the server to move the game up the queue.
     */
    public void accelerateQueue() {
        if (mQueueing && !mHasDevice) {
            request(ACTION_ACCELERATE, QueueOperateType.ACCELERATE_AFTER);
        }
    }

    /**
     * Leaves the queue. Once the queue holds a device for the game, only polling stops: the game
     * and its device stay for the play page.
     */
    public void exitQueue() {
        LogHelper.i(TAG, "exitQueue() queueing? %b, hasDevice? %b", mQueueing, mHasDevice);
        mHandler.removeCallbacks(mQueryTask);
        if (mQueueing && !mHasDevice) {
            final String pkg = getPkgName();
            final int ping = mPingInfo;
            DxOptThreadPool.getInstance().addBkgTask(new Runnable() {
                @Override
                public void run() {
                    try {
                        send(ACTION_EXIT, pkg, ping);
                    } catch (Exception e) {
                        LogHelper.e(TAG, "exitQueue() request failed", e);
                    }
                }
            });
            mPlayInfo = null;
            mRankInfo = null;
        }
        mQueueing = false;
    }

    private String getPkgName() {
        GameInfo gameInfo = getGameInfo();
        return gameInfo != null ? gameInfo.getPkgName() : null;
    }

    private void request(final String action, final QueueOperateType operation) {
        final String pkg = getPkgName();
        final int ping = mPingInfo;
        DxOptThreadPool.getInstance().addBkgTask(new Runnable() {
            @Override
            public void run() {
                QueueStatus status;
                RankInfo rankInfo = null;
                DeviceInfo deviceInfo = null;
                try {
                    JSONObject response = send(action, pkg, ping);
                    status = parseStatus(response.optString("status"));
                    rankInfo = new RankInfo(response.optInt("queueRanking"),
                            response.optInt("queueWaitTime"));
                    JSONObject device = response.optJSONObject("device");
                    if (device != null) {
                        deviceInfo = DeviceInfo.fromJson(device);
                    }
                } catch (Exception e) {
                    LogHelper.e(TAG, "request() " + action + " failed", e);
                    status = QueueStatus.MSG_QUEUE_QUERY_FAILED;
                }
                final QueueStatus result = status;
                final RankInfo rank = rankInfo;
                final DeviceInfo device = deviceInfo;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onResult(pkg, result, rank, device, operation);
                    }
                });
            }
        });
    }

    /**
     * Sends one queue request and returns the answer's "response" object.
     */
    private JSONObject send(String action, String pkg, int ping) throws Exception {
        String params = "pkg=" + pkg + "&ping=" + ping + "&cuid=" + DeviceUtils.getCUID();
        String responseStr = HttpUtils.requestWithParams(mContext,
                ServerUrl.GAME_HOST + "queue/" + action, params);
        JSONObject response = new JSONObject(responseStr).optJSONObject("response");
        if (response == null) {
            throw new IllegalStateException("no response object: " + responseStr);
        }
        return response;
    }

    private static QueueStatus parseStatus(String status) {
        if (TextUtils.equals(status, "queuing")) {
            return QueueStatus.MSG_QUEUE_IS_QUEUING;
        } else if (TextUtils.equals(status, "has_device")) {
            return QueueStatus.MSG_QUEUE_HAS_DEVICE;
        } else if (TextUtils.equals(status, "no_queue")) {
            return QueueStatus.MSG_QUEUE_NO_QUEUE;
        }
        throw new IllegalArgumentException("unknown queue status: " + status);
    }

    private void onResult(String pkg, QueueStatus status, RankInfo rankInfo, DeviceInfo deviceInfo,
                          QueueOperateType operation) {
        // A result for a queue that was left, or replaced by another game's, is dropped.
        if (!mQueueing || !TextUtils.equals(pkg, getPkgName())) {
            return;
        }
        LogHelper.d(TAG, "onResult() status = %s, rankInfo = %s, operation = %s", status,
                rankInfo, operation);
        if (rankInfo != null) {
            mRankInfo = rankInfo;
        }
        if (status == QueueStatus.MSG_QUEUE_HAS_DEVICE) {
            mHasDevice = true;
            mDeviceInfo = deviceInfo;
        } else if (status == QueueStatus.MSG_QUEUE_NO_QUEUE) {
            mQueueing = false;
        } else if (!mMonitors.isEmpty()) {
            mHandler.removeCallbacks(mQueryTask);
            mHandler.postDelayed(mQueryTask, getQueryInterval());
        }
        for (QueueQueryCallback monitor : mMonitors) {
            monitor.onQueueQueryResult(status, operation);
        }
    }

    private int getQueryInterval() {
        QueuePlayInfo playInfo = mPlayInfo;
        if (playInfo != null && playInfo.queueUpdateInterval > 0) {
            return playInfo.queueUpdateInterval;
        }
        return DEFAULT_QUERY_INTERVAL_MS;
    }
}
