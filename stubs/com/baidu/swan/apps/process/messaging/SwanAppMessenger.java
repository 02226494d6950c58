// Stand-in for the mini-app runtime (com.baidu.swan, a host program, not served): the messenger to
// the runtime's other processes. Those processes are not here: a message goes to the log.
package com.baidu.swan.apps.process.messaging;

import android.util.Log;

public final class SwanAppMessenger {

    private static final SwanAppMessenger sInstance = new SwanAppMessenger();

    private SwanAppMessenger() {
    }

    public static SwanAppMessenger get() {
        return sInstance;
    }

    public void send(SwanMsgCooker cooker) {
        Log.d("SwanAppMessenger", "message " + cooker.mMsgType + (cooker.mToService ? " to service" : ""));
    }
}
