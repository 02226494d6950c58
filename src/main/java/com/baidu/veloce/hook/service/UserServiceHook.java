/*
 * Hooks the user manager service. getService fetches the binder registered as Context.USER_SERVICE
 * and converts it to an IUserManager interface object through the hidden Stub's static
 * asInterface, and UserHandler provides the method registry. HookManager installs it only on
 * JELLY_BEAN_MR1 and later.
 */
package com.baidu.veloce.hook.service;

import android.content.Context;
import android.os.IBinder;

import com.baidu.veloce.hook.base.HookRegistry;
import com.baidu.veloce.hook.handler.UserHandler;
import com.baidu.veloce.util.reflect.ReflectUtils;

import java.lang.reflect.InvocationTargetException;

/**
 * Hook Service "user"
 *
 */
public class UserServiceHook extends BaseServiceHook {

    public UserServiceHook(Context context) {
        super(context);
    }

    @Override
    public HookRegistry createHookHelper() {
        return new UserHandler(context);
    }

    @Override
    public String getServiceName() {
        return Context.USER_SERVICE;
    }

    @Override
    public Object getService() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        IBinder iBinder = ServiceNames.getBinder(Context.USER_SERVICE);
        return toInterface(iBinder);
    }

    /**
     * The IUserManager Stub class is loaded by name when called; a missing class or a failed
     * invoke is thrown to the caller.
     */
    public Object toInterface(IBinder iBinder)
            throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException,
            InvocationTargetException {
        Class<?> classz = Class.forName("android.os.IUserManager$Stub");
        return ReflectUtils.invokeStatic(classz, "asInterface",
                new Object[]{iBinder});
    }

}
