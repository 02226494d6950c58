package com.baidu.gamebox.common.base;

/**
 * The SDK's server settings: the app key and secret that sign its requests, its hosts and its
 * channel. They are plain statics so that a setting (a test or debug host switch) can replace
 * them before the requests are made. The values here are placeholders: the real keys and hosts
 * are not part of the source.
 */
public class ServerUrl {

    public static String HTTP_API_APPKEY = "YOUR_HTTP_API_APPKEY";
    public static String HTTP_API_APPSECRET = "YOUR_HTTP_API_APPSECRET";
    /** The app key of member (VIP) games. */
    public static String MEMBER_APPKEY = "YOUR_MEMBER_APPKEY";

    public static String GAME_HOST = "http://game.example/";
    /** Record and screenshot uploads; paths such as "/record" are appended. */
    public static String UPLOAD_HOST = "http://upload.example";

    /** Distribution channel and sub-channel; null when not set. */
    public static String sDistributeChannel;
    public static String sSubChannel;
}
