package lib.compat.hidden;

import android.os.IBinder;

import java.lang.reflect.Method;

/**
 * Calls on the system's hidden service interfaces, whose method signatures differ between
 * releases: a method is found by name and by its leading arguments; the further parameters of
 * the release's signature are filled with their type's default.
 */
final class HiddenCalls {

    /** Returned by invoke when the call failed. */
    static final Object FAILED = new Object();

    private HiddenCalls() {
    }

    static Object asInterface(String stubClass, IBinder binder) {
        try {
            Method asInterface = Class.forName(stubClass).getMethod("asInterface", IBinder.class);
            return asInterface.invoke(null, binder);
        } catch (Exception e) {
            return null;
        }
    }

    static Object invoke(Object service, String name, Object... args) {
        if (service == null) {
            return FAILED;
        }
        for (Method method : service.getClass().getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (!method.getName().equals(name) || types.length < args.length) {
                continue;
            }
            Object[] values = new Object[types.length];
            System.arraycopy(args, 0, values, 0, args.length);
            for (int i = args.length; i < types.length; i++) {
                values[i] = defaultValue(types[i]);
            }
            try {
                return method.invoke(service, values);
            } catch (Exception e) {
                // arguments of other types: try the next overload
            }
        }
        return FAILED;
    }

    private static Object defaultValue(Class<?> type) {
        if (type == boolean.class) {
            return false;
        } else if (type == int.class) {
            return 0;
        } else if (type == long.class) {
            return 0L;
        }
        return null;
    }
}
