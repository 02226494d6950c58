// Stand-in for the mini-app runtime (com.baidu.swan, a host program, not served): a view that
// follows the night mode.
package com.baidu.swan.apps.framework.apps;

public interface INightModeChanged {
    void onNightModeCoverChanged(boolean isNightMode, boolean isSendNightModeMsg);
}
