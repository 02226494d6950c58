package com.baidu.gamebox.common.base;

/**
 * The key and secret that sign the download urls. Placeholders: the real ones are not part of the
 * source.
 */
public class ServerConfig {
    public static String SIGN_KEY = "YOUR_DOWNLOAD_SIGN_KEY";
    public static String SIGN_SECRET = "YOUR_DOWNLOAD_SIGN_SECRET";
}
