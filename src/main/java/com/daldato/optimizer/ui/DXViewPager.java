/*
 * Subclasses the AndroidX ViewPager without changing its behaviour; its two constructors let both
 * code and inflated layouts create it.
 */
package com.daldato.optimizer.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The app's ViewPager, for use in layouts.
 */
public class DXViewPager extends ViewPager {

    public DXViewPager(Context context) {
        super(context);
    }

    public DXViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
