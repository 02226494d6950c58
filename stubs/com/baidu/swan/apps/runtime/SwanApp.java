// Stand-in for the mini-app runtime (com.baidu.swan, a host program, not served): the running
// mini-app: there is one while a frame is open.
package com.baidu.swan.apps.runtime;

public final class SwanApp {

    private static final SwanWrapper sWrapper = new SwanWrapper();

    private SwanApp() {
    }

    public static SwanApp getOrNull() {
        return Swan.get().getSwanFrameContainer() == null ? null : new SwanApp();
    }

    public static SwanWrapper get() {
        return sWrapper;
    }
}
