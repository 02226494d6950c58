/*
 * Builds the two-tab main screen: a ViewPager holding BoosterMyListFragment and
 * BoosterDiscoverListFragment as child fragments, plus a horizontal RecyclerView bar with the
 * matching titles. Bar taps and pager swipes both go through selectIndex, which keeps the pager
 * page, the bar scroll and the bar check state in step. The page-change listener reports page
 * start and end for the mine and discover pages. initViews also installs an InstallTrace as
 * BoosterCore's install listener.
 */
package com.baidu.gamebooster.boosterui.api.ui;

import android.os.Bundle;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.gamebooster.boosterengine.booster.base.BoosterCore;
import com.baidu.gamebooster.boosterui.api.BoosterUI;
import com.baidu.gamebooster.boosterui.api.base.IFragment;
import com.baidu.gamebooster.boosterui.api.base.InstallTrace;
import com.baidu.gamebooster.boosterui.api.base.TrackConst;
import com.baidu.gamebooster.boosterui.ui.adapter.BoosterMainAdapter;
import com.baidu.gamebooster.boosterui.ui.adapter.BoosterMainBarAdapter;
import com.baidu.gamebooster.boosterui.ui.fragment.BoosterDiscoverListFragment;
import com.baidu.gamebooster.boosterui.ui.fragment.BoosterMyListFragment;
import com.cloudgame.boosterui.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BoosterMainFragmentImpl implements IFragment {
    private Fragment fragment;
    private View mRootView;
    RecyclerView mainTabs;

    ViewPager main_view_pager;

    private BoosterMainBarAdapter barAdapter;

    /**
     * Bar labels ("My games", "Discover") in the same order as tabs; a new tab needs an entry in
     * both.
     */
    private String[] titles = new String[]{
            "我的游戏",
            "发现"
    };
    /**
     * Currently selected tab; it starts at 0, which matches the pager's first page, so
     * selectIndex(0) at startup does nothing.
     */
    private int mSelectIndex;

    /**
     * Fragment classes for the pager adapter; initViews clears and refills the list so a recreated
     * view does not add duplicates.
     */
    private List<Class<? extends Fragment>> tabs = new ArrayList<>();

    @Override
    public void onInit(@NonNull Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(attachLayoutRes(), container, false);
        initViews();
        return mRootView;
    }

    protected View getRootView() {
        return mRootView;
    }

    protected void initViews() {
        tabs.clear();
        tabs.add(BoosterMyListFragment.class);
        tabs.add(BoosterDiscoverListFragment.class);
        mainTabs = getRootView().findViewById(R.id.main_tab_layout);
        main_view_pager = getRootView().findViewById(R.id.main_view_pager);

        // The child fragment manager ties the pager's fragments to this host fragment rather than
        // to the activity.
        BoosterMainAdapter adapter = new BoosterMainAdapter(fragment.getChildFragmentManager(), tabs);
        main_view_pager.setAdapter(adapter);

        main_view_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // State local to the listener: mInit makes the first scroll callback report the
            // MINE_PAGE start once, and mPreviousIndex skips page reports when the same page is
            // selected again.
            int mInit = -1;
            int mPreviousIndex = 0;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Reports the MINE_PAGE start on the first scroll callback only; after that mInit
                // is 1 and later scrolls skip it.
                if (mInit == -1) {
                    BoosterUI.getDataStatAgent().onPageStart(TrackConst.MINE_PAGE);
                    //埋点
                    mInit = 1;
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Example: going from page 0 to 1 calls selectIndex(1), reports the discover
                // click, starts DISCOVER_PAGE and ends MINE_PAGE; going back ends DISCOVER_PAGE
                // and starts MINE_PAGE again.
                selectIndex(position);
                if(mPreviousIndex != position) {
                    if (position == 0) {
                        BoosterUI.getDataStatAgent().onPageStart(TrackConst.MINE_PAGE);
                        BoosterUI.getDataStatAgent().onPageEnd(TrackConst.DISCOVER_PAGE);
                    } else {
                        BoosterUI.getDataStatAgent().reportEvent(TrackConst.DISCOVER_PAGE_CLICK_EVENT);
                        BoosterUI.getDataStatAgent().onPageStart(TrackConst.DISCOVER_PAGE);
                        BoosterUI.getDataStatAgent().onPageEnd(TrackConst.MINE_PAGE);
                    }
                    mPreviousIndex = position;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        initTag();
        initInstallListener();
    }

    private void initInstallListener(){
        // Registers a new InstallTrace with BoosterCore each time this view is created.
        BoosterCore.get().setInstallListener(new InstallTrace());
    }

    protected void initTag() {
        LinearLayoutManager barLayoutManager = new LinearLayoutManager(fragment.getContext());
        // A horizontal bar with a fixed size and nested scrolling turned off, so it does not join
        // scrolling by its parents.
        barLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        barAdapter = new BoosterMainBarAdapter();

        mainTabs.setLayoutManager(barLayoutManager);
        mainTabs.setAdapter(barAdapter);
        mainTabs.setNestedScrollingEnabled(false);
        mainTabs.setHasFixedSize(true);

        // Arrays.asList gives a fixed-size list backed by titles, so the bar shows labels in the
        // same order as the pager tabs.
        List<String> list = Arrays.asList(titles);
        barAdapter.setData(list);

        // A bar tap only calls selectIndex; the pager change that follows fires onPageSelected,
        // which does the page reporting.
        barAdapter.setListener(new BoosterMainBarAdapter.BarSelectListener() {
            @Override
            public void barClick(int position) {
                selectIndex(position);
            }
        });
    }

    protected @LayoutRes
    int attachLayoutRes() {
        return R.layout.layout_booster_main;
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
        BoosterUI.getDataStatAgent().onPageEnd(TrackConst.MINE_PAGE);
        BoosterUI.getDataStatAgent().onPageEnd(TrackConst.DISCOVER_PAGE);
    }

    void selectIndex(int index) {
        // Returns early when the index is already selected; this also ends the loop when
        // setCurrentItem fires onPageSelected and that calls back here. Otherwise it moves the
        // pager, scrolls the bar to the tab and marks that tab as checked.
        if (mSelectIndex == index) {
            return;
        }
        mSelectIndex = index;
        main_view_pager.setCurrentItem(mSelectIndex);
        mainTabs.smoothScrollToPosition(mSelectIndex);
        barAdapter.setCheck(mSelectIndex);
        main_view_pager.setCurrentItem(index);

    }
}
