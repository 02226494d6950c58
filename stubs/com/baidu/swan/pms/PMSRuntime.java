// Stand-in for the mini-app runtime's package manager (com.baidu.swan.pms, a host program, not served): its context, which
// holds the HTTP client of the package server.
package com.baidu.swan.pms;

import com.baidu.swan.pms.network.PMSHttp;

public final class PMSRuntime {

    private static final PMSContext sContext = new PMSContext();

    private PMSRuntime() {
    }

    public static PMSContext getPMSContext() {
        return sContext;
    }

    public static final class PMSContext {
        private final PMSHttp mHttp = new PMSHttp();

        public PMSHttp getPmsHttp() {
            return mHttp;
        }
    }
}
