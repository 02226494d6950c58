// Stand-in for the bottom bar of com.ashokvarma.android:bottom-navigation-bar, which is built for
// the old support library: a row of tabs, one per item added, called members only.
package com.ashokvarma.bottomnavigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class BottomNavigationBar extends LinearLayout {

    public interface OnTabSelectedListener {
        void onTabSelected(int position);

        void onTabUnselected(int position);

        void onTabReselected(int position);
    }

    private final List<BottomNavigationItem> mItems = new ArrayList<>();
    private final List<TextView> mTabs = new ArrayList<>();
    private OnTabSelectedListener mListener;
    private int mActiveColor;
    private int mInActiveColor;
    private int mSelected = -1;

    public BottomNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public BottomNavigationBar addItem(BottomNavigationItem item) {
        mItems.add(item);
        return this;
    }

    /** The colours are resource ids, as the library takes them. */
    public BottomNavigationBar setActiveColor(int colorRes) {
        mActiveColor = ContextCompat.getColor(getContext(), colorRes);
        return this;
    }

    public BottomNavigationBar setInActiveColor(int colorRes) {
        mInActiveColor = ContextCompat.getColor(getContext(), colorRes);
        return this;
    }

    public BottomNavigationBar setBarBackgroundColor(int colorRes) {
        setBackgroundColor(ContextCompat.getColor(getContext(), colorRes));
        return this;
    }

    public BottomNavigationBar setTabSelectedListener(OnTabSelectedListener listener) {
        mListener = listener;
        return this;
    }

    /** Lays out one tab (icon above title) per item added; the first is selected. */
    public void initialise() {
        removeAllViews();
        mTabs.clear();
        for (int i = 0; i < mItems.size(); i++) {
            BottomNavigationItem item = mItems.get(i);
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setText(item.getTitle());
            tab.setCompoundDrawablesWithIntrinsicBounds(0, item.getIconRes(), 0, 0);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(position, true);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            mTabs.add(tab);
        }
        mSelected = -1;
        if (!mTabs.isEmpty()) {
            selectTab(0, false);
        }
    }

    /** Shows the tab as selected (the pager already shows its page): no listener call. */
    public void selectTab(int position) {
        selectTab(position, false);
    }

    private void selectTab(int position, boolean callListener) {
        if (position < 0 || position >= mTabs.size()) {
            return;
        }
        int old = mSelected;
        mSelected = position;
        for (int i = 0; i < mTabs.size(); i++) {
            mTabs.get(i).setTextColor(i == position ? mActiveColor : mInActiveColor);
            mTabs.get(i).setSelected(i == position);
        }
        if (callListener && mListener != null) {
            if (old == position) {
                mListener.onTabReselected(position);
            } else {
                if (old >= 0) {
                    mListener.onTabUnselected(old);
                }
                mListener.onTabSelected(position);
            }
        }
    }
}
