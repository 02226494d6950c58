package com.baidu.yunapp.wk;

import android.content.Context;

import com.baidu.yunapp.wk.module.game.queue.GameQueueManager;

/**
 * Set-up of the cloud-game side that the home page needs before a game is played.
 */
public final class GameBoxConfig {

    private GameBoxConfig() {
    }

    /**
     * Called when the home page is created: starts following the game queue, so that its changes
     * (success, error, missed) reach the user even when no queue page is open.
     */
    public static void preInit(Context context) {
        GameQueueManager.init();
    }
}
