/*
 * Preloads the swan runtime in the background once swan is installed, by starting
 * VeloceBridgeService with a preload action from the runtime's host context.
 */
package com.baidu.searchbox.veloce.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.baidu.searchbox.veloce.api.launch.VeloceBridgeService;
import com.baidu.searchbox.veloce.common.runtime.VeloceRuntime;
import com.baidu.veloce.util.CompatUtils;

/**
 * What follows the swan runtime's install: its runtime is preloaded in the background.
 */
public class SwanHelper {

    public static void onSwanInstalled() {
        Context context = VeloceRuntime.getHostContext();
        // Before the runtime has a host context, no component can be named, so the request is
        // dropped rather than queued.
        if (context == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context, VeloceBridgeService.class));
        intent.setAction("com.baidu.veloce.preload_swan_runtime");
        CompatUtils.startServiceSafely(context, intent);
    }
}
