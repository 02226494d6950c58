package com.daldato.optimizer.utils;

import android.content.Context;

import java.io.IOException;

/**
 * Urls signed with a given key and secret.
 */
public final class UrlUtils {

    private UrlUtils() {
    }

    /**
     * The url with the common params, the extra params and the signature of key and secret (see
     * HttpUtils.buildSignedParams).
     */
    public static String buildUrl(Context context, String url, String extraParams, String key, String secret)
            throws IOException {
        return HttpUtils.buildSignedParams(context, url, extraParams, key, secret,
                HttpUtils.getDistributeChannel(), HttpUtils.getSubChannel(), HttpUtils.getCommitId(),
                HttpUtils.getReportAppKey(), false);
    }
}
