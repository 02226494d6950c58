package com.baidu.yunapp.wk.module.game.model;

import android.os.Build;
import android.text.TextUtils;

import com.baidu.yunapp.wk.module.search.model.Searchable;

import java.util.List;

/**
 * One game of the game list. Two infos are the same game when their package names match.
 */
public class WKGameInfo implements Searchable {
    /**
     * Highest mini-game (Veloce) version this client runs.
     */
    public static final int VELOCE_VERSION = 1;

    public static final int VIP_MODE_NONE = 0;
    public static final int VIP_MODE_NORMAL = 1;
    public static final int VIP_MODE_GOLD = 2;

    public String name;
    public String pkgName;
    public String logoUrl;
    public String coverUrl;
    public String summary;
    public String apkUrl;
    public List<String> tags;
    public float rate;
    /**
     * Players count, used to rank search results.
     */
    public long uv;
    public long updateTime;

    /**
     * Runs as a mini game (Veloce) instead of in the cloud.
     */
    public boolean isVeloce;
    /**
     * Lowest Android API level the mini game needs.
     */
    public int veloceRomVersion;
    /**
     * Mini-game version the game needs.
     */
    public int veloceVersion;

    public boolean enableQueue;
    public boolean accountEnable;
    public boolean sensorSwitch;
    /**
     * One of VIP_MODE_*.
     */
    public int vipMode;

    /**
     * Set from the play history; not part of the server data.
     */
    public transient GameLog gameLog;

    public boolean isVeloce() {
        return isVeloce;
    }

    /**
     * A mini game this device and client can run.
     */
    public boolean isValidVeloceGame() {
        return isVeloce && veloceRomVersion <= Build.VERSION.SDK_INT
                && veloceVersion <= VELOCE_VERSION;
    }

    /**
     * Any VIP game, normal or gold.
     */
    public boolean isVipMode() {
        return vipMode != VIP_MODE_NONE;
    }

    public boolean isVipNormal() {
        return vipMode == VIP_MODE_NORMAL;
    }

    public boolean isVipGold() {
        return vipMode == VIP_MODE_GOLD;
    }

    public List<String> getTags() {
        return tags;
    }

    @Override
    public String searchKey() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof WKGameInfo && TextUtils.equals(pkgName, ((WKGameInfo) o).pkgName);
    }

    @Override
    public int hashCode() {
        return pkgName != null ? pkgName.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "WKGameInfo{" + pkgName + ", " + name + "}";
    }
}
