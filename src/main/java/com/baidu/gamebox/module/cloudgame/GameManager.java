package com.baidu.gamebox.module.cloudgame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.baidu.gamebox.common.utils.LogHelper;
import com.baidu.gamebox.module.cloudgame.model.GameInfo;
import com.baidu.gamebox.module.queue.QueueManager;

/**
 * Entry to cloud play: starts the cloud-phone play page (CloudPhoneRunningActivity) for a game,
 * which then fetches the game, gets a device and runs the session. A queue launch plays the game
 * that QueueManager queued for.
 */
public class GameManager {
    public static final String TAG = "GameManager";

    /**
     * The play page, named by class name: it starts only where it is built and registered. Where
     * it is not, the start fails and playGame returns false.
     */
    public static final String PLAY_PAGE =
            "com.baidu.gamebox.module.cloudphone.CloudPhoneRunningActivity";

    /** Extras the play page reads: the package, a retry flag and a queue launch flag. */
    public static final String EXTRA_PKG = "extra.params";
    public static final String EXTRA_FROM_QUEUE = "extra.from";
    /** The host's per-game switches for account login and the motion sensor. */
    public static final String EXTRA_ACCOUNT_ENABLE = "extra.account_enable";
    public static final String EXTRA_SENSOR_SWITCH = "extra.sensor_switch";

    private static volatile GameManager sInstance;

    private GameManager() {
    }

    public static GameManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (GameManager.class) {
                if (sInstance == null) {
                    sInstance = new GameManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Plays a game in the cloud with the host's switches for it.
     *
     * @param pkg           game package
     * @param from          entry, for the log
     * @param fromQueue     true when the queue already holds a device for this game
     * @param accountEnable whether the game may use the player's own account
     * @param sensorSwitch  whether the motion sensor is passed through
     * @return true if the play page was started
     */
    public boolean playGame(Context context, String pkg, String from, boolean fromQueue,
                            boolean accountEnable, boolean sensorSwitch) {
        Intent intent = buildPlayIntent(context, pkg, fromQueue);
        intent.putExtra(EXTRA_ACCOUNT_ENABLE, accountEnable);
        intent.putExtra(EXTRA_SENSOR_SWITCH, sensorSwitch);
        return startPlayPage(context, intent, from);
    }

    /**
     * Plays a game in the cloud with the server's settings for it.
     *
     * @return true if the play page was started
     */
    public boolean playGame(Context context, String pkg, String from) {
        return startPlayPage(context, buildPlayIntent(context, pkg, false), from);
    }

    /**
     * Plays the game whose queue turn has come, on the device the queue holds.
     *
     * @return true if the play page was started, false when no game is queued
     */
    public boolean playGame(Context context, String from) {
        GameInfo gameInfo = QueueManager.getInstance(context).getGameInfo();
        if (gameInfo == null) {
            LogHelper.e(TAG, "playGame() no queued game, from = %s", from);
            return false;
        }
        return startPlayPage(context, buildPlayIntent(context, gameInfo.getPkgName(), true), from);
    }

    private Intent buildPlayIntent(Context context, String pkg, boolean fromQueue) {
        Intent intent = new Intent();
        intent.setClassName(context, PLAY_PAGE);
        intent.putExtra(EXTRA_PKG, pkg);
        intent.putExtra(EXTRA_FROM_QUEUE, fromQueue);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    private boolean startPlayPage(Context context, Intent intent, String from) {
        LogHelper.d(TAG, "startPlayPage() pkg = %s, from = %s",
                intent.getStringExtra(EXTRA_PKG), from);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            LogHelper.e(TAG, "startPlayPage() error", e);
            return false;
        }
    }
}
