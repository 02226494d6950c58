// Stand-in for the mini-game ad SDK of the mini-app runtime (com.baidu.swan.game.ad, a host program and an ad service, not served): one ad as the ad
// server describes it; here only the package of the app it advertises.
package com.baidu.swan.game.ad.entity;

public class AdElementInfo {

    private final String mPackageName;

    public AdElementInfo(String packageName) {
        mPackageName = packageName;
    }

    public String getPackageName() {
        return mPackageName;
    }
}
