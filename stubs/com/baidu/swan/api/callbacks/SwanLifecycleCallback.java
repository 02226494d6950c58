// Stand-in for the mini-app runtime (com.baidu.swan, a host program, not served): the callbacks
// that an embedded mini-app frame gives its host view.
package com.baidu.swan.api.callbacks;

import com.baidu.swan.api.models.SwanAppLifecycleEvent;

public interface SwanLifecycleCallback {
    void onCloseApp(SwanAppLifecycleEvent event);

    void onAppExit(SwanAppLifecycleEvent event);

    void onNightModeChanged(SwanAppLifecycleEvent event);

    void onTopPageActionBarColorChanged(SwanAppLifecycleEvent event);
}
