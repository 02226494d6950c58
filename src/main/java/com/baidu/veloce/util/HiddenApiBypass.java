/*
 * At class load on API 28 and later, looks up VMRuntime's runtime object and its
 * setHiddenApiExemptions method through reflective calls to Class's own forName and
 * getDeclaredMethod. Both are kept in static fields. setHiddenApiExemptions passes signature
 * prefixes to that method, and exemptAllHiddenApis passes the prefix "L", with which
 * reference-type signatures begin. If the lookup fails, it is logged and the fields stay null,
 * after which every exemption call returns false.
 */
package com.baidu.veloce.util;

import android.os.Build;

import com.baidu.searchbox.veloce.common.util.log.VeloceLog;

import java.lang.reflect.Method;

public class HiddenApiBypass {

    public static Method exemptMethod = null;
    public static Object vmRuntime = null;

    static {
        try {
            if (Build.VERSION.SDK_INT >= 28) {
                Method forNameMethod = Class.class.getDeclaredMethod("forName", String.class);
                Method getDeclaredMethodMethod = Class.class.getDeclaredMethod(
                        "getDeclaredMethod", String.class, Class[].class);
                Class<?> vmRuntimeClass = (Class<?>)forNameMethod.invoke(null, "dalvik.system.VMRuntime");
                Method getRuntimeMethod = (Method)getDeclaredMethodMethod.invoke(
                        vmRuntimeClass, "getRuntime", null);
                exemptMethod = (Method)getDeclaredMethodMethod.invoke(
                        vmRuntimeClass, "setHiddenApiExemptions", new Class[]{String[].class});
                vmRuntime = getRuntimeMethod.invoke(null);
            }
        } catch (Throwable e) {
            VeloceLog.logErrorWithThrowable("NonSdkManager", "reflect bootstrap failed:", e);
        }
    }

    /**
     * 获取豁免名单状态
     */
    public static int getExemptionStatus() {
        // Below API 28 this returns 0 without touching the runtime. From API 28 on, each call
        // attempts the exemption again, and -1 means the call could not be made.
        if (Build.VERSION.SDK_INT < 28) {
            return 0;
        }

        boolean exempted = exemptAllHiddenApis();
        return exempted ? 0 : -1;
    }

    public static boolean exemptAllHiddenApis() {
        return setHiddenApiExemptions("L");
    }

    public static boolean setHiddenApiExemptions(String... signaturePrefixes) {
        if (vmRuntime == null || exemptMethod == null) {
            return false;
        }
        try {
            // Casting to Object passes the String array as the single argument instead of
            // spreading it as varargs.
            exemptMethod.invoke(vmRuntime, (Object) signaturePrefixes);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
