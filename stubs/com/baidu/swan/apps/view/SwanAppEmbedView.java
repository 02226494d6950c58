// Stand-in for the mini-app runtime (com.baidu.swan, a host program, not served): the view that
// shows an embedded mini-app. No mini-app runs here; it keeps its frame settings and callback.
package com.baidu.swan.apps.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.baidu.swan.api.callbacks.SwanLifecycleCallback;
import com.baidu.swan.apps.framework.SwanFrameConfig;

public class SwanAppEmbedView extends FrameLayout {

    private SwanFrameConfig mFrameConfig;
    private SwanLifecycleCallback mEmbedCallback;

    public SwanAppEmbedView(Context context) {
        super(context);
    }

    public SwanAppEmbedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFrameConfig(SwanFrameConfig config) {
        mFrameConfig = config;
    }

    public SwanFrameConfig getFrameConfig() {
        return mFrameConfig;
    }

    public void setEmbedCallback(SwanLifecycleCallback callback) {
        mEmbedCallback = callback;
    }

    public SwanLifecycleCallback getEmbedCallback() {
        return mEmbedCallback;
    }
}
