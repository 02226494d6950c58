/*
 * Gives StubServiceHook the telecom binder name and the ITelecomService Stub; the wrapped
 * interface's calls pass PackageNameHandler, and calls with no hook go to the real service.
 */
package com.baidu.veloce.hook.service;

import android.content.Context;

/**
 * Hooks the "telecom" service.
 */
public class TelecomServiceHook extends StubServiceHook {

    public TelecomServiceHook(Context context) {
        super(context);
    }

    @Override
    public String getServiceName() {
        return "telecom";
    }

    @Override
    public String getStubClassName() {
        return "com.android.internal.telecom.ITelecomService$Stub";
    }
}
