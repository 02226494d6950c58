package com.baidu.searchbox.veloce.interfaces.delegate;

/**
 * Gets the swan package data that the swan delegate loads; the runtime only hands it on.
 */
public interface ApsDataCallback {
}
