package com.baidu.yunapp.wk.base;

/**
 * Server addresses of the app. All of them hang off one server root, taken at start from the
 * system property {@value #PROP_SERVER} (default {@value #DEFAULT_SERVER}) and switchable with
 * {@link #setServer(String)}; the fields are read at each request, so a switch holds from the next
 * request on.
 */
public final class WKServerUrl {
    /**
     * System property naming the server root, e.g. "http://127.0.0.1:8080/".
     */
    public static final String PROP_SERVER = "wk.server";

    public static final String DEFAULT_SERVER = "http://app.example/";

    /**
     * App key in the path of the game apps API.
     */
    public static final String HTTP_API_APPKEY = "YOUR_WK_APP_KEY";

    /**
     * Authorization header value for the video and user APIs; not sent while empty.
     */
    public static final String WUKONG_VIDEO_HOST_AUTH = "";

    /**
     * Root of the common APIs, ends with "/".
     */
    public static String COMMON_URL;

    /**
     * Root of the game APIs, ends with "/".
     */
    public static String WUKONG_GAME_HOST;

    /**
     * Root of the recommend API, followed by "/app/recommend".
     */
    public static String WUKONG_GAME_RECOMMEND_HOST;

    /**
     * Game apps API, followed by HTTP_API_APPKEY and "/apps" or "/appDetail/{id}".
     */
    public static String WK_GAME_APPS;

    /**
     * Daily video list, followed by the tag and the date (yyyy-MM-dd).
     */
    public static String WK_VIDEO_LIST;

    /**
     * Module settings of one module tab (query "tab").
     */
    public static String WK_MODULE_SETTING;

    /**
     * Home ad config.
     */
    public static String WK_HOME_AD;

    /**
     * Cloud config (remote switches).
     */
    public static String WK_NET_CONFIG;

    static {
        setServer(System.getProperty(PROP_SERVER, DEFAULT_SERVER));
    }

    private WKServerUrl() {
    }

    /**
     * Points every address at the server root {@code root} (a trailing "/" is added if missing).
     */
    public static void setServer(String root) {
        String base = root.endsWith("/") ? root : root + "/";
        COMMON_URL = base;
        WUKONG_GAME_HOST = base;
        WUKONG_GAME_RECOMMEND_HOST = base + "wk-recommend";
        WK_GAME_APPS = base + "wk-game/";
        WK_VIDEO_LIST = base + "wk-video/list/";
        WK_MODULE_SETTING = base + "wk-module/moduleSetting";
        WK_HOME_AD = base + "wk-ad/homeAd";
        WK_NET_CONFIG = base + "api/config";
    }
}
