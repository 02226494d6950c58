/*
 * Maps registerClientAsUser to an IntentMethodHook in the inherited methodHooks table, so that
 * method name resolves to that handler.
 */
package com.baidu.veloce.hook.handler;

import android.content.Context;

import com.baidu.veloce.hook.base.HookRegistry;

public class ClientUserRegistrationHook extends HookRegistry {
    public ClientUserRegistrationHook(Context context) {
        super(context);
    }

    @Override
    public void registerHooks() {
        methodHooks.put("registerClientAsUser", new IntentMethodHook(context));
    }
}
