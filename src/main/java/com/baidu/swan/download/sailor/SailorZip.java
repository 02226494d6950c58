package com.baidu.swan.download.sailor;

import android.text.TextUtils;

import com.baidu.swan.pms.model.PMSPackage;

/**
 * The sailor (web kernel) package, as the getSailor answer describes it.
 */
public class SailorZip extends PMSPackage {

    /**
     * A record can be downloaded when it names a version, a size, an MD5 and where to fetch it.
     */
    public boolean checkValid() {
        return versionCode > 0 && size > 0 && !TextUtils.isEmpty(md5) && !TextUtils.isEmpty(downloadUrl);
    }
}
