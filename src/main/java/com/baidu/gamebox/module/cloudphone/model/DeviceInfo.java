package com.baidu.gamebox.module.cloudphone.model;

import com.baidu.gamebox.module.cloudgame.model.GameAccountConfigInfo;
import com.baidu.gamebox.module.cloudgame.model.GameQueueInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A cloud device as the server hands it out: its id, the token (the device list the player
 * connects with, as JSON text), the game's account handling on it, the qualities it streams in
 * (the default one first by index), or, when none was free, the queue.
 */
public class DeviceInfo {

    public enum DeviceType {
        GAME,
        PHONE
    }

    public String deviceId;
    public String token;
    public GameAccountConfigInfo gameAccountConfigInfo;
    public GameQueueInfo queueInfo;
    public List<GameQualityInfo> qualities = new ArrayList<>();
    public int defaultQualityIndex;

    public static DeviceInfo fromJson(JSONObject json) {
        DeviceInfo info = new DeviceInfo();
        info.deviceId = json.optString("deviceId", null);
        JSONObject token = json.optJSONObject("token");
        info.token = token != null ? token.toString() : json.optString("token", null);
        JSONObject account = json.optJSONObject("accountConfig");
        if (account != null) {
            info.gameAccountConfigInfo = GameAccountConfigInfo.fromJson(account);
        }
        JSONObject queue = json.optJSONObject("queueInfo");
        if (queue != null) {
            info.queueInfo = GameQueueInfo.fromJson(queue);
        }
        JSONArray qualities = json.optJSONArray("qualities");
        if (qualities != null) {
            for (int i = 0; i < qualities.length(); i++) {
                info.qualities.add(GameQualityInfo.fromJson(qualities.optJSONObject(i)));
            }
        }
        info.defaultQualityIndex = json.optInt("defaultQuality");
        return info;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getToken() {
        return token;
    }

    public GameAccountConfigInfo getGameAccountConfigInfo() {
        return gameAccountConfigInfo;
    }

    public GameQueueInfo getQueueInfo() {
        return queueInfo;
    }

    public List<GameQualityInfo> getGameQualities() {
        return qualities;
    }

    public int getDefaultGameQualityIndex() {
        return defaultQualityIndex >= 0 && defaultQualityIndex < qualities.size() ? defaultQualityIndex : 0;
    }

    /**
     * @return the default quality, or the SDK's defaults when the device names none
     */
    public GameQualityInfo getDefaultGameQuality() {
        return qualities.isEmpty() ? new GameQualityInfo() : qualities.get(getDefaultGameQualityIndex());
    }

    @Override
    public String toString() {
        return "DeviceInfo[ deviceId = " + deviceId + ", qualities = " + qualities.size() + " ]";
    }
}
