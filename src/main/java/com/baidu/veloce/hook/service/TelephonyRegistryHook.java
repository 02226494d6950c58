/*
 * Hooks the telephony registry service, registered as "telephony.registry". getService fetches
 * that binder and converts it to an ITelephonyRegistry interface object with the hidden Stub's
 * static asInterface, and TelephonyRegistryHandler provides the method registry. getServiceName
 * repeats the same literal, so a rename must touch both places.
 */
package com.baidu.veloce.hook.service;

import android.content.Context;
import android.os.IBinder;

import com.baidu.veloce.hook.base.HookRegistry;
import com.baidu.veloce.hook.handler.TelephonyRegistryHandler;
import com.baidu.veloce.util.reflect.ReflectUtils;

import java.lang.reflect.InvocationTargetException;

public class TelephonyRegistryHook extends BaseServiceHook {

    public TelephonyRegistryHook(Context context) {
        super(context);
    }

    @Override
    public HookRegistry createHookHelper() {
        return new TelephonyRegistryHandler(context);
    }

    @Override
    public String getServiceName() {
        return "telephony.registry";
    }

    @Override
    public Object getService() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        IBinder iBinder = ServiceNames.getBinder("telephony.registry");
        return toInterface(iBinder);
    }

    /**
     * The Stub class is loaded by name when this is called; if it is missing,
     * ClassNotFoundException propagates instead of a null result.
     */
    public Object toInterface(IBinder iBinder)
            throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException,
            InvocationTargetException {
        Class<?> classz = Class.forName("com.android.internal.telephony.ITelephonyRegistry$Stub");
        return ReflectUtils.invokeStatic(classz, "asInterface",
                new Object[]{iBinder});
    }
}
