/*
 * Tracks one cloud-game queue at a time in static state. startQueue quits any current queue,
 * builds sQueueStatusInfo, registers sQueueCallback with QueueManager and joins. Each query result
 * is checked against the saved package and folded into sQueueStatusInfo, and mGameQueueUpdate then
 * maps it on the UI thread to onQueueing, onQueueSuccess, onQueueMissed or onQueueError. Success
 * starts a countdown whose ticks update the remaining time and whose end marks the queue missed.
 * Finishing states stop the timer and unregister the monitor. Status changes refresh the floating
 * QueueBar, when enabled, and reach weakly held callbacks on the UI thread, where
 * sStatusChangeCallback turns transitions into toasts and stats events.
 */
package com.baidu.yunapp.wk.module.game.queue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import core.common.utils.app.AppContextProvider;

import com.baidu.gamebox.common.utils.LogHelper;
import com.baidu.gamebox.common.utils.ThreadUtils;
import com.baidu.gamebox.common.utils.ToastUtils;
import com.baidu.gamebox.common.utils.UnitFormatUtils;
import com.baidu.gamebox.module.cloudgame.model.GameInfo;
import com.baidu.gamebox.module.queue.QueueManager;
import com.baidu.gamebox.module.queue.QueueManager.QueueOperateType;
import com.baidu.gamebox.module.queue.QueueManager.QueueQueryCallback;
import com.baidu.gamebox.module.queue.QueueManager.QueueStatus;
import com.baidu.gamebox.module.queue.QueueManager.RankInfo;
import com.baidu.yunapp.wk.R;
import com.baidu.yunapp.wk.home.HomeTabActivity;
import com.baidu.yunapp.wk.module.game.WKGameManager;
import com.baidu.yunapp.wk.module.game.WKGameRequest;
import com.baidu.yunapp.wk.module.game.model.GameRecommend;
import com.baidu.yunapp.wk.module.game.model.WKGameInfo;
import com.baidu.yunapp.wk.module.game.queue.model.GameQueueInfo;
import com.baidu.yunapp.wk.module.game.queue.model.GameQueueInfo.Status;
import com.baidu.yunapp.wk.module.game.queue.model.JoinQueueInfo;
import com.baidu.yunapp.wk.module.game.queue.view.QueueBar;
import com.baidu.yunapp.wk.module.video.VideoFeed;
import com.baidu.yunapp.wk.module.video.model.VideoItem;
import com.baidu.yunapp.wk.repoter.MtjStatsHelper;
import com.baidu.yunapp.wk.utils.UiUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 游戏排队管理类.
 */
public class GameQueueManager {
    public static final String TAG = "GameQueueManager";

    /**
     * Failed queries are tolerated up to this count. The error fires on the third failure in a
     * row, because the check is count > 2.
     */
    public static final int MAX_SUCCESSIVE_QUEUE_QUERY_FAIL_COUNT = 2;

    /**
     * Application context taken at class load. It is used for every string, toast, bar and intent
     * here, which is why launchStatusPage must add FLAG_ACTIVITY_NEW_TASK.
     */
    public static Context sContext = AppContextProvider.getAppContext();

    @SuppressWarnings("all")
    public static final boolean DEBUG = false;

    /**
     * Weak references let a listener be collected without calling removeCallback. Collected
     * entries are pruned in checkAndGetCallbacks. All access to the list synchronizes on the list
     * itself.
     */
    public static final List<WeakReference<Callback>> sCallbackList = new ArrayList<>();
    /**
     * The queue being tracked, replaced in startQueue. Finishing a queue changes the status on
     * this object rather than clearing the field.
     */
    public static GameQueueInfo sQueueStatusInfo;
    /**
     * At most one countdown runs at a time, because startTimer cancels the one before.
     */
    public static CountDownTimer sCountDownTimer;
    public static boolean sIsQueueBarEnabled = true;
    public static QueueBar sQueueBar;

    public static JoinQueueInfo sJoinQueueInfo;

