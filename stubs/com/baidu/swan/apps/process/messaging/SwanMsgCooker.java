// Stand-in for the mini-app runtime (com.baidu.swan, a host program, not served): a message to the
// runtime's other processes: its type and its targets.
package com.baidu.swan.apps.process.messaging;

public class SwanMsgCooker {
    public final int mMsgType;
    public boolean mToService;

    public SwanMsgCooker(int msgType) {
        mMsgType = msgType;
    }

    public SwanMsgCooker addServiceTarget() {
        mToService = true;
        return this;
    }
}
