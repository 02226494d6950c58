package com.brivitor.playsdk;

/**
 * Result of the SDK's init (library check, download and load).
 */
public interface PlayInitListener {
    void initSuccess();

    void initFailed(int errCode, String msg);
}
