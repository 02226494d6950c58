/*
 * Holds one stream quality parsed from the server's JSON and hands it to the play SDK as enum
 * values. The enum fields store ordinals, and fromJson clamps each into its enum's range so the
 * getters can index values() without going out of bounds.
 */
package com.baidu.gamebox.module.cloudphone.model;

import com.brivitor.playsdk.PlaySDKManager;

import org.json.JSONObject;

/**
 * One stream quality a device offers: picture level, sound, encoder, resolution, bit rate (kbps),
 * frame rate and key-frame interval (0 leaves each to the device).
 */
public class GameQualityInfo {
    public String name;
    public int picQuality = PlaySDKManager.VideoQuality.GRADE_LEVEL_ORDINARY.ordinal();
    public boolean sound = true;
    public int compressionType = PlaySDKManager.EncodeType.DEFAULT.ordinal();
    public int resolution = PlaySDKManager.ResolutionLevel.LEVEL_DEFAULT.ordinal();
    public int bitRate;
    public int maxFrameRate;
    public int gop;

    public static GameQualityInfo fromJson(JSONObject json) {
        GameQualityInfo info = new GameQualityInfo();
        // A null entry, as optJSONObject gives for an item that is not an object, yields the field
        // defaults.
        if (json == null) {
            return info;
        }
        info.name = json.optString("name", null);
        // A missing picQuality keeps the field default; an ordinal outside the enum, such as a
        // negative one, falls back to ordinal 0.
        info.picQuality = clamp(json.optInt("picQuality", info.picQuality), PlaySDKManager.VideoQuality.values().length);
        info.sound = json.optBoolean("sound", true);
        // Here a missing key reads as 0, not as the field default set above, before the clamp.
        info.compressionType = clamp(json.optInt("compressionType"), PlaySDKManager.EncodeType.values().length);
        info.resolution = clamp(json.optInt("resolution"), PlaySDKManager.ResolutionLevel.values().length);
        info.bitRate = json.optInt("bitRate");
        info.maxFrameRate = json.optInt("maxFrameRate");
        info.gop = json.optInt("gop");
        return info;
    }

    private static int clamp(int ordinal, int count) {
        return ordinal >= 0 && ordinal < count ? ordinal : 0;
    }

    public PlaySDKManager.VideoQuality getPicQuality() {
        return PlaySDKManager.VideoQuality.values()[picQuality];
    }

    public boolean getSound() {
        return sound;
    }

    public PlaySDKManager.EncodeType getCompressionType() {
        return PlaySDKManager.EncodeType.values()[compressionType];
    }

    public PlaySDKManager.ResolutionLevel getResolution() {
        return PlaySDKManager.ResolutionLevel.values()[resolution];
    }

    public int getBitRate() {
        return bitRate;
    }

    public int getMaxFrameRate() {
        return maxFrameRate;
    }

    public int getGOP() {
        return gop;
    }

    @Override
    public String toString() {
        return "GameQualityInfo[ " + name + ", pic = " + picQuality + ", bitRate = " + bitRate + " ]";
    }
}
