package lib.compat.hidden;

import android.os.IBinder;

/**
 * The system's hidden INotificationManager, by reflection.
 */
public final class NotificationManagerCompat {

    private NotificationManagerCompat() {
    }

    public static Object asInterface(IBinder binder) {
        return HiddenCalls.asInterface("android.app.INotificationManager$Stub", binder);
    }

    /**
     * Whether the package (of uid) may post notifications; false when it can't be asked.
     */
    public static boolean isNotificationsEnabled(Object ns, String packageName, int uid) {
        return Boolean.TRUE.equals(HiddenCalls.invoke(ns, "areNotificationsEnabledForPackage", packageName, uid));
    }

    public static void setNotificationsEnabled(Object ns, String packageName, int uid, boolean enabled) {
        HiddenCalls.invoke(ns, "setNotificationsEnabledForPackage", packageName, uid, enabled);
    }
}
