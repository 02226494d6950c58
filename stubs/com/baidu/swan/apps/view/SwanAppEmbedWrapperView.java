// Stand-in for the mini-app runtime (com.baidu.swan, a host program, not served): the host view
// around an embedded mini-app frame. It passes the frame's events to its host's listener.
package com.baidu.swan.apps.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.baidu.swan.apps.embed.model.SwanAppRuntimeConfig;

public class SwanAppEmbedWrapperView extends FrameLayout {

    protected SwanAppRuntimeConfig mAppRuntimeConfig;
    protected SwanAppEmbedView mSwanAppEmbedView;
    private HostEventListener mHostEventListener;

    public SwanAppEmbedWrapperView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setHostEventListener(HostEventListener listener) {
        mHostEventListener = listener;
    }

    public void onDestroy() {
    }

    public void sendEventToHost(String event) {
        if (mHostEventListener != null) {
            mHostEventListener.onEvent(event);
        }
    }

    /**
     * The host's listener for the frame's events ("onHalfScreen", "onFullScreen", ...).
     */
    public interface HostEventListener {
        void onEvent(String event);
    }
}
