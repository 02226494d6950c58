package com.baidu.searchbox.veloce.common.runtime;

import android.content.Context;
import android.os.Build;

/**
 * The host as the runtime sees it: its context and package, and whether this Android release can
 * run plugins.
 */
public class VeloceRuntime {
    private static Context sHostContext;

    public static void initHostContext(Context context) {
        if (context != null) {
            Context app = context.getApplicationContext();
            sHostContext = app != null ? app : context;
        }
    }

    public static Context getHostContext() {
        return sHostContext;
    }

    public static String getHostPkg() {
        return sHostContext != null ? sHostContext.getPackageName() : null;
    }

    /** Plugins run from Lollipop on, where the runtime's stubs and ART paths exist. */
    public static boolean isRomSupportVeloce() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /** Native (NA) plugin apps need the same support as any plugin. */
    public static boolean isRomSupportNa() {
        return isRomSupportVeloce();
    }
}
