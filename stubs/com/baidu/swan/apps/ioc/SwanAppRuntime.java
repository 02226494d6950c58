// Stand-in for the mini-app runtime (com.baidu.swan, a host program, not served): the runtime's
// settings and context.
package com.baidu.swan.apps.ioc;

import android.content.Context;

import com.baidu.searchbox.common.runtime.AppRuntime;

public final class SwanAppRuntime {

    private static final ConfigRuntime sConfigRuntime = new ConfigRuntime();

    private SwanAppRuntime() {
    }

    public static Context getAppContext() {
        return AppRuntime.getAppContext();
    }

    public static ConfigRuntime getConfigRuntime() {
        return sConfigRuntime;
    }

    public static final class ConfigRuntime {
        public boolean isDebug() {
            return false;
        }
    }
}
