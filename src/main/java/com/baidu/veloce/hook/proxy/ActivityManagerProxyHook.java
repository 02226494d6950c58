/*
 * Installation finds the activity-manager service cached in the Singleton, forces it into
 * existence if it is still empty, and records it as the target. It then writes back into mInstance
 * a proxy whose invocation handler is this hook, and createHookHelper supplies the registry of
 * method hooks.
 */
package com.baidu.veloce.hook.proxy;

import android.content.Context;
import android.util.AndroidRuntimeException;

import com.baidu.veloce.hook.base.HookRegistry;
import com.baidu.veloce.hook.handler.ActivityManagerHookHandler;
import com.baidu.veloce.util.ProxyUtil;
import com.baidu.veloce.util.reflect.ReflectUtils;

import java.lang.reflect.InvocationTargetException;

/**
 * Puts a dynamic proxy in place of the IActivityManager cached in ActivityManager's
 * IActivityManagerSingleton, so the process's activity-manager calls go through
 * ActivityManagerHookHandler.
 */
public class ActivityManagerProxyHook extends BaseProxyHook {

    public ActivityManagerProxyHook(Context context) {
        super(context);
    }

    @Override
    public HookRegistry createHookHelper() {
        return new ActivityManagerHookHandler(context);
    }

    @Override
    public void install() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException,
            InvocationTargetException {
        Class<?> cls = ReflectUtils.classForName("android.app.ActivityManager");
        // The singleton and its instance are both created lazily, so a null read is retried once
        // after calling getService or get.
        Object singleton = ReflectUtils.readStaticField(cls, "IActivityManagerSingleton");
        if (singleton == null) {
            ReflectUtils.invokeMethod(cls, "getService", new Object[0]);
            singleton = ReflectUtils.readStaticField(cls, "IActivityManagerSingleton");
        }
        // Anything that is not an android.util.Singleton has no mInstance to replace, so
        // installing stops with an exception.
        if (singleton == null || !ReflectUtils.classForName("android.util.Singleton").isInstance(singleton)) {
            throw new AndroidRuntimeException("Can not install IActivityManager hook");
        }
        Object instance = ReflectUtils.readField(singleton, "mInstance");
        if (instance == null) {
            ReflectUtils.invokeMethod(singleton, "get", new Object[0]);
            instance = ReflectUtils.readField(singleton, "mInstance");
        }
        // Since && binds tighter than ||, this returns when there is no instance or when it is
        // already a proxy handled by this class. A second install therefore does not wrap the
        // proxy again.
        if (instance == null || java.lang.reflect.Proxy.isProxyClass(instance.getClass())
                && java.lang.reflect.Proxy.getInvocationHandler(instance) instanceof ActivityManagerProxyHook) {
            return;
        }
        setTarget(instance);
        ReflectUtils.setField(singleton, "mInstance", ProxyUtil.newProxyOf(target.getClass(), this));
    }
}
