// Stand-in for the mini-app runtime (com.baidu.swan, a host program, not served): its build switches.
package com.baidu.swan.apps;

public final class SwanAppLibConfig {
    public static final boolean DEBUG = false;

    private SwanAppLibConfig() {
    }
}
