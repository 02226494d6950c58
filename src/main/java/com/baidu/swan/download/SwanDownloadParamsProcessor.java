/*
 * Builds the query parameters for the getSailor fetch from a GetSailorRequest: the version code as
 * a decimal string, the version name, and the ABI type of the running process.
 */
package com.baidu.swan.download;

import com.baidu.swan.download.sailor.GetSailorRequest;
import com.baidu.swan.download.util.Utils;

import java.util.HashMap;

public class SwanDownloadParamsProcessor {
    public static final String KEY_ABI_TYPE = "abi_type";
    public static final String KEY_VERSION_CODE = "version_code";
    public static final String KEY_VERSION_NAME = "version_name";

    public static HashMap<String, String> processGetSailorParams(GetSailorRequest request) {
        // Returns null rather than an empty map; SwanDownloader.getSailor rejects a null request
        // before calling here, so its putAll never meets a null map.
        if (request == null) {
            return null;
        }
        HashMap<String, String> paramsMap = new HashMap<>();
        // The literal keys match the KEY_ constants above; version code 27 is stored as "27".
        paramsMap.put("version_code", String.valueOf(request.getVersionCode()));
        paramsMap.put("version_name", request.getVersionName());
        paramsMap.put("abi_type", Utils.getRuntimeAbiType());
        return paramsMap;
    }
}
