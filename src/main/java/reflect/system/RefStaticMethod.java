package reflect.system;

import java.lang.reflect.Method;

/**
 * A static method of a framework class, found by reflection; a method that this build lacks
 * leaves the handle's owner field null (see the reflect.system.* wrappers).
 */
public class RefStaticMethod<T> {
    private final Method method;

    private RefStaticMethod(Method method) {
        this.method = method;
    }

    /** @return the handle, or null when the class or method is absent */
    public static <T> RefStaticMethod<T> of(String className, String name, Class<?>... params) {
        try {
            Method method = Class.forName(className).getDeclaredMethod(name, params);
            method.setAccessible(true);
            return new RefStaticMethod<T>(method);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public T call(Object... args) throws ReflectiveOperationException {
        return (T) method.invoke(null, args);
    }
}
