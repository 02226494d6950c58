package com.brivitor.playsdk;

/**
 * Events of a cloud play session.
 */
public interface RemotePlayCallback {
    /**
     * @param type 0 connected, 1 reconnected, 2 connected after a screen direction change
     */
    void onConnectSuccess(String msg, int type);

    void onFrameInfo(int fps, int size);

    void onNetworkDelay(int delay);

    void onPlayFailed(ErrorInfo errorInfo);

    /**
     * The first frame has arrived.
     */
    void onReceiverBuffer();

    /**
     * @param screen 0 landscape, 1 portrait
     */
    void onScreenChange(int screen);

    void onSensorInput(int type, int value);

    /**
     * @param type 1 no operation in the background, 2 no operation in the foreground
     */
    void onTimeOut(int type, long timeout);

    void onTransparentMsg(int type, String data, String serviceName);

    void onTransparentMsgFailed(int errorCode, int type, String serviceName);
}
