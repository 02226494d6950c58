package com.baidu.searchbox.veloce.api;

import com.baidu.searchbox.veloce.interfaces.OnVeloceAppStartCallback;

/**
 * The core's calls into the API layer: a plugin app that the core has launched is reported to
 * NaApiManager, which answers the start callback that waits for that package; a launch that
 * failed answers it with false.
 */
public class VeloceCoreCallback {

    public void onAppLaunched(String packageName, boolean started) {
        NaApiManager api = NaApiManager.getInstance();
        if (started) {
            api.notifyVeloceAppStart(packageName);
            return;
        }
        OnVeloceAppStartCallback callback = api.mStartCallbacks.remove(packageName);
        if (callback != null) {
            callback.onStartResult(false);
        }
    }
}
