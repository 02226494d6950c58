package com.baidu.searchbox.veloce.common;

import android.app.Application;

import com.baidu.searchbox.veloce.common.runtime.VeloceRuntime;

import reflect.system.android.app.ActivityThread;

/**
 * The runtime's shared switches: the debug flag and the host's package.
 */
public class VeloceCommonConfig {
    public static final boolean DEBUG = false;

    public static boolean isDebug() {
        return DEBUG;
    }

    /**
     * The host's package; before the runtime has its host context (a stub process whose stub
     * provider loads first), the package of the process's own application.
     */
    public static String getHostPackage() {
        String host = VeloceRuntime.getHostPkg();
        if (host == null) {
            Application app = ActivityThread.getInitialApplication();
            host = app != null ? app.getPackageName() : null;
        }
        return host;
    }
}
