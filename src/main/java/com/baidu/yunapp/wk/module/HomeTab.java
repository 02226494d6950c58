package com.baidu.yunapp.wk.module;

import android.content.Context;
import android.os.Bundle;

import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.baidu.yunapp.wk.base.fragment.WKFragment;
import com.baidu.yunapp.wk.module.game.list.AdapterFragmentPager;

/**
 * One tab of the older home (home.HomeActivity): its id, name and icon, its item on the bottom
 * bar, and the page it shows. {@link #page} is the page the pager actually shows, once made.
 */
public class HomeTab {

    private final String mId;
    private final String mName;
    private final int mIcon;
    private final Class<? extends WKFragment> mPageClass;
    private final BottomNavigationItem mBadge;

    public WKFragment page;

    public HomeTab(Context context, String id, int nameRes, int iconRes,
                   Class<? extends WKFragment> pageClass) {
        mId = id;
        mName = context.getString(nameRes);
        mIcon = iconRes;
        mPageClass = pageClass;
        mBadge = new BottomNavigationItem(iconRes, mName);
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public int getIcon() {
        return mIcon;
    }

    /**
     * The tab's item on the bottom bar (with its badge, if any).
     */
    public BottomNavigationItem getBadge() {
        return mBadge;
    }

    /**
     * A new instance of the tab's page, which gets its position as the argument "mFragmentPageTag"
     * (as AdapterFragmentPager gives it).
     */
    public WKFragment createPage(int position) {
        WKFragment page;
        try {
            page = mPageClass.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot create the page of tab " + mId, e);
        }
        Bundle args = new Bundle();
        args.putInt(AdapterFragmentPager.KEY_PAGE_TAG, position);
        page.setArguments(args);
        return page;
    }
}
