/*
 * Base screen that pairs a horizontal tab bar (a RecyclerView) with a ViewPager2 of fragments,
 * both filled from lists that subclasses supply. Bar clicks and page-selection callbacks both go
 * through curPage into change. change records mSelectIndex and brings the title, statistics,
 * pager, bar and the fragments' show/dismiss state in line with it. reload looks up views, so it
 * must run after setContentView, and it runs again on state restore. Back presses go to the
 * current fragment first, then to a press-twice-to-quit check.
 */
package com.baidu.yunapp.wk.home;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.baidu.gamebox.common.utils.ToastUtils;
import com.baidu.yunapp.wk.R;
import com.baidu.yunapp.wk.base.fragment.WKFragment;
import com.baidu.yunapp.wk.module.ad.CsjConfig;
import com.baidu.yunapp.wk.module.game.HomeModuleManager;
import com.baidu.yunapp.wk.module.game.fragment.item.YLayoutManager;
import com.baidu.yunapp.wk.module.game.list.AdapterFragmentPager;
import com.baidu.yunapp.wk.module.game.list.CommonBarAdapter;
import com.baidu.yunapp.wk.module.game.model.CommonTab;
import com.baidu.yunapp.wk.repoter.MtjStatsHelper;
import com.baidu.yunapp.wk.tp.umeng.UMengManager;
import com.daldato.optimizer.base.BaseActivity;
import com.daldato.optimizer.ui.DxTitleBar;

import java.util.List;

public abstract class CommonTabActivity extends BaseActivity {

    public static final int TAB_HOME = 0;

    /**
     * Index of the selected tab. It stays -1 until the first selection, so the initial curPage
     * call in reload is never skipped as a repeat.
     */
    public int mSelectIndex = -1;

    /**
     * Elapsed-realtime timestamp of the last back press that showed the quit toast.
     */
    public long mBackClickTime;

    public CommonBarAdapter barAdapter;

    public AdapterFragmentPager pageAdapter;

    //抽象方法
    public abstract List<Class<? extends WKFragment>> fragmentData();

    public abstract List<CommonTab> tabData();

    public abstract int showPage();

