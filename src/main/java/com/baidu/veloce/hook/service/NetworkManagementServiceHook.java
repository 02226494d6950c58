/*
 * Gives StubServiceHook the network_management binder and the INetworkManagementService Stub;
 * exceptions the target throws in proxied calls reach callers unwrapped, because BaseProxyHook
 * rethrows them.
 */
package com.baidu.veloce.hook.service;

import android.content.Context;

/**
 * Hooks the "network_management" service.
 */
public class NetworkManagementServiceHook extends StubServiceHook {

    public NetworkManagementServiceHook(Context context) {
        super(context);
    }

    @Override
    public String getServiceName() {
        return "network_management";
    }

    @Override
    public String getStubClassName() {
        return "android.os.INetworkManagementService$Stub";
    }
}
