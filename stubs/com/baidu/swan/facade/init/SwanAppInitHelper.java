// Stand-in for the mini-app runtime's init facade (com.baidu.swan.facade, not served on Maven
// Central). The runtime is not part of this build, so there are no modules to set up.
package com.baidu.swan.facade.init;

import android.app.Application;

public final class SwanAppInitHelper {

    private SwanAppInitHelper() {
    }

    public static void initModules(Application application) {
    }
}
