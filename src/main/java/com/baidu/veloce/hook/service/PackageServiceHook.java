/*
 * Wraps IPackageManager from the package binder in a PackageNameHandler proxy, then stores that
 * proxy in ActivityThread's static sPackageManager.
 */
package com.baidu.veloce.hook.service;

import android.content.Context;

import reflect.system.RefStaticObject;

/**
 * Hooks the "package" service, and the process's cached copy of it in ActivityThread.
 */
public class PackageServiceHook extends StubServiceHook {

    private static final RefStaticObject<Object> sPackageManager =
            RefStaticObject.of("android.app.ActivityThread", "sPackageManager");

    public PackageServiceHook(Context context) {
        super(context);
    }

    /**
     * The static write comes after the ServiceManager cache swap, so both hold the same proxy that
     * ServiceNames.getInterface returns.
     */
    @Override
    public RefStaticObject<Object> getCachedInterface() {
        return sPackageManager;
    }

    @Override
    public String getServiceName() {
        return "package";
    }

    @Override
    public String getStubClassName() {
        return "android.content.pm.IPackageManager$Stub";
    }
}
