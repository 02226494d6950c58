// Stand-in for the mini-app runtime's package manager (com.baidu.swan.pms, a host program, not served): the packages a
// request is about to download, with their status.
package com.baidu.swan.pms.utils;

import com.baidu.swan.pms.model.PMSPackage;
import com.baidu.swan.pms.model.PMSPkgStatus;

import java.util.LinkedHashMap;
import java.util.Map;

public class PMSPkgCountSet {
    private final Map<PMSPackage, PMSPkgStatus> mPackages = new LinkedHashMap<>();

    public void addPkg(PMSPackage pkg, PMSPkgStatus status) {
        mPackages.put(pkg, status);
    }

    public int getCount() {
        return mPackages.size();
    }
}
