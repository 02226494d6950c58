/*
 * Hooks the account manager service. getService takes the binder registered under
 * Context.ACCOUNT_SERVICE and turns it into an IAccountManager interface object through the hidden
 * Stub's static asInterface. createHookHelper supplies an AccountHandler as the method registry.
 * Together with getServiceName, these give BaseServiceHook what it needs for this service.
 */
package com.baidu.veloce.hook.service;

import android.content.Context;
import android.os.IBinder;

import com.baidu.veloce.hook.base.HookRegistry;
import com.baidu.veloce.hook.handler.AccountHandler;
import com.baidu.veloce.util.reflect.ReflectUtils;

import java.lang.reflect.InvocationTargetException;

public class AccountServiceHook extends BaseServiceHook {

    public AccountServiceHook(Context context) {
        super(context);
    }

    @Override
    public HookRegistry createHookHelper() {
        return new AccountHandler(context);
    }

    @Override
    public String getServiceName() {
        return Context.ACCOUNT_SERVICE;
    }

    @Override
    public Object getService() throws ClassNotFoundException, IllegalAccessException,
        NoSuchMethodException, InvocationTargetException {
        IBinder iBinder = ServiceNames.getBinder(Context.ACCOUNT_SERVICE);
        return toInterface(iBinder);
    }

    /**
     * The Stub class is looked up by name at run time; if it is absent, ClassNotFoundException
     * goes to the caller.
     */
    public Object toInterface(IBinder iBinder)
            throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException,
            InvocationTargetException {
        Class<?> classz = Class.forName("android.accounts.IAccountManager$Stub");
        return ReflectUtils.invokeStatic(classz, "asInterface",
                new Object[]{iBinder});
    }
}
