/*
 * Rewrites ComponentName arguments of startSession calls before they proceed. Any argument whose
 * package AppManagerClient recognizes as a Veloce app package is replaced by a ComponentName that
 * keeps the class name but uses the host context's package name. ComponentNameRewriter is an inner
 * class, so each instance is tied to its enclosing handler and uses that handler's context.
 */
package com.baidu.veloce.hook.handler;

import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import com.baidu.veloce.hook.base.HookRegistry;
import com.baidu.veloce.hook.base.MethodHook;
import com.baidu.veloce.pm.AppManagerClient;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SessionHookHandler extends HookRegistry {
    public SessionHookHandler(Context context) {
        super(context);
    }

    @Override
    public void registerHooks() {
        methodHooks.put("startSession", new ComponentNameRewriter(context));
    }


    public class ComponentNameRewriter extends MethodHook {
        public ComponentNameRewriter(Context context) {
            super(context);
        }


        @Override
        public boolean beforeInvoke2(Object receiver, Method method, Object[] args) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
            if (args == null || args.length <= 0) {
                return super.beforeInvoke2(receiver, method, args);
            }

            // Scans every argument from last to first and replaces matches in place, so every
            // ComponentName argument is handled, not just the first. Null entries and entries that
            // are not ComponentNames are skipped, and so are components with an empty package
            // name.
            for (int idx = args.length - 1; idx >= 0; idx--) {
                if (args[idx] != null && args[idx] instanceof ComponentName) {
                    ComponentName component = (ComponentName) args[idx];
                    if (!TextUtils.isEmpty(component.getPackageName())) {
                        boolean isProxy = AppManagerClient.getInstance().isVeloceAppPackage(component.getPackageName());
                        if (isProxy) {
                            args[idx] = new ComponentName(context.getPackageName(), component.getClassName());
                        }
                    }
                }
            }
            return super.beforeInvoke2(receiver, method, args);
        }
    }
}