    /**
     * 刷新排队状态，在主线程中执行
     */
    public static Runnable mGameQueueUpdate = new Runnable() {

        // Lives in the single Runnable instance, so it counts across runs, and any result other
        // than a failed query resets it. For example, fail, fail, fail reaches 3 and raises the
        // error. Fail, queuing, fail leaves it at 1.
        public int sSuccessiveQueryFailCount;

        @Override
        public void run() {
            // Reads the shared field rather than a captured value, so each run sees the latest
            // result folded in by sQueueCallback.
            GameQueueInfo gameQueueInfo = getCurrentQueueStatus();
            if (gameQueueInfo != null) {
                QueueStatus status = gameQueueInfo.getRawStatus();

                if (status == QueueStatus.MSG_QUEUE_IS_QUEUING) {
                    onQueueing(gameQueueInfo);
                } else if (status == QueueStatus.MSG_QUEUE_HAS_DEVICE) {
                    onQueueSuccess(gameQueueInfo);
                } else if (status == QueueStatus.MSG_QUEUE_NO_QUEUE) {
                    onQueueMissed(gameQueueInfo);
                }

                // A failed query matches none of the branches above, so this counter is its only
                // handling.
                if (status == QueueStatus.MSG_QUEUE_QUERY_FAILED) {
                    sSuccessiveQueryFailCount++;
                    if (sSuccessiveQueryFailCount > MAX_SUCCESSIVE_QUEUE_QUERY_FAIL_COUNT) {
                        onQueueError(gameQueueInfo);
                    }
                } else {
                    sSuccessiveQueryFailCount = 0;
                }
            }
        }
    };

    /**
     * 排队回调，开启排队则在启动的时候注册，关闭排队则在之后注销排队回调
     */
    public static QueueQueryCallback sQueueCallback = new QueueQueryCallback() {
        @Override
        public void onQueueQueryResult(QueueStatus status, QueueOperateType operation) {
            // Rank and game info are read from QueueManager at the moment of the callback, not
            // passed in.
            RankInfo rankInfo = QueueManager.getInstance(sContext).getRankInfo();
            GameInfo gameInfo = QueueManager.getInstance(sContext).getGameInfo();

            GameQueueInfo gameQueueInfo = sQueueStatusInfo;

            LogHelper.d(TAG, "onQueueQueryResult() status = %s, operation = %s, rankInfo = %s, "
                    + "sQueueStatusInfo = %s", status, operation, rankInfo, gameQueueInfo);

            // Results that arrive before any startQueue are dropped.
            if (gameQueueInfo == null) {
                LogHelper.e(TAG, "onQueueQueryResult() no saved game info!");
                return;
            }
            // A result for another package is dropped. A null game info from QueueManager is still
            // accepted.
            if (gameInfo != null
                    && !TextUtils.equals(gameInfo.getPkgName(), gameQueueInfo.gameInfo.pkgName)) {
                LogHelper.e(TAG, "onQueueQueryResult() error gameInfo! " +
                        "notified game info = %s,saved game info = %s", gameInfo,
                        gameQueueInfo.gameInfo);
                return;
            }
            // Mutates the saved object in place. Acting on the status is deferred to the UI
            // thread.
            gameQueueInfo.update(status, operation, rankInfo);
            sQueueStatusInfo = gameQueueInfo;
            ThreadUtils.runUI(mGameQueueUpdate);
        }
    };
    public static Callback sStatusChangeCallback = new Callback() {
        // Starts as null, so the first update always counts as a change. Only transitions are
        // reported, so the SUCCESS update fired on every timer tick is ignored after the first.
        public Status mLastStatus;

        @Override
        public void onQueueUpdate(GameQueueInfo gameQueueInfo) {
            Status curStatus = gameQueueInfo.getStatus();
            WKGameInfo gameInfo = gameQueueInfo.gameInfo;
            // Integer division truncates, so 59999 ms reports as 59 seconds.
            long durationInSecond = gameQueueInfo.getTimeUsed() / 1000;
            if (curStatus != mLastStatus) {
                LogHelper.d(TAG, "StatusChange.onQueueUpdate() gameQueueInfo = %s", gameQueueInfo);
                if (curStatus == Status.SUCCESS) {
                    String msg = String.format(sContext.getString(R.string
                                    .game_queue_success_toast), gameQueueInfo.gameInfo.name,
                            gameQueueInfo.getSuccessDuration() / 1000);

                    userToast(msg);

                    MtjStatsHelper.reportEvent("gqs_success", gameInfo.pkgName, "time_used",
                            String.valueOf(durationInSecond));
                    MtjStatsHelper.reportEvent("action_game_swan", "0");

                    Map<String, String> info = new HashMap<>();
                    // The duration bucket is keyed by the game's package, so each report carries
                    // one package-to-bucket pair.
                    info.put(gameInfo.pkgName, getTime(durationInSecond));
                    MtjStatsHelper.reportEvent("queue_time", "def", 1, info);
                } else if (curStatus == Status.ERROR) {
                    String msg = String.format(sContext.getString(R.string
                                    .game_queue_error_toast), gameQueueInfo.gameInfo.name);
                    userToast(msg);
                    MtjStatsHelper.reportEvent("gqs_error", gameInfo.pkgName, "time_used",
                            String.valueOf(durationInSecond));
                } else if (curStatus == Status.QUEUEING) {
                    MtjStatsHelper.reportEvent("gqs_queueing", gameInfo.pkgName);
                } else if (curStatus == Status.MISSED) {
                    MtjStatsHelper.reportEvent("gqs_miss", gameInfo.pkgName, "time_used",
                            String.valueOf(durationInSecond));
                } else if (curStatus == Status.QUIT && mLastStatus == Status.QUEUEING) {
                    MtjStatsHelper.reportEvent("gqs_uquit", gameInfo.pkgName, "time_used",
                            String.valueOf(durationInSecond));
                }

                mLastStatus = curStatus;
            }
        }

        // Buckets are half-open, so 179 gives "1~3 min" and 180 gives "3~5 min". Only a negative
        // value reaches the last branch.
        private String getTime(long seconds) {
            if (seconds >= 0 && seconds < 60) {
                return "0~1 min";
            } else if (seconds >= 60 && seconds < 180) {
                return "1~3 min";
            } else if (seconds >= 180 && seconds < 300) {
                return "3~5 min";
            } else if (seconds >= 300 && seconds < 600) {
                return "5~10 min";
            } else if (seconds >= 600 && seconds < 1200) {
                return "10~20 min";
            } else if (seconds >= 1200 && seconds < 1800) {
                return "20~30 min";
            } else if (seconds >= 1800 && seconds < 2400) {
                return "30~40 min";
            } else if (seconds >= 2400) {
                return "大于40 min";
            } else {
                return "非正常时间";
            }
        }
    };

