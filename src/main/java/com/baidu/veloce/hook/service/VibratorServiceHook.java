/*
 * Hooks the vibrator service. getService fetches the binder registered as Context.VIBRATOR_SERVICE
 * and converts it to an IVibratorService interface object with the hidden Stub's static
 * asInterface, and VibratorHandler provides the method registry. HookManager installs it only on
 * JELLY_BEAN_MR2 and later.
 */
package com.baidu.veloce.hook.service;

import android.content.Context;
import android.os.IBinder;

import com.baidu.veloce.hook.base.HookRegistry;
import com.baidu.veloce.hook.handler.VibratorHandler;
import com.baidu.veloce.util.reflect.ReflectUtils;

import java.lang.reflect.InvocationTargetException;

public class VibratorServiceHook extends BaseServiceHook {

    public VibratorServiceHook(Context context) {
        super(context);
    }

    @Override
    public HookRegistry createHookHelper() {
        return new VibratorHandler(context);
    }

    @Override
    public String getServiceName() {
        return Context.VIBRATOR_SERVICE;
    }

    @Override
    public Object getService() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        IBinder iBinder = ServiceNames.getBinder(Context.VIBRATOR_SERVICE);
        return toInterface(iBinder);
    }

    /**
     * The Stub class name is resolved at run time, so a platform without it throws
     * ClassNotFoundException here.
     */
    public Object toInterface(IBinder iBinder)
            throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException,
            InvocationTargetException {
        Class<?> classz = Class.forName("android.os.IVibratorService$Stub");
        return ReflectUtils.invokeStatic(classz, "asInterface",
                new Object[]{iBinder});
    }
}
