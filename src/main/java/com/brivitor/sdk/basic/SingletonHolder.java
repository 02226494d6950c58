package com.brivitor.sdk.basic;

import android.content.Context;

/**
 * What the SDK's classes share: the application context, set by BriviTorSdk.init.
 */
public final class SingletonHolder {

    public static Context APPLICATION;

    private SingletonHolder() {
    }
}
