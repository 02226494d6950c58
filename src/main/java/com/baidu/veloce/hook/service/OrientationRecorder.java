package com.baidu.veloce.hook.service;

import android.content.Context;

import com.baidu.veloce.hook.base.HookRegistry;
import com.baidu.veloce.hook.handler.DisplayInfoHook;

/**
 * Hooks the "display" service: DisplayInfoHook gives a landscape plugin the display sizes of
 * its orientation.
 */
public class OrientationRecorder extends StubServiceHook {

    public OrientationRecorder(Context context) {
        super(context);
    }

    @Override
    public HookRegistry createHookHelper() {
        return new DisplayInfoHook(context);
    }

    @Override
    public String getServiceName() {
        return "display";
    }

    @Override
    public String getStubClassName() {
        return "android.hardware.display.IDisplayManager$Stub";
    }
}
