package com.brivitor.playsdk;

/**
 * Changes of the stream's quality that the device reports.
 */
public interface OnSwitchQualityListener {
    void onBitrateChange(int bitrate);

    void onEncodeChange(int encode);

    void onFPSChange(int fps);

    void onMaxIdrChange(int maxIdr);

    void onQualityChange(int quality);

    void onResolutionChange(int width, int height);
}
