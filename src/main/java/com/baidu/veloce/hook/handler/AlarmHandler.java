package com.baidu.veloce.hook.handler;

import android.content.Context;

import com.baidu.veloce.hook.base.HookRegistry;

/**
 * The alarm manager's calls that carry the calling package:
 * a plugin's package is replaced with the host's (IntentMethodHook).
 */
public class AlarmHandler extends HookRegistry {

    public AlarmHandler(Context context) {
        super(context);
    }

    @Override
    public void registerHooks() {
        methodHooks.put("set", new IntentMethodHook(context));
        methodHooks.put("removeAll", new IntentMethodHook(context));
        methodHooks.put("canScheduleExactAlarms", new IntentMethodHook(context));
        methodHooks.put("hasScheduleExactAlarm", new IntentMethodHook(context));
    }
}
