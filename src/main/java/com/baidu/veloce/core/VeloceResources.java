package com.baidu.veloce.core;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * A plugin context's Resources as the runtime builds them: over an AssetManager that may hold
 * more paths (the WebView package as a shared library) than the Resources it replaces. Its own
 * class marks resources the runtime has already replaced, so they are not wrapped twice.
 */
public class VeloceResources extends Resources {
    /** The Resources this one replaces. */
    public final Resources base;

    @SuppressWarnings("deprecation")
    public VeloceResources(AssetManager assets, DisplayMetrics metrics, Configuration config, Resources base) {
        super(assets, metrics, config);
        this.base = base;
    }
}
