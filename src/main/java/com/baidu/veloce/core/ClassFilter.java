package com.baidu.veloce.core;

import com.baidu.veloce.VeloceCore;

/**
 * Tells the hooks which packages they act for: the plugin packages installed in the runtime.
 */
public class ClassFilter {

    public static boolean isAllowed(String packageName) {
        return VeloceCore.isAppInstalled(packageName);
    }
}
