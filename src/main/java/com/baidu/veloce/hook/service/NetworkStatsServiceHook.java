/*
 * Names the netstats binder and the INetworkStatsService Stub so StubServiceHook can wrap it;
 * after that, ServiceNames.getInterface("netstats") also returns the hooked interface.
 */
package com.baidu.veloce.hook.service;

import android.content.Context;

/**
 * Hooks the "netstats" service.
 */
public class NetworkStatsServiceHook extends StubServiceHook {

    public NetworkStatsServiceHook(Context context) {
        super(context);
    }

    @Override
    public String getServiceName() {
        return "netstats";
    }

    @Override
    public String getStubClassName() {
        return "android.net.INetworkStatsService$Stub";
    }
}
