// Stand-in for the tab item of com.ashokvarma.android:bottom-navigation-bar (built for the old
// support library): an icon, a title and an optional badge.
package com.ashokvarma.bottomnavigation;

public class BottomNavigationItem {

    private final int mIconRes;
    private final String mTitle;
    private BadgeItem mBadgeItem;

    public BottomNavigationItem(int iconRes, String title) {
        mIconRes = iconRes;
        mTitle = title;
    }

    public BottomNavigationItem setBadgeItem(BadgeItem badgeItem) {
        mBadgeItem = badgeItem;
        return this;
    }

    public BadgeItem getBadgeItem() {
        return mBadgeItem;
    }

    int getIconRes() {
        return mIconRes;
    }

    String getTitle() {
        return mTitle;
    }
}