    /**
     * 排队状态变化回调
     */
    public interface Callback {
        void onQueueUpdate(GameQueueInfo gameQueueInfo);
    }

    /**
     * 加速排队
     * @return 是否成功
     */
    public static boolean accelerateQueue() {
        LogHelper.i(TAG, "accelerateQueue()");
        QueueManager.getInstance(sContext).accelerateQueue();
        // Returns true whenever QueueManager.accelerateQueue returns without throwing.
        return true;
    }

    /**
     * 添加排队状态通知回调
     *
     * @param callback 排队状态回调
     */
    public static void addCallback(Callback callback) {
        LogHelper.d(TAG, "addCallback()" + callback);
        // A null callback is ignored. The identity check skips a callback that is already
        // registered. Collected references are not pruned here.
        if (callback == null) {
            return;
        }
        synchronized (sCallbackList) {
            for (WeakReference<Callback> callbackWeakReference : sCallbackList) {
                if (callbackWeakReference.get() == callback) {
                    return;
                }
            }
            sCallbackList.add(new WeakReference<Callback>(callback));
        }
    }

    /**
     * 获取有效的Callbacks
     *
     * @return 状态变化回调列表
     */
    public static List<Callback> checkAndGetCallbacks() {
        // Copies the live callbacks into a fresh list, so callers iterate outside the lock, and
        // drops collected entries as it goes.
        List<Callback> result = new ArrayList<>();
        synchronized (sCallbackList) {
            Iterator<WeakReference<Callback>> it = sCallbackList.iterator();
            while (it.hasNext()) {
                WeakReference<Callback> weak = it.next();
                Callback callback = weak.get();
                if (callback == null) {
                    it.remove();
                } else {
                    result.add(callback);
                }
            }
        }
        return result;
    }

