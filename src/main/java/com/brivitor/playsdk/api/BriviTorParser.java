package com.brivitor.playsdk.api;

import org.json.JSONObject;

/**
 * Reads the device list that the cloud server gives for a session:
 * {"sessionId", "userId", "padCode", "controlAddr", "controlPort"}. The last parsed device's
 * control address and port are kept for the player's login.
 */
public class BriviTorParser {
    private static final BriviTorParser sInstance = new BriviTorParser();

    private String mControlAddr;
    private int mPort;

    public static BriviTorParser getInstance() {
        return sInstance;
    }

    /**
     * @return the device's pad code ("" when there is none); keeps its control address and port
     */
    public String getPadCode(JSONObject device) {
        mControlAddr = device.optString("controlAddr");
        mPort = device.optInt("controlPort");
        return device.optString("padCode");
    }

    public String getControlAddr() {
        return mControlAddr;
    }

    public int getPort() {
        return mPort;
    }

    /**
     * Replaces the control address by the address it resolved to.
     */
    public void setControlAddr(String controlAddr) {
        mControlAddr = controlAddr;
    }
}
