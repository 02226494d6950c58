// Stand-in for WMRouter's Router (the URI router library, not served on Maven Central): holds the
// root handler that every started request goes through.
package com.sankuai.waimai.router;

import com.sankuai.waimai.router.core.UriHandler;

public final class Router {

    private static UriHandler sRootHandler;

    private Router() {
    }

    public static void init(UriHandler rootHandler) {
        sRootHandler = rootHandler;
    }

    /**
     * @throws IllegalStateException when init has not been called
     */
    public static UriHandler getRootHandler() {
        if (sRootHandler == null) {
            throw new IllegalStateException("Router.init() has not been called");
        }
        return sRootHandler;
    }
}
