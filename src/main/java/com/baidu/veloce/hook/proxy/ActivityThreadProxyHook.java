package com.baidu.veloce.hook.proxy;

import android.content.Context;

import com.baidu.veloce.hook.service.StubServiceHook;

import reflect.system.RefStaticObject;

/**
 * Hooks the "permissionmgr" service and ActivityThread's copy of it, so that the plugin's
 * permission calls name the host.
 */
public class ActivityThreadProxyHook extends StubServiceHook {

    private static final RefStaticObject<Object> sPermissionManager =
            RefStaticObject.of("android.app.ActivityThread", "sPermissionManager");

    public ActivityThreadProxyHook(Context context) {
        super(context);
    }

    @Override
    public String getServiceName() {
        return "permissionmgr";
    }

    @Override
    public String getStubClassName() {
        return "android.permission.IPermissionManager$Stub";
    }

    @Override
    public RefStaticObject<Object> getCachedInterface() {
        return sPermissionManager;
    }
}
