// Stand-in for the mini-app runtime's launcher (com.baidu.swan.facade, not served on Maven Central).
// The runtime is not part of this build, so a mini-app scheme opens nothing: the scheme asked for
// goes to the log, one line under the tag SwanAppLaunchHelper.
package com.baidu.swan.facade.launcher;

import android.util.Log;

public final class SwanAppLaunchHelper {

    private SwanAppLaunchHelper() {
    }

    public static void launch(String scheme) {
        Log.i("SwanAppLaunchHelper", "launch " + scheme);
    }
}
