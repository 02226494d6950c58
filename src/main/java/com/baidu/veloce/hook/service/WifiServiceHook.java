/*
 * Names the wifi binder and the IWifiManager Stub; install wraps the interface, records it in
 * ServiceNames and swaps the cached binder.
 */
package com.baidu.veloce.hook.service;

import android.content.Context;

/**
 * Hooks the "wifi" service.
 */
public class WifiServiceHook extends StubServiceHook {

    public WifiServiceHook(Context context) {
        super(context);
    }

    @Override
    public String getServiceName() {
        return "wifi";
    }

    @Override
    public String getStubClassName() {
        return "android.net.wifi.IWifiManager$Stub";
    }
}