    /**
     * Swiping is disabled in initPage, so this fires mainly after change calls setCurrentItem.
     * curPage then sees the same index and returns, which avoids a second pass.
     */
    public ViewPager2.OnPageChangeCallback onPageChangeListener =
            new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                    curPage(position);
                }
            };

    /**
     * Drops repeat selections of the current tab, so change, with its statistics event and
     * fragment callbacks, runs once per actual switch.
     */
    private void curPage(int position) {
        if (mSelectIndex == position) {
            return;
        }
        change(position);
    }

    private void initBar() {
        YLayoutManager manager = new YLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);

        barAdapter = new CommonBarAdapter();
        barAdapter.setData(tabData());

        RecyclerView rvBar = findViewById(R.id.rv_bar);
        rvBar.setLayoutManager(manager);
        rvBar.setAdapter(barAdapter);
        rvBar.setNestedScrollingEnabled(false);
        rvBar.setHasFixedSize(true);

        barAdapter.setListener(new CommonBarAdapter.BarSelectListener() {
            @Override
            public void barClick(int position) {
                curPage(position);
            }
        });
    }

    private void initPage() {
        pageAdapter = new AdapterFragmentPager(this);
        pageAdapter.createFragment(fragmentData());

        ViewPager2 pageView = findViewById(R.id.dx_page);
        // Keeps up to three pages on each side of the current one alive. With user input disabled,
        // pages change only through the tab bar.
        pageView.setOffscreenPageLimit(3);
        pageView.setUserInputEnabled(false);
        pageView.setAdapter(pageAdapter);
        pageView.registerOnPageChangeCallback(onPageChangeListener);
    }

    private void initTitle() {
        DxTitleBar titleBar = findViewById(R.id.dx_title);
        titleBar.setTitleGravity(Gravity.CENTER);
    }

    /**
     * A press more than 3000 ms after the last recorded one shows the toast and restarts the
     * window; a press within the window finishes the activity. Example: toast at 10000 ms; a press
     * at 12000 ms finishes, while a press at 14000 ms toasts again.
     */
    private void onUserQuit() {
        long currentTime = SystemClock.elapsedRealtime();
        if (currentTime - mBackClickTime > 3000) {
            mBackClickTime = currentTime;
            ToastUtils.toast(this, R.string.home_quit_toast, Toast.LENGTH_SHORT);
        } else {
            finish();
        }
    }

    //基类实现的方法
    private void reload() {
        // The pager is built before the bar. Then the initial page from showPage is selected and
        // both adapters are refilled from the subclass lists.
        initPage();
        initBar();
        initTitle();

        int showPage = showPage();
        curPage(showPage);
        refresh();
    }

    /**
     * mSelectIndex is set first so that the onPageSelected callback raised by setCurrentItem below
     * finds the index already current and stops in curPage.
     */
    public void change(int selectIndex) {
        mSelectIndex = selectIndex;
        //信息是否有效
        List<CommonTab> tabs = tabData();
        // When the tab list is null or has no entry at the index (for example index 3 with three
        // tabs), nothing else happens, though mSelectIndex keeps the new value.
        List<CommonTab> datas = (tabs != null && tabs.size() > mSelectIndex) ?
                tabs : null;
        if (datas != null) {
            //获取显示名称
            Object showName = tabData().get(mSelectIndex).getName();
            // A tab name may be a string resource id or a literal string; any other type leaves
            // the title unchanged.
            if (showName instanceof Integer) {
                DxTitleBar titleBar = findViewById(R.id.dx_title);
                if (titleBar != null) {
                    titleBar.setTitle((int) showName);
                }
            } else if (showName instanceof String) {
                DxTitleBar titleBar = findViewById(R.id.dx_title);
                if (titleBar != null) {
                    titleBar.setTitle((String) showName);
                }
            }

            switch (tabData().get(mSelectIndex).getAction()) {
                case 2:
                    MtjStatsHelper.reportEvent("tab_booster_click");
                    break;
                case 3:
                    MtjStatsHelper.reportEvent("tab_channel_click");
                    break;
                default:
                    break;
            }
            ViewPager2 vpMain = findViewById(R.id.dx_page);
            if (vpMain != null) {
                vpMain.setCurrentItem(mSelectIndex);
            }
            RecyclerView rvBar = findViewById(R.id.rv_bar);
            if (rvBar != null) {
                rvBar.smoothScrollToPosition(mSelectIndex);
            }

            if (barAdapter != null) {
                barAdapter.setCheck(mSelectIndex);
            }

            if (barAdapter != null) {
                // Walks every bar position and asks the page adapter for the fragment at that
                // index. Each WKFragment gets the selected tab's name as its page name; only the
                // selected one then receives onShow and all others receive onDismiss.
                for (int index = 0; index < barAdapter.getItemCount(); index++) {
                    if (pageAdapter != null) {
                        Fragment fragment = pageAdapter.createFragment(index);
                        if (fragment != null) {
                            if (fragment instanceof WKFragment) {
                                if (showName instanceof Integer) {
                                    ((WKFragment) fragment).setPageName(getResources().getString((int) showName));
                                } else if (showName instanceof String) {
                                    ((WKFragment) fragment).setPageName((String) showName);
                                }
                                if (mSelectIndex == index) {
                                    ((WKFragment) fragment).onShow();
                                } else {
                                    ((WKFragment) fragment).onDismiss();
                                }
                            }
                        }
                    }
                }
            }

        }
    }

    @Override
    public void onBackPressed() {
        // The current fragment may consume the press by returning true from its onBackPressed;
        // otherwise the quit check runs.
        Fragment fragmentCur = pageAdapter != null ? pageAdapter.createFragment(mSelectIndex) : null;
        if (fragmentCur instanceof WKFragment) {
            if (((WKFragment) fragmentCur).onBackPressed()) {
                return;
            }
        }
        onUserQuit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coomon_tab);
        // Module state is loaded from the bundle (null on a fresh start) before reload requests
        // the tab and fragment lists.
        HomeModuleManager.INSTANCE.reload(savedInstanceState);
        reload();
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        HomeModuleManager.INSTANCE.reload(savedInstanceState);
        reload();
    }

    @Override
    public void onResume() {
        super.onResume();
        CsjConfig.INSTANCE.setLastContext(this);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        UMengManager.fixUmengInAppBug(getActivity(), outState, "home");
        // Module data written here is read back by HomeModuleManager.reload in onCreate or
        // onRestoreInstanceState.
        HomeModuleManager.INSTANCE.saveData(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Resets both adapters from the current subclass lists and only then notifies them, so the bar
     * and pages redraw from the new data together.
     */
    public final void refresh() {
        if (barAdapter != null) {
            barAdapter.setData(tabData());
        }
        if (pageAdapter != null) {
            pageAdapter.createFragment(fragmentData());
        }
        if (barAdapter != null) {
            barAdapter.notifyDataSetChanged();
        }
        if (pageAdapter != null) {
            pageAdapter.notifyDataSetChanged();
        }
    }

    public static final Companion Companion = new Companion();

    public static final class Companion {
        public Companion() {
        }
    }
}
