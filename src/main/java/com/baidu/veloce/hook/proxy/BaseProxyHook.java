package com.baidu.veloce.hook.proxy;

import android.content.Context;

import com.baidu.veloce.hook.base.BaseHook;
import com.baidu.veloce.hook.base.MethodHook;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A hook that stands as a dynamic proxy in front of a framework object (the target): each call
 * goes through the registry's MethodHook of that name, or straight to the target.
 */
public abstract class BaseProxyHook extends BaseHook implements InvocationHandler {

    public Object target;

    public BaseProxyHook(Context context) {
        super(context);
    }

    public void setTarget(Object target) {
        this.target = target;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        try {
            MethodHook hook = isEnabled() && hookHelper != null
                    ? hookHelper.getMethodHook(method) : null;
            if (hook != null) {
                return hook.invoke(target, method, args);
            }
            method.setAccessible(true);
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            // The target's own exception (a RemoteException, say) reaches the caller as it is.
            return BaseProxyHook.<RuntimeException>rethrow(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(method.getName(), e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> Object rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
