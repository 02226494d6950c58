// Stand-in for the mini-app runtime's launcher (com.baidu.swan.facade, not served on Maven Central).
// The runtime is not part of this build, so a mini-app scheme opens nothing.
package com.baidu.swan.facade.launcher;

public final class SwanAppLaunchHelper {

    private SwanAppLaunchHelper() {
    }

    public static void launch(String scheme) {
    }
}
