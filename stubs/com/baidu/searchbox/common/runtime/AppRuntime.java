// Stand-in for the host runtime's AppRuntime (com.baidu.searchbox.common.runtime, part of the
// mini-app runtime, not served): the application context, as the app's AppContextProvider holds it.
package com.baidu.searchbox.common.runtime;

import android.content.Context;

import core.common.utils.app.AppContextProvider;

public final class AppRuntime {

    private AppRuntime() {
    }

    public static Context getAppContext() {
        return AppContextProvider.getAppContext();
    }
}
