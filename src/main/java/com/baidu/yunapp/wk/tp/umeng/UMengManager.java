package com.baidu.yunapp.wk.tp.umeng;

import android.app.Activity;
import android.os.Bundle;

/**
 * Hooks for the push SDK. No push SDK is part of the app: no device token is registered and there
 * is no in-app message state to fix when a page saves its state.
 */
public final class UMengManager {

    private UMengManager() {
    }

    /**
     * Called from a page's onSaveInstanceState before it saves; the push SDK's in-app message
     * state would be taken out of outState here. Without that SDK, outState is left as it is.
     */
    public static void fixUmengInAppBug(Activity activity, Bundle outState, String page) {
    }

    /**
     * The push device token, or null when none is registered (always, without a push SDK).
     */
    public static String getDeviceToken() {
        return null;
    }
}
