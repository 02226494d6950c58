/*
 * Names the search binder and the ISearchManager Stub for StubServiceHook, which routes the
 * wrapped interface's calls through PackageNameHandler before the real service.
 */
package com.baidu.veloce.hook.service;

import android.content.Context;

/**
 * Hooks the "search" service.
 */
public class SearchServiceHook extends StubServiceHook {

    public SearchServiceHook(Context context) {
        super(context);
    }

    @Override
    public String getServiceName() {
        return "search";
    }

    @Override
    public String getStubClassName() {
        return "android.app.ISearchManager$Stub";
    }
}
