package com.baidu.searchbox.veloce.common;

import com.baidu.searchbox.veloce.common.runtime.VeloceRuntime;

/**
 * The runtime's shared switches: the debug flag and the host's package.
 */
public class VeloceCommonConfig {
    public static final boolean DEBUG = false;

    public static boolean isDebug() {
        return DEBUG;
    }

    public static String getHostPackage() {
        return VeloceRuntime.getHostPkg();
    }
}
