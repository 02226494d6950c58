/*
 * Feeds StubServiceHook the dropbox binder name and the IDropBoxManagerService Stub; the proxied
 * calls pass PackageNameHandler before they reach the real service.
 */
package com.baidu.veloce.hook.service;

import android.content.Context;

/**
 * Hooks the "dropbox" service.
 */
public class DropBoxServiceHook extends StubServiceHook {

    public DropBoxServiceHook(Context context) {
        super(context);
    }

    @Override
    public String getServiceName() {
        return "dropbox";
    }

    @Override
    public String getStubClassName() {
        return "com.android.internal.os.IDropBoxManagerService$Stub";
    }
}
