package com.baidu.veloce.util.reflect;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reflection helpers of the plugin runtime.
 */
public class ReflectUtils {

    /**
     * Calls the method of that name whose parameters take the arguments, searched up the class
     * hierarchy; a Class target means a static call.
     */
    public static Object invokeMethod(Object target, String name, Object[] args)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        Object receiver = target instanceof Class ? null : target;
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && accepts(m.getParameterTypes(), args)) {
                    m.setAccessible(true);
                    return m.invoke(receiver, args);
                }
            }
        }
        throw new NoSuchMethodException(type.getName() + "." + name);
    }

    public static Object invokeStaticMethod(Class<?> type, String name, Object[] args)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        return invokeMethod(type, name, args);
    }

    private static boolean accepts(Class<?>[] params, Object[] args) {
        if (params.length != args.length) {
            return false;
        }
        for (int i = 0; i < params.length; i++) {
            Class<?> param = params[i].isPrimitive() ? boxed(params[i]) : params[i];
            if (args[i] != null ? !param.isInstance(args[i]) : params[i].isPrimitive()) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> boxed(Class<?> primitive) {
        return primitive == int.class ? Integer.class : primitive == boolean.class ? Boolean.class
                : primitive == long.class ? Long.class : primitive == float.class ? Float.class
                : primitive == double.class ? Double.class : primitive == byte.class ? Byte.class
                : primitive == short.class ? Short.class : Character.class;
    }
}
