package com.baidu.veloce.hook.handler;

import android.content.Context;

import com.baidu.veloce.hook.base.HookRegistry;

/**
 * The activity task manager's calls that carry the calling package:
 * a plugin's package is replaced with the host's (IntentMethodHook).
 */
public class ActivityTaskHandler extends HookRegistry {

    public ActivityTaskHandler(Context context) {
        super(context);
    }

    @Override
    public void registerHooks() {
        methodHooks.put("getAppTasks", new IntentMethodHook(context));
        methodHooks.put("moveTaskToFront", new IntentMethodHook(context));
        methodHooks.put("getPackageScreenCompatMode", new IntentMethodHook(context));
        methodHooks.put("setPackageScreenCompatMode", new IntentMethodHook(context));
        methodHooks.put("getPackageAskScreenCompat", new IntentMethodHook(context));
        methodHooks.put("setPackageAskScreenCompat", new IntentMethodHook(context));
    }
}
