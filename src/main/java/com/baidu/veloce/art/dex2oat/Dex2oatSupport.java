package com.baidu.veloce.art.dex2oat;

import android.os.Build;

/**
 * Whether a plugin's dex can be compiled ahead of its start on this release: ART compiles a dex
 * into the given optimized directory when an app's class loader opens it, from Lollipop up to Pie;
 * from Android 10 on, an app's own loading no longer runs dex2oat.
 */
public class Dex2oatSupport {

    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P;
    }
}
