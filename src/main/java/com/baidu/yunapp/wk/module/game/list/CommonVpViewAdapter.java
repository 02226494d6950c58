/*
 * addView appends pages and refreshes the pager. instantiateItem attaches the stored view and
 * returns that same view as the page key, which is why isViewFromObject compares by identity.
 * destroyItem only detaches the view; it stays in the list and is reattached when the page
 * returns.
 */
package com.baidu.yunapp.wk.module.game.list;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager over a fixed list of views, one view a page.
 */
public class CommonVpViewAdapter extends PagerAdapter {

    private final List<View> mViews = new ArrayList<>();

    public void addView(List<View> views) {
        mViews.addAll(views);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = mViews.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
