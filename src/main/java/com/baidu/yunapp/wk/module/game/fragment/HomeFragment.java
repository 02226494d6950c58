/*
 * Builds the home tab's view: a ViewPager2 of pages with a horizontal strip of titles above it,
 * filled in the same order so strip entry i names page i. Tapping an entry moves the pager there,
 * and every page change, by tap or swipe, checks the matching entry. The lists are read from
 * HomeModuleManager once per view; if it has not built or reloaded its tabs yet, only the home
 * page shows.
 */
package com.baidu.yunapp.wk.module.game.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.baidu.yunapp.wk.R;
import com.baidu.yunapp.wk.base.fragment.WKFragment;
import com.baidu.yunapp.wk.module.game.HomeModuleManager;
import com.baidu.yunapp.wk.module.game.fragment.item.YLayoutManager;
import com.baidu.yunapp.wk.module.game.list.AdapterFragmentPager;
import com.baidu.yunapp.wk.module.game.list.CommonBarAdapter;
import com.baidu.yunapp.wk.module.game.model.CommonTab;
import com.baidu.yunapp.wk.module.game.model.TabSwitch;

import java.util.ArrayList;
import java.util.List;

/**
 * The home tab: the home modules first, then the home sub-pages that HomeModuleManager built
 * (DataPack's home action tabs), chosen from a strip at the top.
 */
public class HomeFragment extends WKFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        List<Class<? extends WKFragment>> pages = new ArrayList<>();
        // Page 0 is ModulePageFragment itself, which shows the home modules; the action pages
        // follow at 1, 2 and on.
        pages.add(ModulePageFragment.class);
        pages.addAll(HomeModuleManager.INSTANCE.getHomeActionFragment());
        List<CommonTab> tabs = new ArrayList<>();
        // Entry 0 pairs with page 0. A titles list longer or shorter than the pages would misalign
        // every later entry, so this relies on getHomeActionTab staying lined up with
        // getHomeActionFragment.
        tabs.add(new CommonTab(0, 0, R.string.main_bar_home, 1));
        for (TabSwitch.HomeTab tab : HomeModuleManager.INSTANCE.getHomeActionTab()) {
            tabs.add(new CommonTab(0, 0, tab.getTab(), tab.getAction()));
        }

        ViewPager2 pager = view.findViewById(R.id.home_page);
        AdapterFragmentPager pageAdapter = new AdapterFragmentPager(this);
        pageAdapter.createFragment(pages);
        pager.setAdapter(pageAdapter);

        CommonBarAdapter stripAdapter = new CommonBarAdapter();
        stripAdapter.setData(tabs);
        stripAdapter.setListener(pager::setCurrentItem);
        RecyclerView strip = view.findViewById(R.id.home_strip);
        strip.setLayoutManager(new YLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        strip.setAdapter(stripAdapter);
        // Keeps the strip's check on the shown page when the user swipes instead of tapping.
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                stripAdapter.setCheck(position);
            }
        });
        return view;
    }
}