    public static List<WKGameInfo> fetchQueueGameRecommend(Context context, String sourcePkgName,
                                                           int limit) {
        GameRecommend gameRecommend = WKGameRequest.requestGameRecommend(context, limit);

        List<WKGameInfo> result = new ArrayList<>();
        if (gameRecommend != null) {
            // Each recommendation is resolved to a local WKGameInfo. Entries unknown to
            // WKGameManager, and the source game itself, are skipped, so the result can hold fewer
            // than limit. sourcePkgName is dereferenced once any entry resolves, so it must be
            // non-null then.
            for (GameRecommend.Game gameRecommendData : gameRecommend.gameInfos) {
                WKGameInfo gameInfo = WKGameManager.getInstance(context)
                        .getWKGameInfo(gameRecommendData.pkgName);
                if (gameInfo != null) {
                    if (!sourcePkgName.equals(gameInfo.pkgName)) {
                        result.add(gameInfo);
                    }
                }
            }
        }
        return result;
    }

    // 先按包名获取视频，不足limit个时再补充获取
    public static List<VideoItem> fetchQueueVideoRecommend(Context context, String sourcePkgName,
                                                           int limit) {
        List<VideoItem> result = new ArrayList<>();

        List<VideoItem> videoItems = VideoFeed.getPkgVideos(context, sourcePkgName, limit, false);
        result.addAll(videoItems);
        int count = videoItems.size();
        // For example, with limit 5 and only 3 videos for the package, the second call asks for 2
        // more.
        if (count < limit) {
            List<VideoItem> videoItemsControl = VideoFeed.getPkgVideos(context, sourcePkgName, limit
                    - count, true);
            result.addAll(videoItemsControl);
        }
        return result;
    }

    public static GameQueueInfo getCurrentQueueStatus() {
        return sQueueStatusInfo;
    }

    /**
     * 获取排队弹框位置
     */
    public static int[] getFirstFlotingPosition() {
        int[] result = new int[2];

        int screenWidth = UiUtils.getScreenWidth(sContext);
        int screenHeight = UiUtils.getScreenHeight(sContext);

        // The shorter edge keeps the y position the same in either orientation. On a 1080x2340
        // screen, y is 1080 / 3 = 360 and x is 0.
        int shortEdge = screenWidth > screenHeight ? screenHeight : screenWidth;
        shortEdge = shortEdge < 0 ? 0 : shortEdge;

        result[0] = 0;

        result[1] = (int) (shortEdge / 3f);
        return result;
    }

    /**
     * 获取排队游戏信息
     * @return 排队游戏信息，如果没有则为null
     */
    public static JoinQueueInfo getJoinQueueInfo() {
        return sJoinQueueInfo;
    }

    public static boolean getQueueBarEnabled() {
        return sIsQueueBarEnabled;
    }

    /**
     * 检查并获取排队成功状态的排队信息
     *
     * @param gamePkgName 要判断的游戏包名
     * @return 排队成功返回GameQueueInfo，否则为null
     */
    public static GameQueueInfo getQueueSuccessInfo(String gamePkgName) {
        // Returns a value only when the tracked queue is for this package and currently in
        // SUCCESS. A queue that is queuing, finished or for another game gives null.
        GameQueueInfo joinSuccessInfo = sQueueStatusInfo;
        if (joinSuccessInfo == null) {
            return null;
        }
        WKGameInfo gameInfo = joinSuccessInfo.gameInfo;
        if (gameInfo != null && TextUtils.equals(gameInfo.pkgName, gamePkgName)) {
            if (joinSuccessInfo.getStatus() == Status.SUCCESS) {
                return joinSuccessInfo;
            }
        }
        return null;
    }

    /**
     * 初始化：初始化时添加状态变化回调
     */
    public static void init() {
        // sStatusChangeCallback is also held by a static field, so its weak entry never clears.
        // addCallback's duplicate check makes repeated init calls harmless.
        addCallback(sStatusChangeCallback);
    }

    /**
     * 拉起home页面到游戏tab
     */
    public static void launchHomeGame(Context context) {
        try {
            Intent intent = new Intent(context, HomeTabActivity.class);
            intent.putExtra("extra.frag", 1);

            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK. With
            // an Activity, the new page stays in that task.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            context.startActivity(intent);
        } catch (Exception e) {
            LogHelper.e(TAG, "launchHomeGame error", e);
        }
    }

