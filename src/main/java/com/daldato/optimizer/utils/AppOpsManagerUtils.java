/*
 * Reads and, on KitKat only, writes per-app operation modes for the calling package by
 * reflectively invoking AppOpsManager's checkOpNoThrow and setMode with the package's own uid.
 * checkOpsPermission returns the raw mode, or OPS_CHECK_ERROR when the platform is older than
 * KitKat, a service or package lookup yields null, or any exception is thrown. Callers treat any
 * value other than 0 as not allowed. enableSystemAlertWindow builds on that check to switch the
 * alert-window op on, and getFloatWindowType builds on it to pick a window type value.
 */
package com.daldato.optimizer.utils;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import core.common.utils.app.AppContextProvider;
import common.module.base.util.PackageManagerHelper;

import com.daldato.optimizer.commontools.LibLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AppOpsManagerUtils {
    /**
     * Returned instead of a mode on any failure; because callers compare against 0, a failure
     * counts as not allowed.
     */
    public static final int OPS_CHECK_ERROR = -1;
    /**
     * Op codes passed unchanged as the int op argument of checkOpNoThrow and setMode.
     */
    public static final int OP_READ_CONTACTS = 4;
    public static final int OP_READ_CALL_LOG = 6;
    public static final int OP_READ_SMS = 14;
    public static final int OP_POST_NOTIFICATION = 11;
    public static final int OP_SYSTEM_ALERT_WINDOW = 24;
    public static final int OP_TOAST_WINDOW = 45;

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean isKitKatOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static int checkOpsPermission(Context context, int ops) {
        if (!isKitKatOrAbove()) {
            return OPS_CHECK_ERROR;
        }

        try {
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            if (appOpsManager == null) {
                return OPS_CHECK_ERROR;
            }

            // checkOpNoThrow(int op, int uid, String pkg) is looked up reflectively; it reports a
            // denied op as a mode instead of throwing SecurityException.
            Method m = appOpsManager.getClass().getMethod("checkOpNoThrow", new Class[]{int.class, int.class, String.class});
            if (m == null) {
                return OPS_CHECK_ERROR;
            }

            PackageManager pm = PackageManagerHelper.getPackageManager(context);
            if (pm == null) {
                return OPS_CHECK_ERROR;
            }

            // The uid comes from this package's own ApplicationInfo, so the check always concerns
            // the calling app.
            int uid = pm.getApplicationInfo(context.getPackageName(), 0).uid;
            Integer result = (Integer) m.invoke(appOpsManager, ops, uid, context.getPackageName());
            return result;
        } catch (NoSuchMethodException|IllegalAccessException|PackageManager.NameNotFoundException|InvocationTargetException e) {
            LibLogger.w("AppOpsManagerUtils", "Unexpected excetion: ", e);
        } catch (Exception e) {
            LibLogger.w("AppOpsManagerUtils", "Unexpected excetion: ", e);
        }
        // Reached only after one of the exceptions above has been logged.
        return OPS_CHECK_ERROR;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void enableSystemAlertWindow(Context context) {
        // 0 is AppOpsManager.MODE_ALLOWED, so any other mode, including OPS_CHECK_ERROR, leads to
        // a setMode call with 0; on releases other than KitKat that call returns at once and
        // nothing changes.
        if (checkOpsPermission(context, OP_SYSTEM_ALERT_WINDOW) != 0) {
            setOpsPermission(context, OP_SYSTEM_ALERT_WINDOW, 0);
        }
    }

    /**
     * 获取系统窗口类型
     */
    public static int getFloatWindowType() {
        // TYPE_SYSTEM_ERROR, or TYPE_TOAST when the alert window op is not allowed
        int mSystemAlertWindowLevel = 2010;

        // Example: on KitKat with the op allowed, the check returns 0 and 2010 is kept; a denied
        // mode or OPS_CHECK_ERROR gives 2005. Below KitKat the check is skipped and 2010 is
        // returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && checkOpsPermission(AppContextProvider.getAppContext(), OP_SYSTEM_ALERT_WINDOW) != 0) {
            mSystemAlertWindowLevel = 2005;
        }

        return mSystemAlertWindowLevel;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void setOpsPermission(Context context, int ops, int mode) {
        // Only runs when SDK_INT equals KITKAT exactly; on any later release the call is a silent
        // no-op.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT) {
            return;
        }
        try {
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            if (appOpsManager == null) {
                LibLogger.i("AppOpsManagerUtils", "ops manager null");
                return;
            }

            // setMode(int op, int uid, String pkg, int mode) is looked up reflectively, just as
            // checkOpNoThrow is in checkOpsPermission.
            Method m = appOpsManager.getClass().getMethod("setMode", new Class[]{int.class, int.class, String.class, int.class});
            if (m == null) {
                LibLogger.i("AppOpsManagerUtils", "setModeMethod null");
                return;
            }

            PackageManager pm = context.getPackageManager();
            if (pm == null) {
                LibLogger.i("AppOpsManagerUtils", "PackageManager null");
                return;
            }
            int uid = pm.getApplicationInfo(context.getPackageName(), 0).uid;
            // mode is passed through unchanged; enableSystemAlertWindow passes 0.
            m.invoke(appOpsManager, ops, uid, context.getPackageName(), mode);
            return;
        } catch (NoSuchMethodException e) {
            LibLogger.e("AppOpsManagerUtils", "Unexpected excetion: ", e);
        } catch (PackageManager.NameNotFoundException e) {
            LibLogger.e("AppOpsManagerUtils", "Unexpected excetion: ", e);
        } catch (IllegalAccessException e) {
            LibLogger.e("AppOpsManagerUtils", "Unexpected excetion: ", e);
        } catch (InvocationTargetException e) {
            LibLogger.e("AppOpsManagerUtils", "Unexpected excetion: ", e);
        } catch (Exception e) {
            LibLogger.e("AppOpsManagerUtils", "Unexpected excetion: ", e);
        }
        // Logged only after a caught exception, because every successful path has already
        // returned.
        LibLogger.i("AppOpsManagerUtils", "set Ops final fail");
    }
}
