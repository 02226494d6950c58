package com.brivitor.sdk.device.helper;

/**
 * Told when the play fragment has started the player on the phone.
 */
public interface OnPadStartupListener {
    void padStartupComplete(boolean isSoftDecoder);
}
