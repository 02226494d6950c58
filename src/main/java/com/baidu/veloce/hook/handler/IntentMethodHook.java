package com.baidu.veloce.hook.handler;

import android.content.Context;

import com.baidu.veloce.hook.base.MethodHook;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * The common hook of a service call made for a plugin: the system knows only the host, so each
 * argument that names a plugin package is given the host's package instead.
 */
public class IntentMethodHook extends MethodHook {

    public IntentMethodHook(Context context) {
        super(context);
    }

    @Override
    public boolean beforeInvoke2(Object receiver, Method method, Object[] args)
            throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException,
            InvocationTargetException {
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                if (args[i] instanceof String && !isCurrentPackage((String) args[i])
                        && isSupported((String) args[i])) {
                    args[i] = context.getPackageName();
                }
            }
        }
        return false;
    }
}
