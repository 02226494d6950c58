package com.baidu.veloce.hook.service;

import android.content.Context;

import com.baidu.veloce.hook.base.HookRegistry;

/**
 * The registry of the system service named by getServiceName(); the base registers no calls.
 */
public abstract class SystemServiceHookBase extends HookRegistry {

    public SystemServiceHookBase(Context context) {
        super(context);
    }

    @Override
    public void registerHooks() {
    }

    public abstract String getServiceName();
}
