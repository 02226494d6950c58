/*
 * Keeps a single process-wide slot for the host bridge: the last setHostBridge call wins, and
 * getHostBridge returns null until one is made.
 */
package com.baidu.searchbox.veloce.api;

import com.baidu.searchbox.veloce.interfaces.IVeloceHost;

/**
 * Holds the host bridge that the API's init is given.
 */
public class VeloceHostManager {
    /**
     * Created lazily under a class lock; volatile so the double check sees a fully built instance.
     */
    private static volatile VeloceHostManager sInstance;

    private IVeloceHost mHostBridge;

    public static VeloceHostManager getInstance() {
        if (sInstance == null) {
            synchronized (VeloceHostManager.class) {
                if (sInstance == null) {
                    sInstance = new VeloceHostManager();
                }
            }
        }
        return sInstance;
    }

    public void setHostBridge(IVeloceHost host) {
        mHostBridge = host;
    }

    public IVeloceHost getHostBridge() {
        return mHostBridge;
    }
}
