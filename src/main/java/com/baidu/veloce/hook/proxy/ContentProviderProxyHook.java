/*
 * Wraps the content service's IContentService in a proxy whose calls go to
 * ContentProviderHookHandler, then StubServiceHook.install writes that proxy into
 * ContentResolver's static sContentService, so calls made through that cached field reach the hook
 * too.
 */
package com.baidu.veloce.hook.proxy;

import android.content.Context;

import com.baidu.veloce.hook.base.HookRegistry;
import com.baidu.veloce.hook.handler.ContentProviderHookHandler;
import com.baidu.veloce.hook.service.StubServiceHook;

import reflect.system.RefStaticObject;

/**
 * Hooks the "content" service and ContentResolver's copy of it: ContentProviderHookHandler
 * fixes the plugin's observer and notify calls.
 */
public class ContentProviderProxyHook extends StubServiceHook {

    private static final RefStaticObject<Object> sContentService =
            RefStaticObject.of("android.content.ContentResolver", "sContentService");

    public ContentProviderProxyHook(Context context) {
        super(context);
    }

    /**
     * Replaces StubServiceHook's default PackageNameHandler, so this registry, not the
     * package-name one, decides which calls are changed.
     */
    @Override
    public HookRegistry createHookHelper() {
        return new ContentProviderHookHandler(context);
    }

    @Override
    public String getServiceName() {
        return "content";
    }

    @Override
    public String getStubClassName() {
        return "android.content.IContentService$Stub";
    }

    @Override
    public RefStaticObject<Object> getCachedInterface() {
        return sContentService;
    }
}