    /**
     * 对外！！启动排队游戏
     *
     * @param gamePkgName 游戏包名
     */
    public static void launchQueueGame(Context context, String gamePkgName) {
        // Quitting first reports QUIT and unregisters the monitor, so the old queue stops updating
        // the bar once the game is launched.
        quitQueue();
        WKGameManager.getInstance(context).playQueueGame(gamePkgName);
    }

    public static void launchStatusPage() {
        try {
            Intent intent = new Intent(sContext, GameQueueActivity.class);
            GameQueueInfo queueInfo = getCurrentQueueStatus();
            // Passes a null package when nothing is tracked.
            intent.putExtra("extra.pkg", queueInfo != null ? queueInfo.gameInfo.pkgName : null);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sContext.startActivity(intent);
        } catch (Exception e) {
            LogHelper.e(TAG, "launchStatusPage error", e);
        }
    }

    public static void onQueueError(GameQueueInfo gameQueueInfo) {
        LogHelper.i(TAG, "onQueueError() gameQueueInfo = %s", gameQueueInfo);

        onQueueFinishedInternal(gameQueueInfo, Status.ERROR);
    }

    /**
     * 内部排队结束流程，包括错过、退出、错误
     */
    public static void onQueueFinishedInternal(GameQueueInfo gameQueueInfo, Status status) {
        // Status is set and broadcast only on a real change, so repeated finish calls do not
        // notify twice. The timer is cancelled first, so its onFinish cannot later report MISSED
        // over this status.
        if (gameQueueInfo != null) {
            if (gameQueueInfo.getStatus() != status) {
                gameQueueInfo.setStatus(status);

                // 清除计时
                stopTimer();
                updateFloatingWindow(gameQueueInfo);
                triggerOnQueueUpdate(gameQueueInfo);
            }
        }

        // These two steps run even when the info is null or already has this status, so monitoring
        // is torn down on every finish call.
        QueueManager.getInstance(sContext).unregisterQueueMoniter(sQueueCallback);
        ThreadUtils.remove(mGameQueueUpdate);
    }

    public static void onQueueMissed(GameQueueInfo gameQueueInfo) {
        LogHelper.i(TAG, "onQueueMissed() gameQueueInfo = %s", gameQueueInfo);

        onQueueFinishedInternal(gameQueueInfo, Status.MISSED);
    }

    public static void onQueueQuit(GameQueueInfo gameQueueInfo) {
        LogHelper.i(TAG, "onQueueQuit() gameQueueInfo = %s", gameQueueInfo);
        onQueueFinishedInternal(gameQueueInfo, Status.QUIT);
    }

    public static void onQueueSuccess(GameQueueInfo gameQueueInfo) {
        LogHelper.i(TAG, "onQueueSuccess() gameQueueInfo = %s", gameQueueInfo);
        // The countdown starts only on the first move into SUCCESS, so repeated has-device results
        // do not restart it. The bar and callbacks are left to the timer's ticks.
        if (gameQueueInfo != null) {
            if (gameQueueInfo.getStatus() != Status.SUCCESS) {
                gameQueueInfo.setStatus(Status.SUCCESS);
                startTimer(gameQueueInfo.getSuccessDuration());
            }
        }
    }

    public static void onQueueing(GameQueueInfo gameQueueInfo) {
        LogHelper.i(TAG, "onQueueing() gameQueueInfo = %s", gameQueueInfo);
        if (gameQueueInfo != null) {
            // Unlike success, every queuing result refreshes the bar and callbacks, so rank
            // changes are shown.
            gameQueueInfo.setStatus(Status.QUEUEING);
            updateFloatingWindow(gameQueueInfo);
            triggerOnQueueUpdate(gameQueueInfo);
        }
    }

    /**
     * 退出指定的排队
     *
     * @param gamePkgName 排队游戏的包名
     * @return 是否成功退出
     */
    public static boolean quitGameQueue(String gamePkgName) {
        GameQueueInfo queueInfo = getCurrentQueueStatus();
        // False when nothing is tracked or the tracked queue belongs to another game.
        if (queueInfo != null && queueInfo.gameInfo.pkgName.equals(gamePkgName)) {
            quitQueue();
            return true;
        }
        return false;
    }

