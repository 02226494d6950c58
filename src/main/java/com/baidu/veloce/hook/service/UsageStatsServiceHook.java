/*
 * Hooks the usage-stats service, registered as "usagestats". getService fetches that binder and
 * converts it to an IUsageStatsManager interface object through the hidden Stub's static
 * asInterface, and UsageStatsHandler provides the method registry. HookManager installs it only on
 * LOLLIPOP_MR1 and later.
 */
package com.baidu.veloce.hook.service;

import android.content.Context;
import android.os.IBinder;

import com.baidu.veloce.hook.base.HookRegistry;
import com.baidu.veloce.hook.handler.UsageStatsHandler;
import com.baidu.veloce.util.reflect.ReflectUtils;

import java.lang.reflect.InvocationTargetException;

public class UsageStatsServiceHook extends BaseServiceHook {

    public UsageStatsServiceHook(Context context) {
        super(context);
    }

    @Override
    public HookRegistry createHookHelper() {
        return new UsageStatsHandler(context);
    }

    @Override
    public Object getService() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException,
            InvocationTargetException {
        IBinder iBinder = ServiceNames.getBinder("usagestats");
        return toInterface(iBinder);
    }

    /**
     * The Stub class is resolved by name at run time; failures surface as the declared reflection
     * exceptions.
     */
    public Object toInterface(IBinder iBinder) throws ClassNotFoundException, IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        Class<?> classz = Class.forName("android.app.usage.IUsageStatsManager$Stub");
        return ReflectUtils.invokeStatic(classz, "asInterface", new Object[]{iBinder});
    }

    @Override
    public String getServiceName() {
        return "usagestats";
    }
}
