/*
 * Registers an IntentMethodHook under each listener add and remove name of the telephony registry.
 * Because the same rewrite runs on both sides, a plugin's add and its later remove carry the same
 * host package name; listing only one side of a pair would make them name different packages.
 */
package com.baidu.veloce.hook.handler;

import android.content.Context;

import com.baidu.veloce.hook.base.HookRegistry;

/**
 * The telephony registry's listener calls, which carry the calling package:
 * a plugin's package is replaced with the host's (IntentMethodHook).
 */
public class TelephonyRegistryHandler extends HookRegistry {

    public TelephonyRegistryHandler(Context context) {
        super(context);
    }

    @Override
    public void registerHooks() {
        methodHooks.put("addOnSubscriptionsChangedListener", new IntentMethodHook(context));
        methodHooks.put("addOnOpportunisticSubscriptionsChangedListener", new IntentMethodHook(context));
        methodHooks.put("removeOnSubscriptionsChangedListener", new IntentMethodHook(context));
        methodHooks.put("listenWithEventList", new IntentMethodHook(context));
        methodHooks.put("addCarrierPrivilegesCallback", new IntentMethodHook(context));
        methodHooks.put("removeCarrierPrivilegesCallback", new IntentMethodHook(context));
        methodHooks.put("addCarrierConfigChangeListener", new IntentMethodHook(context));
        methodHooks.put("removeCarrierConfigChangeListener", new IntentMethodHook(context));
    }
}
