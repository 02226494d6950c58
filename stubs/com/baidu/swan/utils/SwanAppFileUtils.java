// Stand-in for the mini-app runtime's utilities (com.baidu.swan.utils, a host program, not
// served): deleting a file without failing.
package com.baidu.swan.utils;

import android.text.TextUtils;

import java.io.File;

public final class SwanAppFileUtils {

    private SwanAppFileUtils() {
    }

    /**
     * Deletes the file at path, if there is one; a null or empty path, or a failed delete, is
     * ignored.
     */
    public static void safeDeleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (file.isFile() && !file.delete()) {
            file.deleteOnExit();
        }
    }
}
