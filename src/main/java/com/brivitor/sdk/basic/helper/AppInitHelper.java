package com.brivitor.sdk.basic.helper;

import android.content.Context;

import com.brivitor.sdk.basic.SingletonHolder;

/**
 * Sets up what the SDK's classes read: the application context.
 */
public final class AppInitHelper {

    private static final AppInitHelper sInstance = new AppInitHelper();

    private AppInitHelper() {
    }

    public static AppInitHelper getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        SingletonHolder.APPLICATION = context.getApplicationContext();
    }
}
