// Stand-in for the mini-app runtime (com.baidu.swan, a host program, not served): the night-mode
// cover: a dark translucent layer over a view.
package com.baidu.swan.apps.skin;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

public class SwanAppSkinDecorator {

    private ColorDrawable mCover;

    public void decorateNightModeCover(View view) {
        if (mCover == null) {
            mCover = new ColorDrawable(Color.argb(0x66, 0, 0, 0));
            mCover.setBounds(0, 0, view.getWidth(), view.getHeight());
            view.getOverlay().add(mCover);
        }
    }

    public void removeNightModeCover(View view) {
        if (mCover != null) {
            view.getOverlay().remove(mCover);
            mCover = null;
        }
    }
}
