// Stand-in for WMRouter's UriRequest (the URI router library, not served on Maven Central):
// a uri to open, with the context that opens it.
package com.sankuai.waimai.router.core;

import android.content.Context;
import android.net.Uri;

public class UriRequest {

    private final Context mContext;
    private final Uri mUri;

    public UriRequest(Context context, String uri) {
        mContext = context;
        mUri = Uri.parse(uri == null ? "" : uri);
    }

    public Context getContext() {
        return mContext;
    }

    public Uri getUri() {
        return mUri;
    }

    @Override
    public String toString() {
        return mUri.toString();
    }
}
