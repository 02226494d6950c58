package reflect.system.com.android.internal.policy;

import reflect.system.RefStaticObject;

/**
 * The hidden com.android.internal.policy.PhoneWindow: its class, and its cached window manager
 * (a null handle where the field is absent, as on recent builds).
 */
public class PhoneWindow {
    public static final Class<?> TYPE = find("com.android.internal.policy.PhoneWindow");
    public static final RefStaticObject<Object> sWindowManager =
            RefStaticObject.of("com.android.internal.policy.PhoneWindow", "sWindowManager");

    private static Class<?> find(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }
}
