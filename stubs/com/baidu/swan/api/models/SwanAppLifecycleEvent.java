// Stand-in for the mini-app runtime (com.baidu.swan, a host program, not served): what a frame's
// lifecycle callback carries.
package com.baidu.swan.api.models;

public class SwanAppLifecycleEvent {
    public boolean isNightMode;
    public boolean isSendNightModeMsg;
    public boolean isWhiteActionBar;
}
