// Stand-in for the mini-app runtime (com.baidu.swan, a host program, not served): posting to the
// main thread.
package com.baidu.swan.apps.util;

import android.os.Handler;
import android.os.Looper;

public final class SwanAppUtils {

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private SwanAppUtils() {
    }

    public static void postOnUi(Runnable runnable, long delayMillis) {
        sHandler.postDelayed(runnable, delayMillis);
    }
}
