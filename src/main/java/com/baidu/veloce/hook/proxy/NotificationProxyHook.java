/*
 * Wraps INotificationManager from the notification binder in a proxy whose calls pass
 * PackageNameHandler, then writes the proxy into NotificationManager's static sService.
 */
package com.baidu.veloce.hook.proxy;

import android.content.Context;

import com.baidu.veloce.hook.service.StubServiceHook;

import reflect.system.RefStaticObject;

/**
 * Hooks the "notification" service and NotificationManager's copy of it.
 */
public class NotificationProxyHook extends StubServiceHook {

    private static final RefStaticObject<Object> sService =
            RefStaticObject.of("android.app.NotificationManager", "sService");

    public NotificationProxyHook(Context context) {
        super(context);
    }

    @Override
    public String getServiceName() {
        return "notification";
    }

    @Override
    public String getStubClassName() {
        return "android.app.INotificationManager$Stub";
    }

    /**
     * When this reference is null, the static write is skipped and only the ServiceManager cache
     * holds the proxy.
     */
    @Override
    public RefStaticObject<Object> getCachedInterface() {
        return sService;
    }
}
