package com.baidu.searchbox.veloce.interfaces.delegate;

/**
 * Told how the swan delegate's update check of the swan package ended.
 */
public interface ApsUpdateCallback {
    void onNoUpdateInfo();

    void onNoNeedUpdate();

    void onNeedUpdate();

    void onUpdateFailed();
}
