/*
 * Hooks the app-ops service. getService fetches the binder registered as Context.APP_OPS_SERVICE
 * and converts it to an interface object, and AppOpsHandler provides the method registry.
 * HookManager installs it only on KITKAT and later.
 */
package com.baidu.veloce.hook.service;

import android.content.Context;
import android.os.IBinder;

import com.baidu.veloce.core.compat.AppOpsCompat;
import com.baidu.veloce.hook.base.HookRegistry;
import com.baidu.veloce.hook.handler.AppOpsHandler;

import java.lang.reflect.InvocationTargetException;

public class AppOpsServiceHook extends BaseServiceHook {

    public AppOpsServiceHook(Context context) {
        super(context);
    }

    @Override
    public HookRegistry createHookHelper() {
        return new AppOpsHandler(context);
    }

    @Override
    public String getServiceName() {
        return Context.APP_OPS_SERVICE;
    }

    @Override
    public Object getService() throws ClassNotFoundException, IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        IBinder iBinder = ServiceNames.getBinder(Context.APP_OPS_SERVICE);
        // Conversion is delegated to AppOpsCompat instead of a Stub lookup in this class.
        return AppOpsCompat.asInterface(iBinder);
    }
}
