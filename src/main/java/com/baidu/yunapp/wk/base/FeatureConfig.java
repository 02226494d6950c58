package com.baidu.yunapp.wk.base;

import android.content.pm.ApplicationInfo;

import core.common.utils.app.AppContextProvider;

/**
 * Build features of the app.
 */
public final class FeatureConfig {

    /** The channel the app is distributed through (sent as "dc"). */
    public static final String DISTRIBUTE_CHANNEL = "default";

    private FeatureConfig() {
    }

    /**
     * Whether this is a debuggable build.
     */
    public static boolean isDebugBuild() {
        return (AppContextProvider.getAppContext().getApplicationInfo().flags
                & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
