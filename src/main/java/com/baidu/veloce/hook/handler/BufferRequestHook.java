/*
 * Maps the method name requestBufferForProcess to an IntentMethodHook in the inherited methodHooks
 * table, keyed by that exact name.
 */
package com.baidu.veloce.hook.handler;

import android.content.Context;

import com.baidu.veloce.hook.base.HookRegistry;

public class BufferRequestHook extends HookRegistry {
    public BufferRequestHook(Context context) {
        super(context);
    }

    @Override
    public void registerHooks() {
        methodHooks.put("requestBufferForProcess", new IntentMethodHook(context));
    }
}
