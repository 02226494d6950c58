package com.baidu.gamebox.module.cloudgame.model;

import org.json.JSONObject;

/**
 * How a device handles the game's account: whether the platform keeps a backup of it, whether it
 * is being restored on the device (and for how long, ms), whether the player may choose, and the
 * server's answer to a reported account problem.
 */
public class GameAccountConfigInfo {
    public boolean isCloudAccountRestoring;
    public boolean isPlatformBackupEnabled;
    public boolean isTypeChooseAvailable;
    public int accountExceptionMethod;
    public String accountExceptionMsg;
    public long accountRestoreTime;

    public static GameAccountConfigInfo fromJson(JSONObject json) {
        GameAccountConfigInfo info = new GameAccountConfigInfo();
        info.isCloudAccountRestoring = json.optBoolean("isCloudAccountRestoring");
        info.isPlatformBackupEnabled = json.optBoolean("isPlatformBackupEnabled");
        info.isTypeChooseAvailable = json.optBoolean("isTypeChooseAvailable");
        info.accountExceptionMethod = json.optInt("accountExceptionMethod");
        info.accountExceptionMsg = json.optString("accountExceptionMsg", null);
        info.accountRestoreTime = json.optLong("accountRestoreTime");
        return info;
    }

    @Override
    public String toString() {
        return "GameAccountConfigInfo[ backup = " + isPlatformBackupEnabled + ", restoring = "
                + isCloudAccountRestoring + ", choose = " + isTypeChooseAvailable + " ]";
    }
}
