/*
 * Hooks the subscription service, registered as "isub". getService fetches that binder and
 * converts it to an ISub interface object through the hidden Stub's static asInterface, and
 * SubscriptionHandler provides the method registry. The "isub" literal appears both in getService
 * and in getServiceName, so the two must stay in step.
 */
package com.baidu.veloce.hook.service;

import android.content.Context;
import android.os.IBinder;

import com.baidu.veloce.hook.base.HookRegistry;
import com.baidu.veloce.hook.handler.SubscriptionHandler;
import com.baidu.veloce.util.reflect.ReflectUtils;

import java.lang.reflect.InvocationTargetException;

public class SubscriptionServiceHook extends BaseServiceHook {

    public SubscriptionServiceHook(Context context) {
        super(context);
    }

    @Override
    public HookRegistry createHookHelper() {
        return new SubscriptionHandler(context);
    }

    @Override
    public Object getService() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        IBinder iBinder = ServiceNames.getBinder("isub");
        return toInterface(iBinder);
    }

    /**
     * The ISub Stub class is resolved by name at run time; failures go to the caller as checked
     * reflection exceptions.
     */
    public Object toInterface(IBinder iBinder)
            throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException,
            InvocationTargetException {
        Class<?> classz = Class.forName("com.android.internal.telephony.ISub$Stub");
        return ReflectUtils.invokeStatic(classz, "asInterface",
                new Object[]{iBinder});
    }

    @Override
    public String getServiceName() {
        return "isub";
    }

}
