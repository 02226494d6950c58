package com.baidu.veloce.hook.handler;

import android.content.Context;

import com.baidu.veloce.hook.base.HookRegistry;
import com.baidu.veloce.hook.base.MethodHook;

import java.lang.reflect.Method;

/**
 * The registry of a service whose calls need only the plugin's package names given the host's:
 * every method goes through one {@link IntentMethodHook}.
 */
public class PackageNameHandler extends HookRegistry {
    private MethodHook packageNameHook;

    public PackageNameHandler(Context context) {
        super(context);
    }

    @Override
    public void registerHooks() {
    }

    @Override
    public synchronized MethodHook getMethodHook(Method method) {
        if (method == null) {
            return null;
        }
        MethodHook hook = super.getMethodHook(method);
        if (hook != null) {
            return hook;
        }
        if (packageNameHook == null) {
            packageNameHook = new IntentMethodHook(context);
        }
        return packageNameHook;
    }
}
