// Stand-in for the mini-app runtime's package manager (com.baidu.swan.pms, a host program, not served): what one download
// fetches.
package com.baidu.swan.pms.network.download.task;

import com.baidu.swan.pms.model.PMSPackage;

public class PMSDownloadParam {
    public final PMSPackage mPackage;

    public PMSDownloadParam(PMSPackage pkg) {
        mPackage = pkg;
    }
}
