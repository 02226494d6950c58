/*
 * Reads device identifiers and 64-bit capability, wrapping each read in a try/catch so a failure
 * yields an empty, null or false result. The IMEI is cached in a static field after the first
 * valid read. processIs64Bit falls back to the CPU check in isCpuSupport64Bit below API 23.
 */
package com.baidu.gamebox.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import core.common.utils.app.AppContextProvider;

import com.baidu.android.common.util.DeviceId;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Utils works around device info
 */
public class DeviceUtils {

    public static final boolean DEBUG = false;
    public static final String TAG = "DeviceUtils";

    public static String sImei;
    public static String sDebugCuid;

    /**
     * Any exception from the id library is printed and replaced by an empty string.
     */
    public static String getCUID() {
        String cuid;
        try {
            cuid = DeviceId.getCUID(AppContextProvider.getAppContext());
        } catch (Exception e) {
            e.printStackTrace();
            cuid = "";
        }
        LogHelper.d(TAG, "getCUID: " + cuid);
        return cuid;
    }

    public static void setDebugCUID(String cuid) {
    }

    @SuppressLint("MissingPermission")
    public static String getIMEIFromSystem(Context context) {
        // Queries the system only while no IMEI is cached, so a failed or rejected read is retried
        // on the next call; a read that throws leaves sImei unchanged and is only logged.
        if (TextUtils.isEmpty(sImei)) {
            try {
                TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    sImei = tm.getDeviceId();
                    // A rejected value, either empty or containing ':', is stored as null so it is
                    // never cached.
                    if (!imeiCheck(sImei)) {
                        sImei = null;
                    }
                }
            } catch (Throwable e) {
                LogHelper.e(TAG, "getIMEIFromSystem() failed", e);
            }
        }
        return sImei;
    }

    public static boolean imeiCheck(String imei) {
        if (TextUtils.isEmpty(imei)) {
            return false;
        }
        if (imei.contains(":")) {
            return false;
        }
        return true;
    }

    public static boolean isCpuSupport64Bit() {
        boolean isArm64By64Bitelf = false;
        if (Build.VERSION.SDK_INT >= 21) { // Build.SUPPORTED_64_BIT_ABIS exists in API level 21 (5.0)
            // Any entry in the 64-bit ABI list counts as support.
            String[] ABIs = Build.SUPPORTED_64_BIT_ABIS;
            if (ABIs.length > 0) {
                isArm64By64Bitelf = true;
            }
        } else {
            try {
                // Below API 21 only the first line of /proc/cpuinfo is checked for "aarch64"; an
                // IOException leaves the result false.
                BufferedReader bufferedReader = new BufferedReader(new FileReader("/proc/cpuinfo"));
                String name = bufferedReader.readLine();
                isArm64By64Bitelf = name.contains("aarch64");
                bufferedReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        LogHelper.d(TAG, "isSupportArm64: " + isArm64By64Bitelf);

        return isArm64By64Bitelf;
    }

    public static boolean processIs64Bit() {
        boolean is64Bit = false;

        // On API 23 and later the process reports its own bitness. Before that a 64-bit CPU is
        // required first, and then os.arch must contain "64", so "aarch64" gives true and "armv7l"
        // gives false.
        if (Build.VERSION.SDK_INT >= 23) {
            is64Bit = android.os.Process.is64Bit();
        } else {
            if (isCpuSupport64Bit()) {
                String architecture = System.getProperty("os.arch");
                LogHelper.d(TAG, "processIs64Bit arc: " + architecture);
                is64Bit = (null != architecture) && architecture.contains("64");
            }
        }
        return is64Bit;
    }
}
