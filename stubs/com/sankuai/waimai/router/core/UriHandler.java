// Stand-in for WMRouter's UriHandler (the URI router library, not served on Maven Central): the
// base of the app's route handlers.
package com.sankuai.waimai.router.core;

import com.sankuai.waimai.router.core.UriRequest;

public abstract class UriHandler {

    protected abstract boolean shouldHandle(UriRequest request);

    protected abstract void handleInternal(UriRequest request, UriCallback callback);

    /**
     * Passes the request to handleInternal when shouldHandle accepts it; otherwise the request
     * ends with 404.
     */
    public void handle(UriRequest request, UriCallback callback) {
        if (shouldHandle(request)) {
            handleInternal(request, callback);
        } else {
            callback.onComplete(404);
        }
    }
}
