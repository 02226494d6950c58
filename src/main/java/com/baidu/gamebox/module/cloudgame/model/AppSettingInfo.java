/*
 * Holds a game session's settings parsed from a JSON object by fromJson, with enum-coded settings
 * kept as the enums' ordinals. Each field is read by its key. A missing key gives the field's
 * initial value where fromJson passes that value as the fallback, and otherwise org.json's 0,
 * false or null. isAutoLogin and isBaiduAutoLogin decode autoLogin, and the getters return the
 * parsed fields as they are.
 */
package com.baidu.gamebox.module.cloudgame.model;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The cloud-game server's settings of a game for a session: how it is played (common, with a
 * download guide, or for members), its ads, queue, time reminders and cards, login and sensors.
 * Times are in seconds unless a name says otherwise.
 */
public class AppSettingInfo {

    /** Where ads come from. */
    public enum AdChannel {
        /**
         * adChannel stores an ordinal, so TYPE_OWN is 0 through TYPE_CUBE at 4; reordering or
         * inserting constants changes what stored numbers mean.
         */
        TYPE_OWN,
        TYPE_ORIGINAL,
        TYPE_DAP,
        TYPE_ZAD,
        TYPE_CUBE
    }

    /** How a game is played. */
    public enum GamePlayType {
        /**
         * gamePlayType stores an ordinal (COMMON_PLAY_TYPE 0, PALY_DOWNLOAD_TYPE 1, MEMBER_GAME
         * 2), so this order must stay as it is.
         */
        COMMON_PLAY_TYPE,
        PALY_DOWNLOAD_TYPE,
        MEMBER_GAME
    }

    /** autoLogin: no login, the game's own auto login, or the account's auto login. */
    public static final int AUTO_LOGIN_NONE = 0;
    public static final int AUTO_LOGIN_GAME = 1;
    public static final int AUTO_LOGIN_BAIDU = 2;

    public int gamePlayType = GamePlayType.COMMON_PLAY_TYPE.ordinal();
    public int autoLogin = AUTO_LOGIN_NONE;
    public boolean mIsMember;
    public boolean isPlayH5;

    public int adChannel = AdChannel.TYPE_OWN.ordinal();
    public int noClickAdCount;
    public int adEncourageCount;
    public boolean adPicOrVideo;
    public boolean noTimesIsEncourage;
    public boolean adEncourage;
    public boolean adEncourageEnd;
    public boolean adOwn;
    public boolean adCommon;
    public boolean isAdFront;
    public boolean isAdFailPlay;
    public boolean isAdResetClickCount;

    public int queueUpdateInterval;
    public int queueTop;
    public boolean queueDownApp;
    public boolean queueAdSwitch;
    public boolean queueOwnSwitch;

    public int commonPlayTime;
    public int commonPlayRemind;
    public boolean playAdCardSwitch;
    public int downloadAdInterval;
    public boolean downloadCardSwitch;
    public boolean isDownloadEnabled;
    /** Milliseconds before the download guide shows; negative for none. */
    public long downloadShowDelay = -1;
    public int maxDownloadShow;
    public String downloadBilling;

    public boolean sensorEnable;
    public boolean gravitySensorSwitch;
    public boolean isQuickFeedback;
    public boolean showErrorCode = true;
    public int gameDelayMaxReport;
    public String pingIps;
    public int playDisconnectTimeFront;
    public int playDisconnectTimeBack;
    public String[] playLoadingTip = new String[0];

