package com.brivitor.playsdk;

/**
 * A failed connect or a broken session: the code, its text, whether it was the first connect, the
 * network state then, and how often the session was disconnected and reconnected.
 */
public class ErrorInfo {
    private final int errorCode;
    private final String errorDetails;
    private final boolean firstConnect;
    private final int networkState;
    private final int disconnectNum;
    private final int reconnectNum;

    public ErrorInfo(int errorCode, String errorDetails, boolean firstConnect, int networkState,
                     int disconnectNum, int reconnectNum) {
        this.errorCode = errorCode;
        this.errorDetails = errorDetails;
        this.firstConnect = firstConnect;
        this.networkState = networkState;
        this.disconnectNum = disconnectNum;
        this.reconnectNum = reconnectNum;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDetails() {
        return errorDetails;
    }

    public boolean isFirstConnect() {
        return firstConnect;
    }

    public int getNetworkState() {
        return networkState;
    }

    public int getDisconnectNum() {
        return disconnectNum;
    }

    public int getReconnectNum() {
        return reconnectNum;
    }

    @Override
    public String toString() {
        return "ErrorInfo[ code = " + errorCode + ", details = " + errorDetails + ", firstConnect = "
                + firstConnect + ", network = " + networkState + ", disconnect = " + disconnectNum
                + ", reconnect = " + reconnectNum + " ]";
    }
}
