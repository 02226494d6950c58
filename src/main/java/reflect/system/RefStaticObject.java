package reflect.system;

import java.lang.reflect.Field;

/**
 * A static field of a framework class, found by reflection; a field that this build lacks
 * leaves the handle's owner field null (see the reflect.system.* wrappers).
 */
public class RefStaticObject<T> {
    private final RefObject<T> field;

    private RefStaticObject(RefObject<T> field) {
        this.field = field;
    }

    /** @return the handle, or null when the class or field is absent */
    public static <T> RefStaticObject<T> of(String className, String name) {
        Field field = find(className, name);
        return field != null ? new RefStaticObject<T>(new RefObject<T>(field)) : null;
    }

    public T get() {
        return field.get(null);
    }

    public void set(T value) {
        field.set(null, value);
    }

    /** @return the accessible field, declared by the class or a superclass, or null */
    static Field find(String className, String name) {
        try {
            for (Class<?> c = Class.forName(className); c != null; c = c.getSuperclass()) {
                try {
                    Field field = c.getDeclaredField(name);
                    field.setAccessible(true);
                    return field;
                } catch (NoSuchFieldException e) {
                    // look in the superclass
                }
            }
        } catch (ClassNotFoundException | RuntimeException | LinkageError e) {
            // absent on this build
        }
        return null;
    }
}
