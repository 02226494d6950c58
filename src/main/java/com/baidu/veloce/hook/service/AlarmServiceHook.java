/*
 * Hooks the alarm manager service. getService takes the binder registered as Context.ALARM_SERVICE
 * and converts it to an IAlarmManager interface object through the hidden Stub's static
 * asInterface. AlarmHandler is the method registry, and getServiceName reports the same name used
 * for the binder lookup.
 */
package com.baidu.veloce.hook.service;

import android.content.Context;
import android.os.IBinder;

import com.baidu.veloce.hook.base.HookRegistry;
import com.baidu.veloce.hook.handler.AlarmHandler;
import com.baidu.veloce.util.reflect.ReflectUtils;

import java.lang.reflect.InvocationTargetException;

public class AlarmServiceHook extends BaseServiceHook {

    public AlarmServiceHook(Context context) {
        super(context);
    }

    @Override
    public HookRegistry createHookHelper() {
        return new AlarmHandler(context);
    }

    @Override
    public String getServiceName() {
        return Context.ALARM_SERVICE;
    }

    @Override
    public Object getService() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        IBinder iBinder = ServiceNames.getBinder(Context.ALARM_SERVICE);
        return toInterface(iBinder);
    }

    /**
     * The Stub class is resolved by name at run time; a ClassNotFoundException or a reflection
     * failure goes to the caller.
     */
    public Object toInterface(IBinder iBinder)
            throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException,
            InvocationTargetException {
        Class<?> classz = Class.forName("android.app.IAlarmManager$Stub");
        return ReflectUtils.invokeStatic(classz, "asInterface",
                new Object[]{iBinder});
    }

}