    public static AppSettingInfo fromJson(JSONObject json) {
        AppSettingInfo info = new AppSettingInfo();
        // optInt also accepts a numeric string; a value it can't read as a number falls back to
        // the current field value, here COMMON_PLAY_TYPE's ordinal.
        info.gamePlayType = json.optInt("gamePlayType", info.gamePlayType);
        info.autoLogin = json.optInt("autoLogin", info.autoLogin);
        // Keys read without a fallback come back false or 0 when missing, so these fields can't
        // tell a missing key from an explicit false or 0.
        info.isPlayH5 = json.optBoolean("isPlayH5");
        info.adChannel = json.optInt("adChannel", info.adChannel);
        info.noClickAdCount = json.optInt("noClickAdCount");
        info.adEncourageCount = json.optInt("adEncourageCount");
        info.adPicOrVideo = json.optBoolean("adPicOrVideo");
        info.noTimesIsEncourage = json.optBoolean("noTimesIsEncourage");
        info.adEncourage = json.optBoolean("adEncourage");
        info.adEncourageEnd = json.optBoolean("adEncourageEnd");
        info.adOwn = json.optBoolean("adOwn");
        info.adCommon = json.optBoolean("adCommon");
        info.isAdFront = json.optBoolean("isAdFront");
        info.isAdFailPlay = json.optBoolean("isAdFailPlay");
        info.isAdResetClickCount = json.optBoolean("isAdResetClickCount");
        info.queueUpdateInterval = json.optInt("queueUpdateInterval");
        info.queueTop = json.optInt("queueTop");
        info.queueDownApp = json.optBoolean("queueDownApp");
        info.queueAdSwitch = json.optBoolean("queueAdSwitch");
        info.queueOwnSwitch = json.optBoolean("queueOwnSwitch");
        info.commonPlayTime = json.optInt("commonPlayTime");
        info.commonPlayRemind = json.optInt("commonPlayRemind");
        info.playAdCardSwitch = json.optBoolean("playAdCardSwitch");
        info.downloadAdInterval = json.optInt("downloadAdInterval");
        info.downloadCardSwitch = json.optBoolean("downloadCardSwitch");
        info.isDownloadEnabled = json.optBoolean("isDownloadEnabled");
        // A missing delay keeps -1, the negative value that means no download guide.
        info.downloadShowDelay = json.optLong("downloadShowDelay", info.downloadShowDelay);
        info.maxDownloadShow = json.optInt("maxDownloadShow");
        // A missing key gives null here, not an empty string, so callers must check for null.
        info.downloadBilling = json.optString("downloadBilling", null);
        info.sensorEnable = json.optBoolean("sensorEnable");
        info.gravitySensorSwitch = json.optBoolean("gravitySensorSwitch");
        info.isQuickFeedback = json.optBoolean("isQuickFeedback");
        // Unlike the other booleans, this one defaults to true, so only an explicit false turns it
        // off.
        info.showErrorCode = json.optBoolean("showErrorCode", true);
        info.gameDelayMaxReport = json.optInt("gameDelayMaxReport");
        info.pingIps = json.optString("pingIps", null);
        info.playDisconnectTimeFront = json.optInt("playDisconnectTimeFront");
        info.playDisconnectTimeBack = json.optInt("playDisconnectTimeBack");
        // Without a playLoadingTip array, the field stays the empty array set in its declaration,
        // so getPlayLoadingTip does not return null after fromJson.
        JSONArray tips = json.optJSONArray("playLoadingTip");
        if (tips != null) {
            info.playLoadingTip = new String[tips.length()];
            for (int i = 0; i < tips.length(); i++) {
                // optString(i) never returns null, so the array holds no null entries even for odd
                // elements.
                info.playLoadingTip[i] = tips.optString(i);
            }
        }
        return info;
    }

    public boolean isAutoLogin() {
        // True only for AUTO_LOGIN_GAME; AUTO_LOGIN_NONE, AUTO_LOGIN_BAIDU or any unknown number
        // makes it false.
        return autoLogin == AUTO_LOGIN_GAME;
    }

    public boolean isBaiduAutoLogin() {
        // True only for AUTO_LOGIN_BAIDU, so at most one of the two checks holds for any value.
        return autoLogin == AUTO_LOGIN_BAIDU;
    }

    /**
     * @return seconds without input before a session in the foreground ends, 0 for the default
     */
    public int getPlayDisconnectTimeFront() {
        return playDisconnectTimeFront;
    }

    /**
     * @return seconds in the background before a session ends, 0 for the default
     */
    public int getPlayDisconnectTimeBack() {
        return playDisconnectTimeBack;
    }

    public String[] getPlayLoadingTip() {
        return playLoadingTip;
    }

    @Override
    public String toString() {
        // Prints just four of the settings and leaves the rest out.
        return "AppSettingInfo[ gamePlayType = " + gamePlayType + ", autoLogin = " + autoLogin
                + ", isAdFront = " + isAdFront + ", adChannel = " + adChannel + " ]";
    }
}
