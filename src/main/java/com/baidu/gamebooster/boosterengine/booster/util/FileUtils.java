package com.baidu.gamebooster.boosterengine.booster.util;

import java.io.File;

/**
 * File names for the installer.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * "/a/b/base.apk" gives "base.apk".
     */
    public static String getFileName(String path) {
        return new File(path).getName();
    }
}
