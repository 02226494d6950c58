// Stand-in for WMRouter's DefaultUriRequest (the URI router library, not served on Maven Central):
// a request that is set up and then started through the router's root handler.
package com.sankuai.waimai.router.common;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.sankuai.waimai.router.Router;
import com.sankuai.waimai.router.core.OnCompleteListener;
import com.sankuai.waimai.router.core.UriCallback;

import com.sankuai.waimai.router.core.UriRequest;

public class DefaultUriRequest extends UriRequest {

    /** Source of a request that comes from outside the app (a deep link). */
    private static final int FROM_EXTERNAL = 0;

    private int mFrom;
    private boolean mTryStartUri = true;
    private OnCompleteListener mListener;

    public DefaultUriRequest(Context context, String uri) {
        super(context, uri);
    }

    /** Sets where the request comes from. */
    public DefaultUriRequest from(int from) {
        mFrom = from;
        return this;
    }

    /** Sets whether a uri that no handler takes is started as a VIEW intent (default true). */
    public DefaultUriRequest tryStartUri(boolean tryStartUri) {
        mTryStartUri = tryStartUri;
        return this;
    }

    boolean isTryStartUri() {
        return mTryStartUri;
    }

    /**
     * Runs the request through the root handler; the listener, if set, hears 200 as success and
     * any other code as an error.
     *
     * @throws IllegalStateException when the router has not been initialised
     */
    public void start() {
        Router.getRootHandler().handle(this, new UriCallback() {
            @Override
            public void onComplete(int resultCode) {
                if (mListener == null) {
                    return;
                }
                if (resultCode == 200) {
                    mListener.onSuccess(DefaultUriRequest.this);
                } else {
                    mListener.onError(DefaultUriRequest.this, resultCode);
                }
            }
        });
    }

    /**
     * Routes the uri an outside app opened the proxy activity with. An intent without a uri ends
     * with 400.
     */
    public static void startFromProxyActivity(Activity activity, OnCompleteListener listener) {
        Uri uri = activity.getIntent() == null ? null : activity.getIntent().getData();
        if (uri == null) {
            listener.onError(new UriRequest(activity, ""), 400);
            return;
        }
        DefaultUriRequest request = new DefaultUriRequest(activity, uri.toString())
                .from(FROM_EXTERNAL)
                .tryStartUri(false);
        request.mListener = listener;
        request.start();
    }
}
