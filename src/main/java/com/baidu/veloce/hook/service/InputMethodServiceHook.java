/*
 * Lets StubServiceHook wrap IInputMethodManager from the input_method binder; each proxied call
 * goes through PackageNameHandler, or straight through when hooks are disabled.
 */
package com.baidu.veloce.hook.service;

import android.content.Context;

/**
 * Hooks the "input_method" service.
 */
public class InputMethodServiceHook extends StubServiceHook {

    public InputMethodServiceHook(Context context) {
        super(context);
    }

    @Override
    public String getServiceName() {
        return "input_method";
    }

    @Override
    public String getStubClassName() {
        return "com.android.internal.view.IInputMethodManager$Stub";
    }
}
