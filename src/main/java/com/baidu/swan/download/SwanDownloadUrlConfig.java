/*
 * Holds the getSailor endpoint in a static field; setDownloadUrl must run before a fetch, since
 * buildGetSailorUrl only returns the stored value.
 */
package com.baidu.swan.download;

import android.text.TextUtils;

public class SwanDownloadUrlConfig {
    public static String sUrl = "";

    public static void setDownloadUrl(String url) {
        // Null and empty strings both throw, leaving the previous URL in place.
        if (TextUtils.isEmpty(url)) {
            throw new RuntimeException("url can not be empty");
        }
        sUrl = url;
    }

    public static String buildGetSailorUrl() {
        return sUrl;
    }
}
