package com.baidu.veloce.hook.handler;

import android.content.Context;

import com.baidu.veloce.hook.base.HookRegistry;

/**
 * The window manager's registry. Its calls pass through: no IWindowManager call of this SDK
 * carries the calling package (overridePendingAppTransition(String, ...) of older builds is gone),
 * so the window hook only keeps the cached copies of the service on the hooked one.
 */
public class WindowHandler extends HookRegistry {

    public WindowHandler(Context context) {
        super(context);
    }

    @Override
    public void registerHooks() {
    }
}
