/*
 * Registers one IntentMethodHook per account-manager method name. Each hook scans every String
 * argument of the call and puts the host's package name in place of any value that is not the
 * current package and that isSupported accepts; arguments of other types, and Strings that fail
 * those tests, pass unchanged.
 */
package com.baidu.veloce.hook.handler;

import android.content.Context;

import com.baidu.veloce.hook.base.HookRegistry;

/**
 * The account manager's calls that carry the calling package:
 * a plugin's package is replaced with the host's (IntentMethodHook).
 */
public class AccountHandler extends HookRegistry {

    public AccountHandler(Context context) {
        super(context);
    }

    @Override
    public void registerHooks() {
        // Each name gets its own hook instance. A name left out of this list gets no hook from
        // registerHooks, so its package argument reaches the service as the plugin sent it.
        methodHooks.put("getAccountsAsUser", new IntentMethodHook(context));
        methodHooks.put("getAccountsByTypeForPackage", new IntentMethodHook(context));
        methodHooks.put("getAccountByTypeAndFeatures", new IntentMethodHook(context));
        methodHooks.put("getAccountsByFeatures", new IntentMethodHook(context));
        methodHooks.put("hasFeatures", new IntentMethodHook(context));
        methodHooks.put("addAccountExplicitly", new IntentMethodHook(context));
        methodHooks.put("addAccountExplicitlyWithVisibility", new IntentMethodHook(context));
        methodHooks.put("getAccountsAndVisibilityForPackage", new IntentMethodHook(context));
        methodHooks.put("getAccountVisibility", new IntentMethodHook(context));
        methodHooks.put("setAccountVisibility", new IntentMethodHook(context));
        methodHooks.put("registerAccountListener", new IntentMethodHook(context));
        methodHooks.put("unregisterAccountListener", new IntentMethodHook(context));
        methodHooks.put("onAccountAccessed", new IntentMethodHook(context));
    }
}
