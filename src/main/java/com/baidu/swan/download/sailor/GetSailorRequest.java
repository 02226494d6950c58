/*
 * Carries the version name and code for a getSailor fetch and passes category 99 to the PMSRequest
 * base; SwanDownloadParamsProcessor reads both fields into query parameters.
 */
package com.baidu.swan.download.sailor;

import com.baidu.swan.pms.network.reuqest.PMSRequest;

public class GetSailorRequest extends PMSRequest {
    public static final int CATEGORY = 99;
    public int mVersionCode;
    public String mVersionName;

    public GetSailorRequest(String versionName, int versionCode) {
        // The literal 99 is the same value as CATEGORY.
        super(99);
        this.mVersionName = versionName;
        this.mVersionCode = versionCode;
    }

    public int getVersionCode() {
        return this.mVersionCode;
    }

    public String getVersionName() {
        return this.mVersionName;
    }
}
