package com.baidu.swan.download.util;

import android.os.Build;
import android.os.Process;

public final class Utils {

    private Utils() {
    }

    /**
     * The ABI this process runs as: the device's first 64-bit ABI in a 64-bit process, else its
     * first 32-bit one ("" when the device lists none).
     */
    public static String getRuntimeAbiType() {
        String[] abis = Process.is64Bit() ? Build.SUPPORTED_64_BIT_ABIS : Build.SUPPORTED_32_BIT_ABIS;
        return abis != null && abis.length > 0 ? abis[0] : "";
    }
}
