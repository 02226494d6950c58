/*
 * Pages for a ViewPager. Each position inflates a fresh simple_pager_item view, lets the caller's
 * Binder fill it with that position's item, and adds it to the container. The view itself is the
 * page key, so isViewFromObject compares identity and destroyItem removes that same view.
 */
package com.baidu.gamebox.common.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.baidu.yunapp.R;

import java.util.List;

/**
 * Pages of one look (simple_pager_item: a title, a summary, an image), each bound to one item.
 */
public class SimplePagerAdapter<T> extends PagerAdapter {

    /**
     * Fills the children of one inflated page from one item.
     */
    public interface Binder<T> {
        void bind(View view, T data);
    }

    private final Context context;
    private final List<T> items;
    private final Binder<T> binder;

    public SimplePagerAdapter(Context context, List<T> items, Binder<T> binder) {
        this.context = context;
        this.items = items;
        this.binder = binder;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // attachToRoot is false because the view is added below, after binding. With true, inflate
        // would return the container instead of the page.
        View view = LayoutInflater.from(context).inflate(R.layout.simple_pager_item, container, false);
        binder.bind(view, items.get(position));
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
