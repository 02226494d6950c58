package com.android.common;

import android.content.ComponentName;
import android.os.IBinder;

import java.lang.reflect.Method;

/**
 * The system's hidden IDevicePolicyManager, by reflection (for the system user).
 */
public final class DevicePolicyManagerCompat {

    private DevicePolicyManagerCompat() {
    }

    public static Object asInterface(IBinder binder) {
        try {
            Method asInterface = Class.forName("android.app.admin.IDevicePolicyManager$Stub").getMethod("asInterface", IBinder.class);
            return asInterface.invoke(null, binder);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Removes the active device admin; false when the call fails.
     */
    public static boolean removeActiveAdmin(Object dpms, ComponentName admin) {
        try {
            dpms.getClass().getMethod("removeActiveAdmin", ComponentName.class, int.class).invoke(dpms, admin, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
