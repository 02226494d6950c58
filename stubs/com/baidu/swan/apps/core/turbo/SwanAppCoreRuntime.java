// Stand-in for the mini-app runtime (com.baidu.swan, a host program, not served): the JavaScript
// engine's entry. No engine runs here: a message for it goes to the log.
package com.baidu.swan.apps.core.turbo;

import android.util.Log;

import com.baidu.swan.apps.event.message.SwanAppCommonMessage;

public final class SwanAppCoreRuntime {

    private static final SwanAppCoreRuntime sInstance = new SwanAppCoreRuntime();

    private SwanAppCoreRuntime() {
    }

    public static SwanAppCoreRuntime getInstance() {
        return sInstance;
    }

    public void sendJSMessage(SwanAppCommonMessage message) {
        Log.d("SwanAppCoreRuntime", "js message " + message);
    }
}
