// Stand-in for the mini-app runtime's package manager (com.baidu.swan.pms, a host program, not served): a request to the
// package server, by package category.
package com.baidu.swan.pms.network.reuqest;

public class PMSRequest {
    public final int mCategory;

    public PMSRequest(int category) {
        mCategory = category;
    }

    public int getCategory() {
        return mCategory;
    }
}
