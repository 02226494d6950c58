package com.baidu.veloce.hook.service;

import android.content.Context;
import android.os.IBinder;

import com.baidu.veloce.hook.base.HookRegistry;
import com.baidu.veloce.hook.handler.PackageNameHandler;
import com.baidu.veloce.util.reflect.ReflectUtils;

import java.lang.reflect.InvocationTargetException;

import reflect.system.RefStaticObject;

/**
 * A service hook whose interface comes from its hidden AIDL Stub's asInterface over the
 * service's binder; its calls give plugin package names the host's, unless a subclass brings
 * its own registry. Where the framework keeps its own copy of the interface in a static field,
 * the hooked one is put there too.
 */
public abstract class StubServiceHook extends BaseServiceHook {

    public StubServiceHook(Context context) {
        super(context);
    }

    /** @return the name of the service's AIDL Stub class */
    public abstract String getStubClassName();

    /** @return the framework's static copy of the service's interface, or null */
    public RefStaticObject<Object> getCachedInterface() {
        return null;
    }

    @Override
    public void install() throws ClassNotFoundException, IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        super.install();
        RefStaticObject<Object> cached = getCachedInterface();
        if (cached != null) {
            cached.set(ServiceNames.getInterface(getServiceName()));
        }
    }

    @Override
    public HookRegistry createHookHelper() {
        return new PackageNameHandler(context);
    }

    @Override
    public Object getService() throws ClassNotFoundException, IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        IBinder iBinder = ServiceNames.getBinder(getServiceName());
        if (iBinder == null) {
            return null;
        }
        return ReflectUtils.invokeStatic(ReflectUtils.classForName(getStubClassName()),
                "asInterface", new Object[]{iBinder});
    }
}
