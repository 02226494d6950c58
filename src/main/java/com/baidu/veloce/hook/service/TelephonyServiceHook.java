/*
 * Hooks the telephony service, registered as "phone". getService fetches that binder and converts
 * it to an ITelephony interface object through the hidden Stub's static asInterface, and
 * TelephonyHandler provides the method registry. getServiceName returns the same "phone" literal
 * used for the binder lookup, so the two must change together.
 */
package com.baidu.veloce.hook.service;

import android.content.Context;
import android.os.IBinder;

import com.baidu.veloce.hook.base.HookRegistry;
import com.baidu.veloce.hook.handler.TelephonyHandler;
import com.baidu.veloce.util.reflect.ReflectUtils;

import java.lang.reflect.InvocationTargetException;

public class TelephonyServiceHook extends BaseServiceHook {

    public TelephonyServiceHook(Context context) {
        super(context);
    }

    @Override
    public HookRegistry createHookHelper() {
        return new TelephonyHandler(context);
    }

    @Override
    public String getServiceName() {
        return "phone";
    }

    @Override
    public Object getService() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException,
            InvocationTargetException {
        IBinder iBinder = ServiceNames.getBinder("phone");
        return toInterface(iBinder);
    }

    /**
     * The ITelephony Stub class is found by name at run time; lookup or invoke failures are thrown
     * to the caller.
     */
    public Object toInterface(IBinder iBinder)
            throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException,
            InvocationTargetException {
        Class<?> classz = Class.forName("com.android.internal.telephony.ITelephony$Stub");
        return ReflectUtils.invokeStatic(classz, "asInterface",
                new Object[]{iBinder});
    }
}
