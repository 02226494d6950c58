/*
 * Gives each listed usage-stats method its own IntentMethodHook, which swaps a plugin package in
 * any String argument for the host's.
 */
package com.baidu.veloce.hook.handler;

import android.content.Context;

import com.baidu.veloce.hook.base.HookRegistry;

/**
 * The usage stats service's calls that carry the calling package:
 * a plugin's package is replaced with the host's (IntentMethodHook).
 */
public class UsageStatsHandler extends HookRegistry {

    public UsageStatsHandler(Context context) {
        super(context);
    }

    @Override
    public void registerHooks() {
        methodHooks.put("queryUsageStats", new IntentMethodHook(context));
        methodHooks.put("queryConfigurationStats", new IntentMethodHook(context));
        methodHooks.put("queryEventStats", new IntentMethodHook(context));
        methodHooks.put("queryEvents", new IntentMethodHook(context));
        // The hook cannot tell the caller's package from a queried one. A plugin package passed as
        // the package to query, here or in isAppInactive and the standby-bucket calls, is
        // rewritten too, so the query is about the host.
        methodHooks.put("queryEventsForPackage", new IntentMethodHook(context));
        methodHooks.put("queryEventsForUser", new IntentMethodHook(context));
        methodHooks.put("queryEventsForPackageForUser", new IntentMethodHook(context));
        methodHooks.put("queryEventsWithFilter", new IntentMethodHook(context));
        methodHooks.put("isAppInactive", new IntentMethodHook(context));
        methodHooks.put("getAppStandbyBucket", new IntentMethodHook(context));
        methodHooks.put("getAppMinStandbyBucket", new IntentMethodHook(context));
        methodHooks.put("getLastTimeAnyComponentUsed", new IntentMethodHook(context));
    }
}
