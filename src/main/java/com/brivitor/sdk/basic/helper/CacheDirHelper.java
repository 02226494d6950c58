package com.brivitor.sdk.basic.helper;

import com.brivitor.sdk.basic.SingletonHolder;

import java.io.File;

public final class CacheDirHelper {

    private CacheDirHelper() {
    }

    /**
     * The SDK's cache folder (made when missing), under the app's cache.
     */
    public static String getCacheDir() {
        File dir = new File(SingletonHolder.APPLICATION.getCacheDir(), "brivitor");
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
