/*
 * Gives StubServiceHook the shortcut binder and the IShortcutService Stub; framework managers
 * reach the wrapped interface through a binder whose queryLocalInterface returns it.
 */
package com.baidu.veloce.hook.service;

import android.content.Context;

/**
 * Hooks the "shortcut" service.
 */
public class ShortcutServiceHook extends StubServiceHook {

    public ShortcutServiceHook(Context context) {
        super(context);
    }

    @Override
    public String getServiceName() {
        return "shortcut";
    }

    @Override
    public String getStubClassName() {
        return "android.content.pm.IShortcutService$Stub";
    }
}
