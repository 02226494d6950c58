// Stand-in for the mini-app runtime's UI-thread helper (com.baidu.swan.apps.util, a host program,
// not served): posts to and removes from the main thread's queue.
package com.baidu.swan.apps.util;

import android.os.Handler;
import android.os.Looper;

public final class UiThreadUtils {

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private UiThreadUtils() {
    }

    public static void postOnUiThreadDelayed(Runnable runnable, long delayMillis) {
        sHandler.postDelayed(runnable, delayMillis);
    }

    public static void removeOnUiThread(Runnable runnable) {
        sHandler.removeCallbacks(runnable);
    }
}
