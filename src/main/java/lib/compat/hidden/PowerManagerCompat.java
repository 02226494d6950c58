package lib.compat.hidden;

import android.os.IBinder;

/**
 * The system's hidden IPowerManager, by reflection.
 */
public final class PowerManagerCompat {

    private PowerManagerCompat() {
    }

    public static Object asInterface(IBinder binder) {
        return HiddenCalls.asInterface("android.os.IPowerManager$Stub", binder);
    }

    /**
     * Reboots the device, without asking, for reason.
     */
    public static void reboot(Object pms, String reason) {
        HiddenCalls.invoke(pms, "reboot", false, reason, true);
    }
}
