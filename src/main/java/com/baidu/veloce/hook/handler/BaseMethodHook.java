package com.baidu.veloce.hook.handler;

import android.content.Context;

import com.baidu.veloce.hook.base.MethodHook;

/**
 * The activity-manager handler's plain hook base: passes the call through unless a subclass
 * answers it in beforeInvoke2.
 */
public class BaseMethodHook extends MethodHook {

    public BaseMethodHook(Context context) {
        super(context);
    }
}
