/*
 * Answers getUniqueDeviceId calls with the identifier that DeviceIdUtil derives from the hook's
 * context, set as the result in beforeInvoke2.
 */
package com.baidu.veloce.hook.handler;

import android.content.Context;

import com.baidu.veloce.util.DeviceIdUtil;
import com.baidu.veloce.hook.base.HookRegistry;
import com.baidu.veloce.hook.base.MethodHook;

import java.lang.reflect.Method;

public class UniqueDeviceIdHook extends HookRegistry {
    public UniqueDeviceIdHook(Context context) {
        super(context);
    }

    @Override
    public void registerHooks() {
        methodHooks.put("getUniqueDeviceId", new MethodHook(context) {
            @Override
            public boolean beforeInvoke2(Object receiver, Method method, Object[] args) {
                // The receiver and arguments are ignored, and DeviceIdUtil.getDeviceId is called
                // on each invocation.
                setResult(DeviceIdUtil.getDeviceId(context));
                return true;
            }
        });
    }
}
