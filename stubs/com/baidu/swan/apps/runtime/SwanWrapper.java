// Stand-in for the mini-app runtime (com.baidu.swan, a host program, not served): access to the
// running mini-app's screen.
package com.baidu.swan.apps.runtime;

import android.app.Activity;

public final class SwanWrapper {
    public Activity getActivity() {
        return Swan.get().getActivity();
    }
}
