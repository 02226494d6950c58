package reflect.system;

import java.lang.reflect.Field;

/**
 * An instance field of a framework class, found by reflection; a field that this build lacks
 * leaves the handle's owner field null (see the reflect.system.* wrappers).
 */
public class RefObject<T> {
    final Field field;

    RefObject(Field field) {
        this.field = field;
    }

    /** @return the handle, or null when the class or field is absent */
    public static <T> RefObject<T> of(String className, String name) {
        Field field = RefStaticObject.find(className, name);
        return field != null ? new RefObject<T>(field) : null;
    }

    @SuppressWarnings("unchecked")
    public T get(Object target) {
        try {
            return (T) field.get(target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public void set(Object target, T value) {
        try {
            field.set(target, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
