package lib.compat.hidden;

import android.os.IBinder;

import java.lang.reflect.Method;

/**
 * The system's hidden ServiceManager, by reflection.
 */
public final class ServiceManagerCompat {

    private ServiceManagerCompat() {
    }

    /**
     * The binder of the system service name, or null when it can't be had.
     */
    public static IBinder getService(String name) {
        try {
            Method getService = Class.forName("android.os.ServiceManager").getMethod("getService", String.class);
            return (IBinder) getService.invoke(null, name);
        } catch (Exception e) {
            return null;
        }
    }
}
