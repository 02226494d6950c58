package com.baidu.veloce.hook.service;

import android.os.IBinder;
import android.os.IInterface;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import reflect.system.RefStaticMethod;
import reflect.system.RefStaticObject;

/**
 * The system services by name: their binders from ServiceManager, and the hooked interfaces that
 * the service hooks put in their place.
 */
public class ServiceNames {
    private static final RefStaticMethod<IBinder> getService =
            RefStaticMethod.of("android.os.ServiceManager", "getService", String.class);
    private static final RefStaticObject<Map<String, IBinder>> sCache =
            RefStaticObject.of("android.os.ServiceManager", "sCache");

    private static final Map<String, IInterface> hooked = new HashMap<String, IInterface>();

    /** @return the service's binder, or null when there is no such service */
    public static IBinder getBinder(String name) {
        try {
            return getService != null ? getService.call(name) : null;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /** @return the hooked interface of the service, or null when it is not hooked */
    public static synchronized Object getInterface(String name) {
        return hooked.get(name);
    }

    /**
     * Puts the hooked interface in the service's place: its binder in ServiceManager's cache
     * answers queryLocalInterface with it, and the other calls go to the real binder.
     */
    static synchronized void replace(String name, IInterface real, final IInterface hook) {
        hooked.put(name, hook);
        final IBinder binder = real.asBinder();
        Map<String, IBinder> cache = sCache != null ? sCache.get() : null;
        if (binder == null || cache == null) {
            return;
        }
        IBinder hookedBinder = (IBinder) Proxy.newProxyInstance(IBinder.class.getClassLoader(),
                new Class<?>[]{IBinder.class}, (Object proxy, Method method, Object[] args) -> {
                    if ("queryLocalInterface".equals(method.getName())) {
                        return hook;
                    }
                    try {
                        return method.invoke(binder, args);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                });
        if (cache.getClass().getName().startsWith("java.util.Collections$Unmodifiable")) {
            cache = new HashMap<String, IBinder>(cache);
            sCache.set(cache);
        }
        cache.put(name, hookedBinder);
    }
}
