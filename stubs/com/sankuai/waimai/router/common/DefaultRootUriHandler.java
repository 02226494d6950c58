// Stand-in for WMRouter's DefaultRootUriHandler (the URI router library, not served on Maven
// Central): the root of the handler chain. It dispatches each uri to the app's route handler for
// it and, when none takes it and the request allows it, starts the uri as a VIEW intent.
package com.sankuai.waimai.router.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.sankuai.waimai.router.core.UriCallback;
import com.sankuai.waimai.router.core.UriHandler;

import com.sankuai.waimai.router.core.UriRequest;

import java.util.HashMap;
import java.util.Map;

public class DefaultRootUriHandler extends UriHandler {

    private static final String TAG = "DefaultRootUriHandler";

    /**
     * The app's routes. In the library they are registered by code that its annotation processor
     * generates from the app's route annotations and that is loaded by class name; the first
     * commit carries neither, so the table names the app's handlers here: bdwk://login opens the
     * login, every other bdwk:// uri goes to the outer handler, which reads its "action" query.
     */
    private static final String SCHEME = "bdwk";
    private static final String LOGIN_HOST = "login";
    private static final String LOGIN_HANDLER = "com.baidu.yunapp.wk.module.router.LoginHandler";
    private static final String OUTER_HANDLER = "com.baidu.yunapp.wk.module.router.OuterHandler";

    private final Context mContext;
    private final Map<String, UriHandler> mHandlers = new HashMap<>();

    public DefaultRootUriHandler(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    protected boolean shouldHandle(UriRequest request) {
        return true;
    }

    @Override
    protected void handleInternal(UriRequest request, UriCallback callback) {
        UriHandler handler = findHandler(request.getUri());
        if (handler != null) {
            handler.handle(request, callback);
        } else if (request instanceof DefaultUriRequest && ((DefaultUriRequest) request).isTryStartUri()) {
            callback.onComplete(startUri(request) ? 200 : 404);
        } else {
            callback.onComplete(404);
        }
    }

    private UriHandler findHandler(Uri uri) {
        if (!SCHEME.equals(uri.getScheme())) {
            return null;
        }
        return getHandler(LOGIN_HOST.equals(uri.getHost()) ? LOGIN_HANDLER : OUTER_HANDLER);
    }

    /**
     * Creates each handler once. A handler class that is not in the build leaves its routes
     * unhandled.
     */
    private synchronized UriHandler getHandler(String className) {
        UriHandler handler = mHandlers.get(className);
        if (handler == null) {
            try {
                handler = Class.forName(className).asSubclass(UriHandler.class)
                        .getDeclaredConstructor().newInstance();
                mHandlers.put(className, handler);
            } catch (ReflectiveOperationException e) {
                Log.w(TAG, "no handler " + className, e);
            }
        }
        return handler;
    }

    private boolean startUri(UriRequest request) {
        Context context = request.getContext() != null ? request.getContext() : mContext;
        Intent intent = new Intent(Intent.ACTION_VIEW, request.getUri());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
