package com.baidu.veloce.util.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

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

    public static Object invokeStatic(Class<?> type, String name, Object[] args)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        return invokeMethod(type, name, args);
    }

    public static Class<?> classForName(String name) throws ClassNotFoundException {
        return Class.forName(name);
    }

    /** @return the accessible method declared by the class or a superclass, or null */
    public static Method findMethod(Class<?> type, String name, Class<?>... params) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(name, params);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        return null;
    }

    /** Same as {@link #findMethod}: reaches private and static methods too. */
    public static Method getMethod(Class<?> type, String name, Class<?>... params) {
        return findMethod(type, name, params);
    }

    /**
     * @param target the object, or the Class itself for a static field
     * @return the accessible field declared by its class or a superclass, or null
     */
    public static Field getField(Object target, String name) {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }

    /** @return the value of the object's field, declared by its class or a superclass */
    public static Object readField(Object target, String name) throws IllegalAccessException {
        return existing(target, name).get(target);
    }

    public static Object readStaticField(Class<?> type, String name) throws IllegalAccessException {
        return existing(type, name).get(null);
    }

    /** Sets the object's field, final ones included. */
    public static void writeField(Object target, String name, Object value)
            throws IllegalAccessException {
        existing(target, name).set(target, value);
    }

    public static void setField(Object target, String name, Object value)
            throws IllegalAccessException {
        writeField(target, name, value);
    }

    public static Object getFieldValue(Object target, String name)
            throws NoSuchFieldException, IllegalAccessException {
        Field field = getField(target, name);
        if (field == null) {
            throw new NoSuchFieldException(name);
        }
        return field.get(target);
    }

    public static void setFieldValue(Object target, String name, Object value)
            throws NoSuchFieldException, IllegalAccessException {
        Field field = getField(target, name);
        if (field == null) {
            throw new NoSuchFieldException(name);
        }
        field.set(target, value);
    }

    /** @return the interfaces of the class and of its superclasses, each once */
    public static List<Class<?>> getAllInterfaces(Class<?> type) {
        List<Class<?>> interfaces = new ArrayList<Class<?>>();
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Class<?> i : c.getInterfaces()) {
                if (!interfaces.contains(i)) {
                    interfaces.add(i);
                }
            }
        }
        return interfaces;
    }

    private static Field existing(Object target, String name) {
        Field field = getField(target, name);
        if (field == null) {
            throw new IllegalArgumentException("no field " + name + " in " + target);
        }
        return field;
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
