package com.baidu.veloce.hook.handler;

import android.content.Context;

import com.baidu.veloce.hook.base.HookRegistry;

/**
 * The user manager's calls that carry the calling package:
 * a plugin's package is replaced with the host's (IntentMethodHook).
 */
public class UserHandler extends HookRegistry {

    public UserHandler(Context context) {
        super(context);
    }

    @Override
    public void registerHooks() {
        methodHooks.put("getApplicationRestrictions", new IntentMethodHook(context));
        methodHooks.put("getApplicationRestrictionsForUser", new IntentMethodHook(context));
        methodHooks.put("setApplicationRestrictions", new IntentMethodHook(context));
        methodHooks.put("requestQuietModeEnabled", new IntentMethodHook(context));
    }
}
