package com.brivitor.sdk.basic.helper;

/**
 * The control server that the player connects to: the first node of the phone's data centre.
 */
public final class ControlServerHelper {

    public static String sControlIp;
    public static int sControlPort;
    public static String sDomain;

    private ControlServerHelper() {
    }

    public static void setControlServer(String ip, int port, String domain) {
        sControlIp = ip;
        sControlPort = port;
        sDomain = domain;
    }
}
