/*
 * Names the clipboard binder and its Stub class; StubServiceHook builds IClipboard from them and
 * routes its calls through PackageNameHandler first.
 */
package com.baidu.veloce.hook.service;

import android.content.Context;

/**
 * Hooks the "clipboard" service.
 */
public class ClipboardServiceHook extends StubServiceHook {

    public ClipboardServiceHook(Context context) {
        super(context);
    }

    @Override
    public String getServiceName() {
        return "clipboard";
    }

    @Override
    public String getStubClassName() {
        return "android.content.IClipboard$Stub";
    }
}
