package com.baidu.yunapp.wk.service;

import com.baidu.searchbox.veloce.common.util.ProcessUtils;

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
        String name = ProcessUtils.getProcessName(AppContextProvider.getAppContext());
        return name == null || name.equals(AppContextProvider.getAppContext().getPackageName());
    }
}
