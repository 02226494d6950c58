/*
 * Builds dynamic proxies that implement every interface ReflectUtils reports for a class, using
 * that class's loader and sending each call to the given handler.
 */
package com.baidu.veloce.util;

import com.baidu.veloce.util.reflect.ReflectUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.List;

public class ProxyUtil {

    public static Object newProxyInstance(ClassLoader loader, Class<?>[] interfaces, InvocationHandler h) {
        return Proxy.newProxyInstance(loader, interfaces, h);
    }

    public static Object newProxyOf(Class clz, InvocationHandler h) {
        // Returns null for a null class or handler. When no interfaces are found, a proxy with an
        // empty interface array is still created and handles only Object's methods.
        if (clz == null || h == null) {
            return null;
        }
        List interfaces = ReflectUtils.getAllInterfaces(clz);
        Class[] interfaceArr = new Class[0];
        if (interfaces != null && interfaces.size() > 0) {
            interfaceArr = new Class[interfaces.size()];
            interfaces.toArray(interfaceArr);
        }
        return newProxyInstance(clz.getClassLoader(), interfaceArr, h);
    }

}
