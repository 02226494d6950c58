package com.baidu.veloce.runtime.compat;

import android.os.Build;

/**
 * The version gates of the content service's calls that ContentProviderHookHandler mends.
 */
public class Dex2oatSupport {

    /**
     * From O, registerContentObserver and notifyChange carry the caller's target SDK, and a target
     * of O or later makes an unknown (plugin) authority an error.
     */
    public static boolean needsVersionClamp() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /** From R, notifyChange carries the calling package after the target SDK. */
    public static boolean hasExtraTrailingArg() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }
}
