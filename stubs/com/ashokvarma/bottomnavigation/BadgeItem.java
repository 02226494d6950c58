// Stand-in for the badge of com.ashokvarma.android:bottom-navigation-bar (built for the old
// support library): shown or hidden.
package com.ashokvarma.bottomnavigation;

public class BadgeItem {

    private boolean mHidden;

    public BadgeItem show() {
        mHidden = false;
        return this;
    }

    public boolean isHidden() {
        return mHidden;
    }
}
