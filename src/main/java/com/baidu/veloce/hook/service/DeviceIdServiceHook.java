/*
 * Wraps the deviceidservice interface with UniqueDeviceIdHook as its registry, in place of
 * PackageNameHandler.
 */
package com.baidu.veloce.hook.service;

import android.content.Context;

import com.baidu.veloce.hook.base.HookRegistry;
import com.baidu.veloce.hook.handler.UniqueDeviceIdHook;

/**
 * Hooks the "deviceidservice" service.
 */
public class DeviceIdServiceHook extends StubServiceHook {

    public DeviceIdServiceHook(Context context) {
        super(context);
    }

    @Override
    public HookRegistry createHookHelper() {
        return new UniqueDeviceIdHook(context);
    }

    @Override
    public String getServiceName() {
        return "deviceidservice";
    }

    /**
     * On devices without this service, the binder lookup returns null and install throws
     * IllegalStateException, so callers must expect that failure.
     */
    @Override
    public String getStubClassName() {
        return "com.samsung.android.deviceidservice.IDeviceIdService$Stub";
    }
}
