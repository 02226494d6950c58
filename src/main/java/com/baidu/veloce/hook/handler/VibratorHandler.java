package com.baidu.veloce.hook.handler;

import android.content.Context;

import com.baidu.veloce.hook.base.HookRegistry;

/**
 * The vibrator service's calls that carry the calling package:
 * a plugin's package is replaced with the host's (IntentMethodHook).
 */
public class VibratorHandler extends HookRegistry {

    public VibratorHandler(Context context) {
        super(context);
    }

    @Override
    public void registerHooks() {
        methodHooks.put("vibrate", new IntentMethodHook(context));
        methodHooks.put("setAlwaysOnEffect", new IntentMethodHook(context));
    }
}
