package com.baidu.veloce.process.compat;

import android.os.Build;

/** Version gate of the process hooks: the framework's O-and-later shapes (ContentProviderHolder). */
public class Dex2oatSupport {

    /** @return whether this build is Android O (API 26) or later */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
