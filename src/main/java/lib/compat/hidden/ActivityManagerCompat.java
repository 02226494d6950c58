package lib.compat.hidden;

import android.os.IBinder;

/**
 * The system's hidden IActivityManager, by reflection.
 */
public final class ActivityManagerCompat {

    private ActivityManagerCompat() {
    }

    /**
     * The IActivityManager of the binder, or null.
     */
    public static Object asInterface(IBinder binder) {
        return HiddenCalls.asInterface("android.app.IActivityManager$Stub", binder);
    }

    /**
     * Stops every process of the package; false when the call fails.
     */
    public static boolean forceStopPackage(Object ams, String packageName) {
        return HiddenCalls.invoke(ams, "forceStopPackage", packageName, 0) != HiddenCalls.FAILED;
    }
}
