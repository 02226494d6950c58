/*
 * Registers a hook for registerCallback whose invoke answers 0 to every call, whatever the
 * receiver, method or arguments.
 */
package com.baidu.veloce.hook.handler;

import android.content.Context;

import com.baidu.veloce.hook.base.HookRegistry;
import com.baidu.veloce.hook.base.MethodHook;

import java.lang.reflect.Method;

public class CallbackRegistrationHook extends HookRegistry {
    public CallbackRegistrationHook(Context context) {
        super(context);
    }

    @Override
    public void registerHooks() {
        methodHooks.put("registerCallback", new MethodHook(context) {
            @Override
            public synchronized Object invoke(Object receiver, Method method, Object[] args) {
                // invoke is overridden directly, and this body never calls the target method;
                // synchronized serializes calls on this hook instance.
                return 0;
            }
        });
    }
}
