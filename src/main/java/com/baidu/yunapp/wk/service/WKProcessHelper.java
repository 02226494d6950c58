package com.baidu.yunapp.wk.service;

import android.app.Application;
import android.os.Build;

import core.common.utils.app.AppContextProvider;

/**
 * The app's processes.
 */
public final class WKProcessHelper {

    private WKProcessHelper() {
    }

    /**
     * Whether this is the app's main process (named as the package), not one of its ":" processes.
     */
    public static boolean isWukongProcess() {
        String name = Build.VERSION.SDK_INT >= 28 ? Application.getProcessName() : null;
        return name == null || name.equals(AppContextProvider.getAppContext().getPackageName());
    }
}
