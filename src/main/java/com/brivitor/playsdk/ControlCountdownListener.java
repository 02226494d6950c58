package com.brivitor.playsdk;

/**
 * Control time left on the device, in seconds.
 */
public interface ControlCountdownListener {
    void onRemainingTime(int remainingTime);
}
