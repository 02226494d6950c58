// Stand-in for the ad aggregation library (fun.ad.lib), which no registry serves: the application
// context, as the app's one context provider holds it.
package fun.ad.lib.core;

import android.content.Context;

import core.common.utils.app.AppContextProvider;

public final class AppContextHolder {

    private AppContextHolder() {
    }

    public static Context getContext() {
        return AppContextProvider.getAppContext();
    }
}
