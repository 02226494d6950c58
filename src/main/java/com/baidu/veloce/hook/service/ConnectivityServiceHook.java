/*
 * Gives StubServiceHook the binder name and Stub class for IConnectivityManager; install throws
 * IllegalStateException when ServiceManager returns no such binder.
 */
package com.baidu.veloce.hook.service;

import android.content.Context;

/**
 * Hooks the "connectivity" service.
 */
public class ConnectivityServiceHook extends StubServiceHook {

    public ConnectivityServiceHook(Context context) {
        super(context);
    }

    @Override
    public String getServiceName() {
        return "connectivity";
    }

    @Override
    public String getStubClassName() {
        return "android.net.IConnectivityManager$Stub";
    }
}
