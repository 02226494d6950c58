// Stand-in for the mini-app runtime (com.baidu.swan, a host program, not served): how an embedded
// mini-app is shown: its mode and its mask.
package com.baidu.swan.apps.embed.model;

public class SwanAppRuntimeConfig {
    public String runtimeMode;
    public boolean hasUIMask;
    public int uiMaskColor;
}
