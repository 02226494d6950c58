/*
 * Parses swan schemes with Uri; both getters return null unless the scheme is non-empty and its
 * host is "swan".
 */
package com.baidu.searchbox.veloce.api.loading;

import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

/**
 * Reads a swan scheme, "<scheme>://swan/<appKey>/<path>?from=<source>...": the mini app's key and
 * where it was opened from.
 */
public class SwanUtils {

    public static String getSwanAppKey(String scheme) {
        Uri uri = parse(scheme);
        if (uri == null) {
            return null;
        }
        List<String> segments = uri.getPathSegments();
        return segments.isEmpty() ? null : segments.get(0);
    }

    public static String getSwanOpenSource(String scheme) {
        Uri uri = parse(scheme);
        // getQueryParameter throws on opaque URIs, hence the isHierarchical check.
        return uri != null && uri.isHierarchical() ? uri.getQueryParameter("from") : null;
    }

    private static Uri parse(String scheme) {
        if (TextUtils.isEmpty(scheme)) {
            return null;
        }
        Uri uri = Uri.parse(scheme);
        return "swan".equals(uri.getHost()) ? uri : null;
    }
}
