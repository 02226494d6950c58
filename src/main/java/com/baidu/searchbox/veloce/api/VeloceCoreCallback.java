package com.baidu.searchbox.veloce.api;

/**
 * The core's calls into the API layer: a plugin app that the core has launched is reported to
 * NaApiManager, which answers the start callback that waits for that package.
 */
public class VeloceCoreCallback {

    public void onAppLaunched(String packageName) {
        NaApiManager.getInstance().notifyVeloceAppStart(packageName);
    }
}
