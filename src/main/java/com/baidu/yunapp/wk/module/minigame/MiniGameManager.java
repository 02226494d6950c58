package com.baidu.yunapp.wk.module.minigame;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import core.common.utils.app.AppContextProvider;

import java.io.File;

/**
 * Entry to the mini games, which run in the in-app Veloce container: launchApp opens the mini-game
 * loader screen (MiniGameActivity) for a package, which downloads, installs and starts the game.
 * The screen is named by class name, so this class builds whether or not the screen is in the
 * build; isAvailable tells whether the app has it.
 */
public class MiniGameManager {
    public static final String EXTRA_PARAMS = "extra.params";

    private static final String LOADER_ACTIVITY =
            "com.baidu.yunapp.wk.module.minigame.MiniGameActivity";

    private MiniGameManager() {
    }

    /**
     * @return the folder that the loader screen downloads game APKs to (removed after install)
     */
    public static File getDownloadApkDir() {
        File dir = new File(AppContextProvider.getContext().getCacheDir(), "minigame");
        dir.mkdirs();
        return dir;
    }

    /**
     * True when the app declares the mini-game loader screen, so mini games can be played.
     */
    public static boolean isAvailable() {
        Context context = AppContextProvider.getContext();
        if (context == null) {
            return false;
        }
        Intent intent = new Intent().setComponent(new ComponentName(context, LOADER_ACTIVITY));
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }

    /**
     * Opens the loader screen for the given package.
     *
     * @return false when mini games are not available
     */
    public static boolean launchApp(Context context, String pkg) {
        if (!isAvailable()) {
            return false;
        }
        Intent intent = new Intent().setComponent(new ComponentName(context, LOADER_ACTIVITY));
        intent.putExtra(EXTRA_PARAMS, pkg);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }
}
