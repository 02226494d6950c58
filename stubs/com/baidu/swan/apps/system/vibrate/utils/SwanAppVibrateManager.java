// Stand-in for the mini-app runtime (com.baidu.swan, a host program, not served): its vibration
// helper. The app holds no vibrate permission, so the short tick is not played.
package com.baidu.swan.apps.system.vibrate.utils;

public final class SwanAppVibrateManager {

    private static final SwanAppVibrateManager sInstance = new SwanAppVibrateManager();

    private SwanAppVibrateManager() {
    }

    public static SwanAppVibrateManager getInstance() {
        return sInstance;
    }

    public void vibrateShort() {
    }
}
