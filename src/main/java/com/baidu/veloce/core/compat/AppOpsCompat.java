/*
 * Resolves the hidden stub class by name at run time and calls its static asInterface on the given
 * binder, so no compile-time link to the hidden interface is needed; reflective failures reach the
 * caller as checked exceptions.
 */
package com.baidu.veloce.core.compat;

import android.os.IBinder;

import com.baidu.veloce.util.reflect.ReflectUtils;

import java.lang.reflect.InvocationTargetException;

/**
 * The app ops service's interface over its binder (the hidden IAppOpsService$Stub.asInterface).
 */
public class AppOpsCompat {

    public static Object asInterface(IBinder binder) throws ClassNotFoundException,
            IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class<?> stub = ReflectUtils.classForName("com.android.internal.app.IAppOpsService$Stub");
        return ReflectUtils.invokeStatic(stub, "asInterface", new Object[]{binder});
    }
}
