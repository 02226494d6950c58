/*
 * Builds each home page by reflection from its class, at the list index the pager asks for; the
 * page count is the list's size.
 */
package com.baidu.gamebooster.boosterui.ui.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The booster home's pages: one fragment of each class, in the order given.
 */
public class BoosterMainAdapter extends FragmentPagerAdapter {

    private final List<Class<? extends Fragment>> mPages;

    public BoosterMainAdapter(FragmentManager fm, List<Class<? extends Fragment>> pages) {
        // Only the page on screen is resumed; the others stop at started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mPages = pages;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        try {
            // Needs a public no-argument constructor; without one, the failure is rethrown as
            // IllegalStateException.
            return mPages.get(position).newInstance();
        } catch (IllegalAccessException | InstantiationException e) {
            throw new IllegalStateException("no page " + mPages.get(position), e);
        }
    }

    @Override
    public int getCount() {
        return mPages.size();
    }
}
