// Stand-in for the mini-app runtime's favourites data (com.baidu.swan.apps.favordata, a host
// program, not served): one favourited mini-app.
package com.baidu.swan.apps.favordata;

public class SwanFavorItemData {

    private String mAppKey;

    public String getAppKey() {
        return mAppKey;
    }

    public void setAppKey(String appKey) {
        mAppKey = appKey;
    }
}
