package com.baidu.veloce;

import android.content.ComponentName;

/**
 * Told of a plugin activity's events ("onActivityResumed", "onActivityPaused").
 */
public interface VeloceListener {
    void onActivityEvent(String event, ComponentName component);
}