    /**
     * 内部退出排队
     */
    public static void quitQueue() {
        LogHelper.i(TAG, "quitQueue() sQueueStatusInfo = %s", sQueueStatusInfo);
        try {
            // exitQueue is called even when nothing is tracked. onQueueQuit with null still
            // unregisters. Exceptions are logged and swallowed, so callers such as startQueue
            // carry on.
            QueueManager.getInstance(sContext).exitQueue();
            onQueueQuit(sQueueStatusInfo);
        } catch (Exception e) {
            LogHelper.e(TAG, "quitQueue() error!", e);
        }
    }

    /**
     * 移除排队状态回调
     *
     * @param callback 排队状态回调
     */
    public static void removeCallback(Callback callback) {
        LogHelper.d(TAG, "removeCallback() " + callback);
        if (callback == null) {
            return;
        }
        // A size check outside the lock is only an early exit. Only the first match is removed,
        // which is enough because addCallback refuses duplicates.
        if (sCallbackList.size() == 0) {
            return;
        }
        synchronized (sCallbackList) {
            Iterator<WeakReference<Callback>> it = sCallbackList.iterator();
            while (it.hasNext()) {
                WeakReference<Callback> weak = it.next();
                Callback cb = weak.get();
                if (cb == callback) {
                    it.remove();
                    break;
                }
            }
        }
    }

    /**
     * 设置排队游戏信息
     * @param info JoinQueueInfo
     */
    public static void setJoinQueueInfo(JoinQueueInfo info) {
        sJoinQueueInfo = info;
    }

    public static void setQueueBarEnabled(boolean enabled) {
        sIsQueueBarEnabled = enabled;
        // Enabling redraws the bar at once from the current status instead of waiting for the next
        // update.
        if (enabled) {
            GameQueueInfo currGameQueueInfo = getCurrentQueueStatus();
            if (currGameQueueInfo != null) {
                updateFloatingWindow(currGameQueueInfo);
            }
        }
    }

    /**
     * 外部启动开始排队
     *
     * @param joinQueueInfo 要排队的游戏信息
     */
    public static boolean startQueue(JoinQueueInfo joinQueueInfo) {
        LogHelper.i(TAG, "startQueue() joinQueueInfo = %s", joinQueueInfo);

        // The previous queue is quit, with QUIT reported for it, before sQueueStatusInfo is
        // replaced. This way the old monitor cannot fold results into the new object.
        quitQueue();

        try {
            // The info is built and listeners notified before the monitor is registered, so the
            // first query result finds a saved queue to match against. If anything throws, false
            // is returned, though sQueueStatusInfo may already be replaced.
            sQueueStatusInfo = GameQueueInfo.build(joinQueueInfo);
            triggerOnQueueUpdate(sQueueStatusInfo);
            QueueManager.getInstance(sContext).registerQueueMoniter(sQueueCallback);
            QueueManager.getInstance(sContext).joinQueue(joinQueueInfo.playInfo, null,
                    joinQueueInfo.getPingInfo());
            return true;
        } catch (Exception e) {
            LogHelper.e(TAG, "startQueue() error!", e);
            return false;
        }
    }

    public static void startTimer(long duration) {
        if (sCountDownTimer != null) {
            sCountDownTimer.cancel();
            sCountDownTimer = null;
        }

        // duration is in milliseconds, and the timer ticks once a second until it runs out.
        CountDownTimer countDownTimer = new CountDownTimer(duration, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // 更新剩余时间
                GameQueueInfo gameQueueInfo = getCurrentQueueStatus();
                if (gameQueueInfo != null) {
                    // Each tick stores the remaining time, re-asserts SUCCESS, and pushes both to
                    // the bar and to the callbacks.
                    gameQueueInfo.updateTimeLeft(millisUntilFinished);
                    gameQueueInfo.setStatus(Status.SUCCESS);
                    updateFloatingWindow(gameQueueInfo);
                    triggerOnQueueUpdate(gameQueueInfo);
                }
            }

            @Override
            public void onFinish() {
                GameQueueInfo gameQueueInfo = sQueueStatusInfo;
                if (gameQueueInfo != null) {
                    // Running out of time counts as missed, which also unregisters the monitor.
                    onQueueMissed(gameQueueInfo);
                }
            }
        };
        countDownTimer.start();
        // Only an already shown bar is shaken. No bar is created here.
        if (sQueueBar != null) {
            sQueueBar.rockOnce();
        }

