package reflect.system;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * An instance method of a framework class, found by reflection; a method that this build lacks
 * leaves the handle's owner field null (see the reflect.system.* wrappers).
 */
public class RefMethod<T> {
    private final Method method;

    private RefMethod(Method method) {
        this.method = method;
    }

    /** @return the handle, or null when the class or method is absent */
    public static <T> RefMethod<T> of(String className, String name, Class<?>... params) {
        try {
            Method method = Class.forName(className).getDeclaredMethod(name, params);
            method.setAccessible(true);
            return new RefMethod<T>(method);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            return null;
        }
    }

    /** Calls the method; what it throws is rethrown unchecked. */
    @SuppressWarnings("unchecked")
    public T call(Object receiver, Object... args) {
        try {
            return (T) method.invoke(receiver, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause
                    : new IllegalStateException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
