// Stand-in for the mini-app runtime (com.baidu.swan, a host program, not served): a frame's layout
// settings.
package com.baidu.swan.apps.framework;

public class SwanFrameConfig {
    public int actionBarTopMargin;
    public String runtimeMode;
}
