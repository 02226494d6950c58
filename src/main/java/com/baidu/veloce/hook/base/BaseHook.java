/*
 * Base for hooks: keeps the context and an enabled flag, and builds the subclass's method registry
 * while constructing.
 */
package com.baidu.veloce.hook.base;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;

public abstract class BaseHook {
    public Context context;

    public boolean enabled = true;

    public HookRegistry hookHelper;

    public BaseHook(Context context) {
        this.context = context;
        // Runs inside the base constructor, so an override sees its subclass's own fields still
        // uninitialized; only context is set by then.
        this.hookHelper = createHookHelper();
    }

    public abstract HookRegistry createHookHelper();

    public abstract void install() throws ClassNotFoundException, IllegalAccessException,
        NoSuchMethodException, InvocationTargetException;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
