/*
 * Models a cloud game parsed from the server's JSON by fromJson, which rejects objects without a
 * package name and fills the other fields with fallbacks for missing keys. The device a game runs
 * on is not in that JSON; it is attached afterwards through setDeviceInfo. The getters return the
 * fields as stored, including the live snapshot list.
 */
package com.baidu.gamebox.module.cloudgame.model;

import com.baidu.gamebox.module.cloudphone.model.DeviceInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A cloud game as the cloud-game server knows it, identified by its package name: what the
 * session shows and launches, and the player's play time of it (seconds).
 */
public class GameInfo {

    public String pkgName;
    public int gid;
    public String name;
    public String description;
    public String iconUrl;
    /**
     * Starts empty, so a game with no snapshots gives an empty list rather than null.
     */
    public List<String> snapshotUrl = new ArrayList<>();
    public int playCount;
    public long size;
    public boolean canPlay = true;
    /** The package that is started on the cloud device. */
    public String demoPkgName;
    /** Seconds the player has played the game. */
    public long usedTime;
    /** Seconds of play the player has left. */
    public long effectTime;
    public String originalDownloadUrl;
    public String versionName;
    public int versionCode;
    public DeviceInfo deviceInfo;

    public GameInfo(String pkgName) {
        this.pkgName = pkgName;
    }

    /**
     * @return the game of the server's JSON object, or null without a package name
     */
    public static GameInfo fromJson(JSONObject json) {
        // optString without a fallback gives an empty string for a missing key, which the check
        // below treats as no package.
        String pkg = json.optString("pkgName");
        if (pkg.isEmpty()) {
            return null;
        }
        GameInfo info = new GameInfo(pkg);
        info.gid = json.optInt("gid");
        // name and description become empty strings when missing, while iconUrl and the other
        // fields read with a null fallback stay null.
        info.name = json.optString("name");
        info.description = json.optString("description");
        info.iconUrl = json.optString("iconUrl", null);
        JSONArray snapshots = json.optJSONArray("snapshotUrl");
        if (snapshots != null) {
            for (int i = 0; i < snapshots.length(); i++) {
                info.snapshotUrl.add(snapshots.optString(i));
            }
        }
        info.playCount = json.optInt("playCount");
        info.size = json.optLong("size");
        // The fallback matches the field's initial value, so only an explicit false makes canPlay
        // false.
        info.canPlay = json.optBoolean("canPlay", true);
        // A missing demoPkgName falls back to the game's own package; for example, a game com.a.b
        // with no demo key starts com.a.b.
        info.demoPkgName = json.optString("demoPkgName", pkg);
        info.usedTime = json.optLong("usedTime");
        info.effectTime = json.optLong("effectTime");
        info.originalDownloadUrl = json.optString("originalDownloadUrl", null);
        info.versionName = json.optString("versionName", null);
        info.versionCode = json.optInt("versionCode");
        return info;
    }

    public String getPkgName() {
        return pkgName;
    }

    public int getGid() {
        return gid;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public List<String> getSnapshotUrl() {
        // Returns the list itself, so changing it changes this game.
        return snapshotUrl;
    }

    public int getPlayCount() {
        return playCount;
    }

    public long getSize() {
        return size;
    }

    public boolean canPlay() {
        return canPlay;
    }

    public String getDemoPkgName() {
        return demoPkgName;
    }

    public long getUsedTime() {
        return usedTime;
    }

    public long getEffectTime() {
        return effectTime;
    }

    public String getOriginalDownloadUrl() {
        return originalDownloadUrl;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    @Override
    public String toString() {
        return "GameInfo[ pkgName = " + pkgName + ", gid = " + gid + ", name = " + name
                + ", effectTime = " + effectTime + " ]";
    }
}
