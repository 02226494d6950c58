// Stand-in for the mini-app runtime (com.baidu.swan, a host program, not served): a page's action
// bar, with the right-hand menu zone whose alpha and side the half-screen frame switches.
package com.baidu.swan.apps.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SwanAppActionBar extends FrameLayout {

    private float mRightMenuAlpha = 1f;
    private boolean mRightZoneSwitched;

    public SwanAppActionBar(Context context) {
        super(context);
    }

    public SwanAppActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRightMenuAlpha(float alpha) {
        mRightMenuAlpha = alpha;
    }

    public float getRightMenuAlpha() {
        return mRightMenuAlpha;
    }

    public void switchRightZone(boolean switched) {
        mRightZoneSwitched = switched;
    }

    public boolean isRightZoneSwitched() {
        return mRightZoneSwitched;
    }
}
