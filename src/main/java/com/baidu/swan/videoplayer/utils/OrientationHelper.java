/*
 * Reports whether the running app's host Activity window has FLAG_FULLSCREEN set, returning false
 * when no app is running, the container context is not an Activity, the activity is finishing, or
 * it has no window.
 */
package com.baidu.swan.videoplayer.utils;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import com.baidu.swan.apps.runtime.Swan;
import com.baidu.swan.apps.runtime.SwanApp;

/**
 * 和屏幕方向相关的Utils类
 */
public class OrientationHelper {

    /**
     * 判断Window是不是全屏
     *
     * @return 如果当前是全屏则返回true
     */
    public static boolean checkWindowIsFullScreen() {
        SwanApp swanApp = SwanApp.getOrNull();
        if (swanApp == null) {
            return false;
        }
        Activity activity = null;
        // A context that is not an Activity leaves activity null, which the next check turns into
        // false.
        if (Swan.get().getSwanFrameContainer().getContext() instanceof Activity) {
            activity = (Activity) Swan.get().getSwanFrameContainer().getContext();
        }
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        Window window = activity.getWindow();
        if (window == null) {
            return false;
        }
        WindowManager.LayoutParams windowAttr = window.getAttributes();
        // The mask tests only the fullscreen bit, so other window flags do not affect the result.
        return (windowAttr.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams
                .FLAG_FULLSCREEN;
    }
}
