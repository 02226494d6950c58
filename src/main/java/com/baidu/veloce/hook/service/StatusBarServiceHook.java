/*
 * Supplies the statusbar binder name and the IStatusBarService Stub; a missing binder makes
 * install throw IllegalStateException rather than leave the service unhooked.
 */
package com.baidu.veloce.hook.service;

import android.content.Context;

/**
 * Hooks the "statusbar" service.
 */
public class StatusBarServiceHook extends StubServiceHook {

    public StatusBarServiceHook(Context context) {
        super(context);
    }

    @Override
    public String getServiceName() {
        return "statusbar";
    }

    @Override
    public String getStubClassName() {
        return "com.android.internal.statusbar.IStatusBarService$Stub";
    }
}
