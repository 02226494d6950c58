// Stand-in for WMRouter's Router (obfuscated c.w.a.a; the URI router library is not served on Maven
// Central): holds the root handler that every started request goes through.
package c.w.a.a;

import c.w.a.a.f.UriHandler;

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
