/*
 * Names the mount binder and the IStorageManager Stub; StubServiceHook wraps that interface, and
 * its calls pass PackageNameHandler first.
 */
package com.baidu.veloce.hook.service;

import android.content.Context;

/**
 * Hooks the "mount" service.
 */
public class StorageServiceHook extends StubServiceHook {

    public StorageServiceHook(Context context) {
        super(context);
    }

    @Override
    public String getServiceName() {
        return "mount";
    }

    @Override
    public String getStubClassName() {
        return "android.os.storage.IStorageManager$Stub";
    }
}
