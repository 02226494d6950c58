/*
 * Swaps the cached activity task manager held by ActivityTaskManager's
 * IActivityTaskManagerSingleton for a dynamic proxy that calls back into this hook, keeping the
 * real object as target. install first forces the singleton and its instance to exist by calling
 * getService and get when the fields are still null, and only then replaces mInstance. invoke adds
 * the call's arguments to the message of any SecurityException raised through the proxy.
 * ActivityTaskHandler supplies the method registry.
 */
package com.baidu.veloce.hook.service;

import android.content.Context;
import android.util.AndroidRuntimeException;

import com.baidu.veloce.hook.base.HookRegistry;
import com.baidu.veloce.hook.handler.ActivityTaskHandler;
import com.baidu.veloce.hook.proxy.BaseProxyHook;
import com.baidu.veloce.util.ProxyUtil;
import com.baidu.veloce.util.reflect.ReflectUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

public class ActivityTaskHook extends BaseProxyHook {
    public ActivityTaskHook(Context context) {
        super(context);
    }

    @Override
    public HookRegistry createHookHelper() {
        return new ActivityTaskHandler(context);
    }

    @Override
    public void install() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class<?> cls = ReflectUtils.classForName("android.app.ActivityTaskManager");
        Object defLocalObj = ReflectUtils.readStaticField(cls, "IActivityTaskManagerSingleton");
        // The singleton field can still be null before getService is first called; calling it and
        // reading again fills it.
        if (defLocalObj == null) {
            ReflectUtils.invokeMethod(cls, "getService", new Object[0]);
            defLocalObj = ReflectUtils.readStaticField(cls, "IActivityTaskManagerSingleton");
        }

        // A null field and a non-Singleton object both fail here and abort install with a runtime
        // exception, which HookManager logs.
        if (!isSingleton(defLocalObj)) {
            throw new AndroidRuntimeException("Can not install IActivityManagerNative hook");
        }

        Object instance = ReflectUtils.readField(defLocalObj, "mInstance");
        // Singleton creates mInstance lazily in get(), so calling get once makes sure there is a
        // real object to wrap.
        if (instance == null) {
            ReflectUtils.invokeMethod(defLocalObj, "get", new Object[0]);
            instance = ReflectUtils.readField(defLocalObj, "mInstance");
        }

        setTarget(instance);
        // The proxy is built from the target's class with this hook as its handler, and replaces
        // the cached instance.
        ReflectUtils.setField(defLocalObj, "mInstance", ProxyUtil.newProxyOf(target.getClass(), this));
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        try {
            return super.invoke(proxy, method, args);
        } catch (SecurityException e) {
            String detail = String.format("msg[%s],args[%s]", e.getMessage(),
                    Arrays.toString(args));
            // Rethrows with the original as the cause and a message such as "msg[denied],args[[1,
            // x]]", built by Arrays.toString; null args print as "null".
            throw new SecurityException(detail, e);
        }
    }

    /**
     * Returns false for null, and also when android.util.Singleton cannot be loaded.
     */
    private boolean isSingleton(Object object) {
        if (object == null) {
            return false;
        }
        try {
            Class<?> cls = ReflectUtils.classForName("android.util.Singleton");
            return cls.isInstance(object);
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
