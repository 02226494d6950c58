/*
 * Shows one ImageView dot per ViewPager page and marks the current one selected. build recreates
 * the dots whenever the pager, the dot image or the margin changes, so the setters work in any
 * order. A page-change listener keeps the selection in step as the user swipes.
 */
package com.daldato.common.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots, one per page of a ViewPager, the current one selected.
 */
public class ViewPagerIndicator extends LinearLayout {

    private ViewPager viewPager;
    private int dotRes;
    private int marginPx;

    public ViewPagerIndicator(Context context) {
        this(context, null);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * Registers a listener with the pager, builds the dots, then selects current, which overrides
     * the pager's own current item chosen in build.
     */
    public void bindViewPager(ViewPager pager, int current) {
        viewPager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        build();
        select(current);
    }

    public void setDotImageResourse(int resId) {
        dotRes = resId;
        build();
    }

    public void setMarginPx(int px) {
        marginPx = px;
        build();
    }

    /**
     * Without a bound pager or adapter it leaves the row empty; the dot count is read once here,
     * so a later change in the adapter's count needs another build.
     */
    private void build() {
        removeAllViews();
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            ImageView dot = new ImageView(getContext());
            // With dotRes 0 the dots have no image; the selected look comes from the drawable's
            // selected state.
            if (dotRes != 0) {
                dot.setImageResource(dotRes);
            }
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(marginPx, 0, marginPx, 0);
            addView(dot, params);
        }
        select(viewPager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            // A position outside the dots leaves none selected.
            getChildAt(i).setSelected(i == position);
        }
    }
}
