/*
 * Hooks the SMS service, registered as "isms". getService fetches that binder and converts it to
 * an ISms interface object with the hidden Stub's static asInterface, and SmsHandler provides the
 * method registry. getServiceName and the binder lookup use the same literal, so both must change
 * together.
 */
package com.baidu.veloce.hook.service;

import android.content.Context;
import android.os.IBinder;

import com.baidu.veloce.hook.base.HookRegistry;
import com.baidu.veloce.hook.handler.SmsHandler;
import com.baidu.veloce.util.reflect.ReflectUtils;

import java.lang.reflect.InvocationTargetException;

public class SmsServiceHook extends BaseServiceHook {

    public SmsServiceHook(Context context) {
        super(context);
    }

    @Override
    public HookRegistry createHookHelper() {
        return new SmsHandler(context);
    }

    @Override
    public String getServiceName() {
        return "isms";
    }

    @Override
    public Object getService() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        IBinder iBinder = ServiceNames.getBinder("isms");
        return toInterface(iBinder);
    }

    /**
     * The ISms Stub class is looked up by name at run time; any lookup or invoke failure is thrown
     * to the caller.
     */
    public Object toInterface(IBinder iBinder)
            throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException,
            InvocationTargetException {
        Class<?> classz = Class.forName("com.android.internal.telephony.ISms$Stub");
        return ReflectUtils.invokeStatic(classz, "asInterface",
                new Object[]{iBinder});
    }
}
