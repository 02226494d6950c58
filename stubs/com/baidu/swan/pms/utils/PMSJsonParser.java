// Stand-in for the mini-app runtime's package manager (com.baidu.swan.pms, a host program, not served): reads a package
// record of the package server: bundle_id, version_code, version_name, size, md5, download_url.
package com.baidu.swan.pms.utils;

import com.baidu.swan.pms.model.PMSPackage;

import org.json.JSONObject;

public final class PMSJsonParser {

    private PMSJsonParser() {
    }

    /**
     * Fills pkg from the record; null when there is no record.
     */
    public static <T extends PMSPackage> T parsePackage(JSONObject json, T pkg) {
        if (json == null || pkg == null) {
            return null;
        }
        pkg.bundleId = json.optString("bundle_id");
        pkg.versionCode = json.optLong("version_code");
        pkg.versionName = json.optString("version_name");
        pkg.size = json.optLong("size");
        pkg.md5 = json.optString("md5");
        pkg.downloadUrl = json.optString("download_url");
        return pkg;
    }
}
