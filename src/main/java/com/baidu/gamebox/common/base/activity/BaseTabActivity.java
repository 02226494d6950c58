/*
 * Builds a tabbed screen. A subclass supplies the layout and the tab list, and onCreate turns each
 * TabInfo into an equal-width text tab and a pager page. A tab click moves the ViewPager, and page
 * changes come back through onTabSelected, which keeps currentIndex and the strip's selected child
 * in step. Page fragments are created from each tab's fragmentClass and written back into that
 * TabInfo.
 */
package com.baidu.gamebox.common.base.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.baidu.yunapp.R;
import com.daldato.common.ui.fragment.BaseFragment;
import com.daldato.common.ui.fragment.TabInfo;
import com.daldato.optimizer.ui.DxTitleBar;

import java.util.ArrayList;

/**
 * A screen of tabs under a title bar: the layout (getLayoutId) holds a DxTitleBar "titlebar", a
 * tab strip "tab_bar" and a ViewPager "viewpager"; initTabs names the tabs and the first one shown.
 */
public abstract class BaseTabActivity extends FragmentActivity {

    /**
     * Filled once by initTabs in onCreate; its order is the order of both the tab views and the
     * pager pages.
     */
    protected ArrayList<TabInfo> tabs = new ArrayList<>();
    /**
     * Position of the selected tab; -1 until onCreate selects the first one.
     */
    protected int currentIndex = -1;

    private DxTitleBar titleBar;
    private LinearLayout tabBar;
    private ViewPager viewPager;

    protected abstract int getLayoutId();

    /**
     * Adds the tabs to the list.
     *
     * @return the index of the tab shown first
     */
    protected abstract int initTabs(ArrayList<TabInfo> tabs);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        titleBar = findViewById(R.id.titlebar);
        tabBar = findViewById(R.id.tab_bar);
        viewPager = findViewById(R.id.viewpager);
        int first = initTabs(tabs);
        for (int i = 0; i < tabs.size(); i++) {
            final int index = i;
            TextView tab = new TextView(this);
            tab.setText(tabs.get(i).title);
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(getResources().getColorStateList(R.color.tab_text));
            // Zero width with weight 1 splits the strip evenly among the tabs.
            tab.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(index);
                }
            });
            tabBar.addView(tab);
        }
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                try {
                    // Needs a no-argument constructor; a failure to instantiate is rethrown as
                    // IllegalStateException.
                    return tabs.get(position).fragmentClass.newInstance();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // The base adapter may return a fragment the FragmentManager already holds instead
                // of calling getItem, so the reference is recorded here to cover both cases; the
                // cast requires every fragmentClass to extend BaseFragment.
                Object fragment = super.instantiateItem(container, position);
                tabs.get(position).fragment = (BaseFragment) fragment;
                return fragment;
            }

            @Override
            public int getCount() {
                return tabs.size();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onTabSelected(position);
            }
        });
        // An out-of-range start falls back to the first tab: with three tabs, -1 and 3 both become
        // 0.
        if (first < 0 || first >= tabs.size()) {
            first = 0;
        }
        viewPager.setCurrentItem(first, false);
        // Called directly so currentIndex and the strip are set without relying on the pager
        // reporting a page change.
        onTabSelected(first);
    }

    public DxTitleBar getTitleBar() {
        return titleBar;
    }

    /**
     * The tab of that id, null when there is none.
     */
    public TabInfo getTab(int id) {
        for (TabInfo tab : tabs) {
            if (tab.id == id) {
                return tab;
            }
        }
        return null;
    }

    /**
     * Marks only the child at position as selected, which lets the tab_text colour state list show
     * it; the pager's page listener also runs this.
     */
    public void onTabSelected(int position) {
        currentIndex = position;
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            tabBar.getChildAt(i).setSelected(i == position);
        }
    }
}