        sCountDownTimer = countDownTimer;
    }

    public static void stopTimer() {
        if (sCountDownTimer != null) {
            sCountDownTimer.cancel();
            sCountDownTimer = null;
        }
    }

    /**
     * 发送排队状态变化通知
     *
     * @param gameQueueInfo 当前排队状态
     */
    public static void triggerOnQueueUpdate(final GameQueueInfo gameQueueInfo) {
        List<Callback> callbacks = checkAndGetCallbacks();
        // Each callback is posted to the UI thread separately with the same info object, so
        // callers may be on any thread.
        for (final Callback callback : callbacks) {
            ThreadUtils.runUI(new Runnable() {
                @Override
                public void run() {
                    callback.onQueueUpdate(gameQueueInfo);
                }
            });
        }
    }

    /**
     * 更新悬浮窗排队状态
     *
     * @param gameQueueInfo 当前排队状态
     */
    public static void updateFloatingWindow(GameQueueInfo gameQueueInfo) {
        if (!getQueueBarEnabled()) {
            return;
        }
        // A null or destroyed queue detaches the bar and forgets it, so the next update builds a
        // new one.
        if (gameQueueInfo != null && !gameQueueInfo.isDestory()) {
            final String pkg = gameQueueInfo.gameInfo.pkgName;
            // The existing bar is reused. The position, icon, click listener and "gqf_s" event are
            // applied only when the bar is first attached, and later updates just refresh the
            // window.
            QueueBar queueBar = sQueueBar != null ? sQueueBar : new QueueBar(sContext);
            updateQueueBarStatus(queueBar, gameQueueInfo);
            if (!queueBar.window().isAttached()) {
                int[] pos = getFirstFlotingPosition();
                queueBar.window().attach(pos[0], pos[1]);
                queueBar.setGameIcon(gameQueueInfo.gameInfo.logoUrl);
                queueBar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        launchStatusPage();

                        MtjStatsHelper.reportEvent("gqf_c", pkg);

                    }
                });
                MtjStatsHelper.reportEvent("gqf_s", pkg);
            } else {
                queueBar.window().refresh();
            }
            sQueueBar = queueBar;
        } else {
            QueueBar queueBar = sQueueBar;
            if (queueBar != null) {
                queueBar.window().detach();
                sQueueBar = null;
            }
        }
    }

    public static void updateQueueBarStatus(QueueBar queueBar, GameQueueInfo gameQueueInfo) {
        // QUIT matches none of the branches, so the bar keeps its previous text.
        Status status = gameQueueInfo.getStatus();
        LogHelper.d(TAG, "updateQueueBarStatus() status = %s", status);
        if (status == Status.QUEUEING) {
            String info = String.format(sContext.getString(R.string.game_queue_floating_queueing),
                    gameQueueInfo.getQueueRank());
            queueBar.setInfoText(info);
        } else if (status == Status.SUCCESS) {
            long timeLeft = gameQueueInfo.getTimeLeft();
            String info = String.format(sContext.getString(R.string
                    .game_queue_floating_queue_success), UnitFormatUtils.formatMilliseconds
                    (timeLeft));
            queueBar.setInfoText(info);
        } else if (status == Status.MISSED) {
            String info = sContext.getString(R.string.game_queue_floating_queue_miss);
            queueBar.setInfoText(info);
        } else if (status == Status.ERROR) {
            String info = sContext.getString(R.string.game_queue_floating_queue_error);
            queueBar.setInfoText(info);
        }
    }

    public static void userToast(String msg) {
        // Toasts follow the same switch as the floating bar, so disabling the bar also silences
        // the success and error toasts.
        if (!getQueueBarEnabled()) {
            return;
        }

        ToastUtils.toast(sContext, msg, Toast.LENGTH_LONG);
    }

}
