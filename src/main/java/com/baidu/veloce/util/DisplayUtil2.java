/*
 * Answers screen questions for the host: pixel size of the default display, navigation bar height,
 * dp-to-px conversion, whether an ActivityInfo orientation counts as landscape or portrait, and
 * whether the screen has a notch. Notch detection tries vendor probes first: a Xiaomi system
 * property, a Huawei helper class, an OPPO package feature and an FtFeature flag. It then falls
 * back to the platform display cutout from API 28. The reflective probes catch lookup and
 * invocation failures, log them under the "Display" tag and report false, so a missing class or
 * method on other devices counts as no notch.
 */
package com.baidu.veloce.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.baidu.searchbox.veloce.common.util.log.VeloceLog;
import com.baidu.veloce.util.reflect.ReflectUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DisplayUtil2 {

    /**
     * Without a window service the metrics keep the zero values of a new DisplayMetrics, so 0 is
     * returned.
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(metrics);
        }
        return metrics.widthPixels;
    }

    /**
     * Uses the same lookup as getScreenWidth but returns the height, which is also 0 without a
     * window service.
     */
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(metrics);
        }
        return metrics.heightPixels;
    }

    /**
     * 获取导航栏高度，单位：像素
     */
    public static int getNavigationBarHeight(Context context) {
        int height = 0;
        // Looks up the framework's own dimension resource by name. getIdentifier returns 0 when no
        // such resource exists, which leaves the height at 0.
        int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            height = context.getResources().getDimensionPixelSize(resourceId);
        }
        return height;
    }

    public static boolean hasFtFeature(Context context) {
        try {
            ClassLoader cl = context.getClassLoader();
            // Loads the class through the context's class loader. On devices without it,
            // ClassNotFoundException is caught below and false is returned.
            Class FtFeatureCls = cl.loadClass("android.util.FtFeature");
            Method method = FtFeatureCls.getMethod("isFeatureSupport", new Class[]{int.class});
            // The flag is passed to isFeatureSupport. The class object is given as the receiver,
            // which Method.invoke ignores for a static method.
            int flag = 0x00000020;
            return (boolean) method.invoke(FtFeatureCls, flag);
        } catch (final ClassNotFoundException e) {
            VeloceLog.logError("Display", e.getMessage());
        } catch (final NoSuchMethodException e) {
            VeloceLog.logError("Display", e.getMessage());
        } catch (final Exception e) {
            VeloceLog.logError("Display", e.getMessage());
        }
        return false;
    }

    public static boolean hasOppoNotch(Context context) {
        // Goes only through PackageManager, which returns false for an unknown feature name rather
        // than throwing.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    public static boolean isXiaomi() {
        return "Xiaomi".equals(Build.MANUFACTURER);
    }

    public static int dpToPx(final Context context, final float dp) {
        // Scales by the display density and truncates toward zero. For example, 10.5 dp at density
        // 2.0 gives 21 px, and 1.3 dp at density 1.5 gives 1.95, which truncates to 1 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    @TargetApi(Build.VERSION_CODES.P)
    public static boolean hasDisplayCutout(final Activity activity) {
        try {
            // API level 28 才开始支持
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                return false;
            }

            // Root insets exist only once the decor view is attached to a window. Before that,
            // getRootWindowInsets returns null and the method falls through to false.
            View decorView = activity.getWindow().getDecorView();
            if (decorView != null) {
                WindowInsets insets = decorView.getRootWindowInsets();
                if (insets != null && insets.getDisplayCutout() != null) {
                    return true;
                }
            }
        } catch (final Exception e) {
            VeloceLog.logError("Display", e.getMessage());
        }
        return false;
    }

    public static boolean hasNotch(final Activity activity) {
        // Probes run left to right and stop at the first true. The platform cutout check runs only
        // when every vendor probe has reported false.
        boolean hasNotch = hasMiuiNotch() || hasHuaweiNotch() || hasOppoNotch(activity) || hasFtFeature(activity);
        if (!hasNotch) {
            hasNotch = hasDisplayCutout(activity);
        }

        return hasNotch;
    }

    public static boolean hasHuaweiNotch() {
        try {
            Class<?> clazz = Class.forName("com.huawei.android.util.HwNotchSizeUtil");
            // Calls the static method with an empty argument list and unboxes the result to
            // boolean. Any failure ends in the catch blocks below, giving false.
            return (boolean) ReflectUtils.invokeStaticMethod(clazz, "hasNotchInScreen", new Object[]{});
        } catch (final ClassNotFoundException e) {
            VeloceLog.logError("Display", e.getMessage());
        } catch (final NoSuchMethodException e) {
            VeloceLog.logError("Display", e.getMessage());
        } catch (final Exception e) {
            VeloceLog.logError("Display", e.getMessage());
        }
        return false;
    }

    public static boolean hasMiuiNotch() {
        // Only devices whose manufacturer string is exactly "Xiaomi" reach the reflective lookup;
        // all others return false at once.
        if (isXiaomi()) {
            try {
                Class<?> systemProperties = Class.forName("android.os.SystemProperties");
                // Reads the property through SystemProperties.getInt with a default of 0, so a
                // device without it counts as having no notch. Only the value 1 means a notch.
                int notch = (int) ReflectUtils.invokeStaticMethod(systemProperties, "getInt", new Object[]{"ro.miui.notch", 0});
                return notch == 1;
            } catch (final ClassNotFoundException e) {
                VeloceLog.logError("Display", e.getMessage());
            } catch (final NoSuchMethodException e) {
                VeloceLog.logError("Display", e.getMessage());
            } catch (final IllegalAccessException e) {
                VeloceLog.logError("Display", e.getMessage());
            } catch (final IllegalArgumentException e) {
                VeloceLog.logError("Display", e.getMessage());
            } catch (final InvocationTargetException e) {
                VeloceLog.logError("Display", e.getMessage());
            }
        }
        return false;
    }

    public static boolean isLandscape(ActivityInfo info) {
        int orientation = info.screenOrientation;
        // Only these four constants count. Unspecified, sensor, full-sensor and similar
        // orientations are neither landscape nor portrait, so both methods can return false for
        // the same activity.
        return orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
    }

    public static boolean isPortrait(ActivityInfo info) {
        int orientation = info.screenOrientation;
        return orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                || orientation == ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
                || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
    }
}
