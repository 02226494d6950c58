package com.baidu.veloce.hook.proxy.providers;

import android.os.IInterface;

import com.baidu.veloce.VeloceCore;
import com.baidu.veloce.pm.AppManagerClient;
import com.baidu.veloce.util.ProxyUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Wraps the binder of a system provider that a plugin calls: a plugin package name among the
 * call's String arguments (the calling package) is replaced by the host's, whose uid the process
 * has.
 */
public class ProviderProxyFactory {

    /**
     * @param wrap      whether to wrap the provider (false gives it back as is)
     * @param authority the provider's authority
     * @param provider  the provider's IContentProvider
     * @return the wrapped provider
     */
    public static IInterface createProvider(boolean wrap, String authority, final IInterface provider) {
        if (!wrap || provider == null || provider.getClass().getInterfaces().length == 0) {
            return provider;
        }
        return (IInterface) ProxyUtil.newProxyOf(provider.getClass(), new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (args != null) {
                    for (int i = 0; i < args.length; i++) {
                        if (args[i] instanceof String
                                && AppManagerClient.getInstance().isVeloceAppPackage((String) args[i])) {
                            args[i] = VeloceCore.getInstance().getHostPackageName();
                        }
                    }
                }
                try {
                    return method.invoke(provider, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
        });
    }
}
