package com.baidu.yunapp.wk.base;

import android.app.Activity;

import com.baidu.yunapp.wk.module.ad.CsjConfig;

/**
 * Hooks of the app's UI life.
 */
public final class AppHelper {

    private AppHelper() {
    }

    /**
     * Called when the home page goes away: the ads loaded for its pages are dropped, as they hold
     * its views.
     */
    public static void onAppUiQuit(Activity activity) {
        CsjConfig.INSTANCE.release(activity);
    }
}
