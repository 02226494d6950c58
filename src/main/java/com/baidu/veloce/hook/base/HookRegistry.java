/*
 * Maps method names to MethodHook objects that subclasses add in registerHooks, which the
 * constructor calls.
 */
package com.baidu.veloce.hook.base;

import android.content.Context;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public abstract class HookRegistry {

    public static final String TAG = "b";

    public Map<String, MethodHook> methodHooks = new HashMap<String, MethodHook>();

    public Context context;

    public HookRegistry(Context context) {
        this.context = context;
        registerHooks();
    }

    /**
     * Looks up by name alone, so all overloads share one hook; a null method or an unregistered
     * name gives null.
     */
    public MethodHook getMethodHook(Method method) {
        if (method != null) {
            return methodHooks.get(method.getName());
        }
        return null;
    }

    public abstract void registerHooks();
}
