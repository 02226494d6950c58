/*
 * Each check runs on its own: MIUI is read from a system property, Flyme from Build.DISPLAY, and
 * the other vendors from a lowercase substring of Build.MANUFACTURER. System properties are read
 * by reflection on android.os.SystemProperties. Any failure there gives null, so checkIsMiuiRom
 * returns false and getMiuiVersion returns -1.
 */
package com.baidu.yunapp.wk.module.floating.perm;

import android.os.Build;
import android.text.TextUtils;

import com.baidu.gamebox.common.utils.LogHelper;

import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Tells which vendor ROM the device runs, from the build's manufacturer and display id and the
 * ROM's own system properties.
 */
public class RomUtils {
    public static final String TAG = "RomUtils";

    /**
     * TextUtils.isEmpty treats a null (unreadable) property and an empty value (property not set)
     * alike as "not MIUI".
     */
    public static boolean checkIsMiuiRom() {
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }

    /**
     * @return the MIUI major version ("V9" gives 9), -1 if unknown
     */
    public static int getMiuiVersion() {
        String version = getSystemProperty("ro.miui.ui.version.name");
        if (version != null && version.length() > 1) {
            try {
                // Drops the first character: "V12" parses 12, while "V9.5" throws and falls
                // through to -1.
                return Integer.parseInt(version.substring(1));
            } catch (NumberFormatException e) {
                LogHelper.e(TAG, "getMiuiVersion() bad version %s", version);
            }
        }
        return -1;
    }

    public static boolean checkIsMeizuRom() {
        return contains(Build.DISPLAY, "flyme");
    }

    public static boolean checkIsHuaweiRom() {
        return contains(Build.MANUFACTURER, "huawei");
    }

    public static boolean checkIs360Rom() {
        // A substring test, so any manufacturer string containing "360" matches.
        return contains(Build.MANUFACTURER, "qiku") || contains(Build.MANUFACTURER, "360");
    }

    public static boolean checkIsOppoRom() {
        return contains(Build.MANUFACTURER, "oppo");
    }

    public static boolean checkIsVivoRom() {
        return contains(Build.MANUFACTURER, "vivo");
    }

    private static boolean contains(String value, String part) {
        // Locale.US keeps lowercasing independent of the device locale; under a Turkish locale "I"
        // would not map to "i".
        return value != null && value.toLowerCase(Locale.US).contains(part);
    }

    /**
     * @return the system property, or null if it cannot be read
     */
    private static String getSystemProperty(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            // get is static, so invoke takes a null receiver.
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            LogHelper.e(TAG, "getSystemProperty() " + key + " error", e);
            return null;
        }
    }
}
