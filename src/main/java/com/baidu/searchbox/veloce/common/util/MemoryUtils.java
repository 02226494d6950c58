package com.baidu.searchbox.veloce.common.util;

import android.os.Environment;
import android.os.StatFs;

/**
 * Free room on the device's data partition, where the runtime keeps its apps.
 */
public class MemoryUtils {

    public static long getAvailableBytes() {
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
    }
}
