/*
 * Supplies the trust binder name and the ITrustManager Stub, so StubServiceHook can wrap the
 * interface and route its calls through PackageNameHandler.
 */
package com.baidu.veloce.hook.service;

import android.content.Context;

/**
 * Hooks the "trust" service.
 */
public class TrustServiceHook extends StubServiceHook {

    public TrustServiceHook(Context context) {
        super(context);
    }

    @Override
    public String getServiceName() {
        return "trust";
    }

    @Override
    public String getStubClassName() {
        return "android.app.trust.ITrustManager$Stub";
    }
}
