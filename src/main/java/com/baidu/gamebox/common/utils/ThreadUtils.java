package com.baidu.gamebox.common.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts work to the main (UI) thread. A runnable posted with runUI and not yet run can be taken
 * back with remove.
 */
public class ThreadUtils {

    private static final Handler sUiHandler = new Handler(Looper.getMainLooper());

    public static void runUI(Runnable runnable) {
        sUiHandler.post(runnable);
    }

    public static void remove(Runnable runnable) {
        sUiHandler.removeCallbacks(runnable);
    }
}
