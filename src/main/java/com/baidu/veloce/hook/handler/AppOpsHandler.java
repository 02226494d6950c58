/*
 * Maps app-ops method names to their own IntentMethodHook instances. The String arguments of these
 * calls are checked one by one, and a plugin package that isSupported accepts becomes the host's
 * package before the service sees it; the map is filled only when registerHooks runs.
 */
package com.baidu.veloce.hook.handler;

import android.content.Context;

import com.baidu.veloce.hook.base.HookRegistry;

/**
 * The app ops service's calls that carry the calling package:
 * a plugin's package is replaced with the host's (IntentMethodHook).
 */
public class AppOpsHandler extends HookRegistry {

    public AppOpsHandler(Context context) {
        super(context);
    }

    @Override
    public void registerHooks() {
        // Check, note, start and finish calls come in plain and ForDevice forms. Both forms are
        // listed because the keys are method names, and a form left out would reach the service
        // with the plugin's package.
        methodHooks.put("checkOperation", new IntentMethodHook(context));
        methodHooks.put("checkOperationRaw", new IntentMethodHook(context));
        methodHooks.put("checkAudioOperation", new IntentMethodHook(context));
        methodHooks.put("checkPackage", new IntentMethodHook(context));
        methodHooks.put("noteOperation", new IntentMethodHook(context));
        methodHooks.put("startOperation", new IntentMethodHook(context));
        methodHooks.put("finishOperation", new IntentMethodHook(context));
        methodHooks.put("checkOperationForDevice", new IntentMethodHook(context));
        methodHooks.put("checkOperationRawForDevice", new IntentMethodHook(context));
        methodHooks.put("noteOperationForDevice", new IntentMethodHook(context));
        methodHooks.put("startOperationForDevice", new IntentMethodHook(context));
        methodHooks.put("finishOperationForDevice", new IntentMethodHook(context));
        methodHooks.put("isOperationActive", new IntentMethodHook(context));
        methodHooks.put("getOpsForPackage", new IntentMethodHook(context));
        // The watch and async-noted calls are listed too, so a registration made for a plugin also
        // names the host's package.
        methodHooks.put("startWatchingMode", new IntentMethodHook(context));
        methodHooks.put("startWatchingModeWithFlags", new IntentMethodHook(context));
        methodHooks.put("startWatchingAsyncNoted", new IntentMethodHook(context));
        methodHooks.put("stopWatchingAsyncNoted", new IntentMethodHook(context));
        methodHooks.put("extractAsyncOps", new IntentMethodHook(context));
        methodHooks.put("reportRuntimeAppOpAccessMessageAndGetConfig", new IntentMethodHook(context));
    }
}
