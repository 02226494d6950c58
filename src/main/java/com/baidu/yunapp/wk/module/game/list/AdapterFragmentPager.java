package com.baidu.yunapp.wk.module.game.list;

import android.os.Bundle;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.baidu.yunapp.wk.base.fragment.WKFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of a tab activity, one fragment class a page. Each page is created once and kept, so
 * createFragment(position) also serves to reach the page that is shown. A page gets its position as
 * the argument "mFragmentPageTag".
 */
public class AdapterFragmentPager extends FragmentStateAdapter {

    public static final String KEY_PAGE_TAG = "mFragmentPageTag";

    private final List<Class<? extends WKFragment>> mFragmentClasses = new ArrayList<>();

    private final SparseArray<Fragment> mFragments = new SparseArray<>();

    public AdapterFragmentPager(@NonNull FragmentActivity activity) {
        super(activity);
    }

    public AdapterFragmentPager(@NonNull Fragment parent) {
        super(parent);
    }

    /**
     * Sets the page classes. A page whose class changed at its position is created anew.
     */
    public void createFragment(List<Class<? extends WKFragment>> fragmentClasses) {
        for (int i = 0; i < mFragments.size(); i++) {
            int position = mFragments.keyAt(i);
            if (fragmentClasses == null || position >= fragmentClasses.size()
                    || !fragmentClasses.get(position).isInstance(mFragments.valueAt(i))) {
                mFragments.removeAt(i--);
            }
        }
        mFragmentClasses.clear();
        if (fragmentClasses != null) {
            mFragmentClasses.addAll(fragmentClasses);
        }
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        Fragment fragment = mFragments.get(position);
        if (fragment == null && position >= 0 && position < mFragmentClasses.size()) {
            try {
                fragment = mFragmentClasses.get(position).newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create page " + position, e);
            }
            Bundle args = new Bundle();
            args.putInt(KEY_PAGE_TAG, position);
            fragment.setArguments(args);
            mFragments.put(position, fragment);
        }
        return fragment;
    }

    @Override
    public int getItemCount() {
        return mFragmentClasses.size();
    }
}
