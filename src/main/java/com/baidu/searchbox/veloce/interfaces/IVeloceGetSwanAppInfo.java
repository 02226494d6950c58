package com.baidu.searchbox.veloce.interfaces;

/**
 * Gets a swan mini app's info from the swan delegate; the runtime only hands it on.
 */
public interface IVeloceGetSwanAppInfo {
}
