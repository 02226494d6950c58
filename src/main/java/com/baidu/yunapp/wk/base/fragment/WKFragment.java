package com.baidu.yunapp.wk.base.fragment;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * Base of the pages shown in the home tabs. The tab activity tells each page whether it is the one
 * shown (onShow / onDismiss), gives it the selected tab's name, and offers it the back key first.
 */
public class WKFragment extends Fragment {

    public Activity mActivity;

    /**
     * The page's root view, set by the subclass when it inflates it.
     */
    public View mMainView;

    private String mPageName;

    private boolean mShowing;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = getActivity();
    }

    public <T extends View> T findViewById(int id) {
        return mMainView.findViewById(id);
    }

    public void setPageName(String pageName) {
        mPageName = pageName;
    }

    public String getPageName() {
        return mPageName;
    }

    /**
     * Called when this page becomes the selected tab.
     */
    public void onShow() {
        mShowing = true;
    }

    /**
     * Called when another tab is selected.
     */
    public void onDismiss() {
        mShowing = false;
    }

    /**
     * Whether this page is the selected tab (between onShow and onDismiss).
     */
    public boolean isShowing() {
        return mShowing;
    }

    /**
     * Called when the selected tab's button is tapped again.
     */
    public void onTapTab() {
    }

    /**
     * Called when the page is scrolled out of sight in its pager.
     */
    public void onScrollOut() {
    }

    /**
     * Called while the pager that holds the page scrolls (the older home's pager).
     */
    public void onParentScroll() {
    }

    /**
     * Called when the user leaves the activity that holds the page (home key, recents).
     */
    public void onUserLeaveHint() {
    }

    /**
     * @return true when the page consumed the back key.
     */
    public boolean onBackPressed() {
        return false;
    }
}
