package com.baidu.searchbox.veloce.interfaces;

/**
 * Told when a started plugin app shows its first screen.
 */
public interface OnVeloceAppStartCallback {
    void onStartResult(boolean success);
}
