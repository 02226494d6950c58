/*
 * Supplies the power binder name and the IPowerManager Stub; StubServiceHook wraps the interface,
 * and PackageNameHandler sees each call while hooks are enabled.
 */
package com.baidu.veloce.hook.service;

import android.content.Context;

/**
 * Hooks the "power" service.
 */
public class PowerServiceHook extends StubServiceHook {

    public PowerServiceHook(Context context) {
        super(context);
    }

    @Override
    public String getServiceName() {
        return "power";
    }

    @Override
    public String getStubClassName() {
        return "android.os.IPowerManager$Stub";
    }
}
