package com.baidu.veloce.hook.service;

import android.content.Context;
import android.os.IInterface;

import com.baidu.veloce.hook.proxy.BaseProxyHook;
import com.baidu.veloce.util.ProxyUtil;

import java.lang.reflect.InvocationTargetException;

/**
 * Hooks a system service's binder interface: the interface is wrapped in a proxy whose calls go
 * through this hook's registry, and the service's binder in ServiceManager's cache hands that
 * proxy out, so that the framework's own managers in this process call it.
 */
public abstract class BaseServiceHook extends BaseProxyHook {

    public BaseServiceHook(Context context) {
        super(context);
    }

    public abstract String getServiceName();

    /** @return the service's real interface */
    public abstract Object getService() throws ClassNotFoundException, IllegalAccessException,
            NoSuchMethodException, InvocationTargetException;

    @Override
    public void install() throws ClassNotFoundException, IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        Object service = getService();
        if (!(service instanceof IInterface)) {
            throw new IllegalStateException("no service " + getServiceName());
        }
        setTarget(service);
        ServiceNames.replace(getServiceName(), (IInterface) service,
                (IInterface) ProxyUtil.newProxyOf(service.getClass(), this));
    }
}
