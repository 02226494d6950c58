package com.android.common;

import android.content.ComponentName;
import android.content.Context;
import android.os.IBinder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * The system's hidden IPackageManager, by reflection (for the system user).
 */
public final class PackageCompat {

    private PackageCompat() {
    }

    public static Object asInterface(IBinder binder) {
        try {
            Method asInterface = Class.forName("android.content.pm.IPackageManager$Stub").getMethod("asInterface", IBinder.class);
            return asInterface.invoke(null, binder);
        } catch (Exception e) {
            return null;
        }
    }

    public static void setApplicationEnabledSetting(Context context, Object pms, String packageName,
            int newState, int flags) {
        invoke(pms, "setApplicationEnabledSetting", packageName, newState, flags, 0, context.getPackageName());
    }

    public static void setComponentEnabledSetting(Object pms, ComponentName component, int newState, int flags) {
        invoke(pms, "setComponentEnabledSetting", component, newState, flags, 0, null);
    }

    /**
     * Calls the method of that name with the leading arguments that its signature takes.
     */
    private static void invoke(Object pms, String name, Object... args) {
        if (pms == null) {
            return;
        }
        for (Method method : pms.getClass().getMethods()) {
            int count = method.getParameterTypes().length;
            if (method.getName().equals(name) && count <= args.length) {
                Object[] values = new Object[count];
                System.arraycopy(args, 0, values, 0, count);
                try {
                    method.invoke(pms, values);
                    return;
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
                } catch (Exception e) {
                    // another overload
                }
            }
        }
    }
}
