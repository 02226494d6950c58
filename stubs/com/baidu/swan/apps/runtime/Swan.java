// Stand-in for the mini-app runtime (com.baidu.swan, a host program, not served): the running
// mini-app's frame. The host sets the frame container when it shows a mini-app and clears it when it
// closes; nothing here opens one.
package com.baidu.swan.apps.runtime;

import android.app.Activity;
import android.content.Context;

import com.baidu.swan.apps.framework.ISwanFrameContainer;

public final class Swan {

    private static final Swan sInstance = new Swan();

    private volatile ISwanFrameContainer mFrameContainer;

    private Swan() {
    }

    public static Swan get() {
        return sInstance;
    }

    public ISwanFrameContainer getSwanFrameContainer() {
        return mFrameContainer;
    }

    public void setSwanFrameContainer(ISwanFrameContainer container) {
        mFrameContainer = container;
    }

    /**
     * The frame's activity, or null when no frame is open.
     */
    public Activity getActivity() {
        ISwanFrameContainer container = mFrameContainer;
        Context context = container == null ? null : container.getContext();
        return context instanceof Activity ? (Activity) context : null;
    }
}
