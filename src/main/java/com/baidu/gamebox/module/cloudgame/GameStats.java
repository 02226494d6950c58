package com.baidu.gamebox.module.cloudgame;

import android.content.Context;

import com.daldato.optimizer.utils.StatsReporter;

/**
 * The older shell's game stats: an action on a game.
 */
public final class GameStats {

    private GameStats() {
    }

    public static void report(Context context, String action, String pkg) {
        StatsReporter.report(action, pkg, 1);
    }
}
