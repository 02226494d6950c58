/*
 * Wraps ILocationManager from the location binder, with LocationManagerHook in place of the
 * default PackageNameHandler registry; calls it has no MethodHook for go straight to the real
 * service.
 */
package com.baidu.veloce.hook.service;

import android.content.Context;

import com.baidu.veloce.hook.base.HookRegistry;
import com.baidu.veloce.hook.handler.LocationManagerHook;

/**
 * Hooks the "location" service.
 */
public class LocationServiceHook extends StubServiceHook {

    public LocationServiceHook(Context context) {
        super(context);
    }

    @Override
    public HookRegistry createHookHelper() {
        return new LocationManagerHook(context);
    }

    @Override
    public String getServiceName() {
        return "location";
    }

    @Override
    public String getStubClassName() {
        return "android.location.ILocationManager$Stub";
    }
}
