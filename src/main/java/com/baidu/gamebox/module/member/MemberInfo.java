/*
 * Holds one server answer about a membership. It is built only through fromJson and read through
 * getters, and nothing changes it after parsing. A missing or unknown "type" falls back to NONE, a
 * missing time reads as 0, and a missing padSession leaves the device null.
 */
package com.baidu.gamebox.module.member;

import com.baidu.gamebox.module.cloudphone.model.DeviceInfo;

import org.json.JSONObject;

/**
 * The player's membership of member games: its kind, the seconds left (formal and experience),
 * and the pad session (the device) that a member plays on.
 */
public class MemberInfo {

    /**
     * Matched to the server's "type" by exact constant name, so "formal" in lower case is not
     * recognised.
     */
    public enum MemberType {
        NONE,
        FORMAL,
        EXPERIENCE,
        EXPERIENCE_TIME_OUT,
        EXPERIENCE_EXPIRED,
        FORMAL_TIME_OUT,
        FORMAL_EXPIRED
    }

    private MemberType type = MemberType.NONE;
    private long timeRemain;
    private long tyTimeRemain;
    private DeviceInfo padSession;

    public static MemberInfo fromJson(JSONObject json) {
        MemberInfo info = new MemberInfo();
        try {
            // valueOf throws IllegalArgumentException for a name that is not a constant, such as
            // "VIP", and the catch turns that into NONE.
            info.type = MemberType.valueOf(json.optString("type", "NONE"));
        } catch (IllegalArgumentException e) {
            info.type = MemberType.NONE;
        }
        // optLong gives 0 when the key is absent or is not a number.
        info.timeRemain = json.optLong("timeRemain");
        info.tyTimeRemain = json.optLong("tyTimeRemain");
        JSONObject session = json.optJSONObject("padSession");
        if (session != null) {
            info.padSession = DeviceInfo.fromJson(session);
        }
        return info;
    }

    public MemberType getType() {
        return type;
    }

    public long getTimeRemain() {
        return timeRemain;
    }

    public long getTyTimeRemain() {
        return tyTimeRemain;
    }

    public DeviceInfo getPadSession() {
        return padSession;
    }

    @Override
    public String toString() {
        return "MemberInfo[ type = " + type + ", timeRemain = " + timeRemain + ", tyTimeRemain = "
                + tyTimeRemain + ", padSession = " + padSession + " ]";
    }
}
