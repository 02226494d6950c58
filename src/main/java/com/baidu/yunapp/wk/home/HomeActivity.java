/*
 * Runs the app's main screen, where a ViewPager holds three pages (games, booster, "my") kept in
 * step with a bottom navigation bar and a title bar. onCreate sets up the views, then initData
 * builds the tab list, links the bar and the pager both ways, queues delayed jobs (activity
 * report, review-mode check, update check, message card) and handles the launch intent. Selecting
 * a page updates the title bar, and once the pager settles the old page is dismissed and the new
 * one shown. Back presses go to the current page first, then need a second press to exit. Booster
 * SDK lifecycle, results and key events are passed on only on Lollipop and later.
 */
package com.baidu.yunapp.wk.home;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.ashokvarma.bottomnavigation.BadgeItem;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.baidu.gamebooster.boosterui.api.BoosterUI;
import com.baidu.gamebooster.boosterui.api.stats.StatsListener;
import com.baidu.gamebox.common.utils.LogHelper;
import com.baidu.gamebox.common.utils.ToastUtils;
import com.baidu.yunapp.wk.GameBoxConfig;
import com.baidu.yunapp.wk.R;
import com.baidu.yunapp.wk.base.AppHelper;
import com.baidu.yunapp.wk.base.fragment.WKFragment;
import com.baidu.yunapp.wk.module.HomeTab;
import com.baidu.yunapp.wk.module.booster.BoosterDetailActivity;
import com.baidu.yunapp.wk.module.booster.BoosterWebActivity;
import com.baidu.yunapp.wk.module.booster.fragment.BoosterMainFragment;
import com.baidu.yunapp.wk.module.feedback.UfoManager;
import com.baidu.yunapp.wk.module.game.fragment.HomeFragment;
import com.baidu.yunapp.wk.module.msgbox.MessageBoxManager;
import com.baidu.yunapp.wk.module.my.MyFragment;
import com.baidu.yunapp.wk.module.passport.vip.VipMemberInfo;
import com.baidu.yunapp.wk.module.passport.vip.VipMemberManager;
import com.baidu.yunapp.wk.module.router.WKRouterManager;
import com.baidu.yunapp.wk.module.search.activity.WkSearchActivity;
import com.baidu.yunapp.wk.module.update.AppUpdate;
import com.baidu.yunapp.wk.repoter.MtjStatsHelper;
import com.baidu.yunapp.wk.tp.umeng.UMengManager;
import com.baidu.yunapp.wk.utils.UiUtils;
import com.daldato.optimizer.base.BaseActivity;
import com.daldato.optimizer.init.Initializer;
import com.daldato.optimizer.ui.DXViewPager;
import com.daldato.optimizer.ui.DxTitleBar;
import com.daldato.optimizer.utils.IntentUtils;

import core.common.utils.app.AppContextProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Home Activity. <br/>
 * The application main activity, containing bottom tab bar and pages.
 * 主 Activity，包含底部 TabBar 和 Pager 内容。<br/>
 */
public class HomeActivity extends BaseActivity implements
        ViewPager.OnPageChangeListener, BottomNavigationBar.OnTabSelectedListener {

    private static final String TAG = "HomeActivity";

    // Tab id constants
    // 固定的页面主键常量
    private static final String TAB_GAME = "game";
    /**
     * These ids are matched by findTabIndex against HomeTab.getId(), so an "extra.frag" intent
     * value must equal one of them to switch pages.
     */
    private static final String TAB_BOOSTER = "booster";
    private static final String TAB_MY = "my";

    private BottomNavigationBar bottomBar;
    private HomePagerAdapter pagerAdapter;
    private DxTitleBar titleBar;
    private View headerBg;
    private View floatButton;
    private DXViewPager viewPager;
    /**
     * Set to SystemClock.elapsedRealtime() only when the quit toast is shown. Starting at zero,
     * the first back press normally just shows the toast.
     */
    private long lastBackPressTime;
    /**
     * Time of the last tab reselect that was actually passed to the page, used for the 500 ms
     * debounce.
     */
    private long lastClickTime;
    /**
     * Snapshot taken once in initData. reviewCheckTask compares it with the live value to detect a
     * change.
     */
    private boolean reviewMode;

    // if status change, exit & relaunch
    private Runnable reviewCheckTask = new Runnable() {
        @Override
        public void run() {
            // The task runs later through AppContextProvider, so the activity may already be
            // closing. Skip then, so a finishing screen is not relaunched.
            if (isFinishing()) {
                return;
            }
            LogHelper.d(TAG, "check review mode ...");
            // mode is the value captured at startup; any difference from the current value
            // triggers the relaunch below.
            boolean mode = reviewMode;
            if (mode != AppReviewHelper.isReviewMode(getActivity())) {
                LogHelper.d(TAG, "receive review mode change -> %b", mode);
                finish();
                Intent i = new Intent(getActivity(), HomeActivity.class);
                // NEW_TASK with CLEAR_TASK removes the existing task before starting, so a fresh
                // HomeActivity runs initData again and reads the new review mode.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        }
    };

    /**
     * Tab sequence
     * 定义支持的页面列表
     */
    private List<HomeTab> tabs = new ArrayList<HomeTab>();

    private int currentPosition;
    /**
     * -1 means no earlier page. onPageSelected(0) in initData copies currentPosition into it, so
     * the first idle scroll state does not send onShow to page 0.
     */
    private int previousPosition = -1;

    /**
     * Static across instances: true from onCreate until onDestroy begins.
     */
    private static volatile boolean alive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        alive = true;

        // remove the default activity background
        final Window w = getWindow();
        if (w != null) {
            w.setBackgroundDrawable(null);
        }

        setContentView(R.layout.layout_home_activity);
        // initViews must come first, since initData uses bottomBar, viewPager and titleBar.
        initViews();
        initData();

        // Runs after the views and tabs exist and registers the BoosterUI callbacks for this
        // activity.
        initBooster();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Called before super so it acts on outState before the framework saves the activity state
        // into it.
        UMengManager.fixUmengInAppBug(getActivity(), outState, "home");
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents delivered to the running instance take the same path as the launch intent at the
        // end of initData.
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        LogHelper.d(TAG, "handleIntent() intent = " + intent);

        String fragId = IntentUtils.getString(intent, "extra.frag");
        // An empty or unknown id makes selectTab return false and leaves the current page
        // unchanged.
        selectTab(fragId);

        String url = IntentUtils.getString(intent, "extra.uri");
        // Defaults to 1 when the extra is absent and is passed through to the router as the launch
        // source.
        int from = IntentUtils.getInt(intent, "extra.urifrom", 1);
        if (!TextUtils.isEmpty(url)) {
            // The URI is opened after any tab switch, so the router starts on top of the chosen
            // page.
            openUri(url, from);
        }
    }

    private boolean openUri(String uri, int from) {
        // Returns the router's result, which handleIntent does not use.
        return WKRouterManager.launch(getActivity(), uri, from);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // refresh tab badges
        updateBadges();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rebuilds the title bar buttons on each resume, which also re-queries unread messages
        // while the games page is current.
        updateTitleBarActions();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void loadMessageBox() {
        // Shows the push card for the "home" scene, posted 2 seconds after startup.
        MessageBoxManager.showPushCard(getActivity(), "home", null);
    }

    private void initViews() {
        bottomBar = (BottomNavigationBar) findViewById(R.id.bottom_navigation_bar);
        headerBg = findViewById(R.id.header_bg);

        titleBar = (DxTitleBar) findViewById(R.id.titlebar);
        viewPager = (DXViewPager) findViewById(R.id.pager);

        titleBar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        floatButton = findViewById(R.id.float_btn);
    }

    private void initData() {

        // The optimizer Initializer is started before any tab or pager setup.
        Initializer.getInstance().start();

        // if in review mode, follow the review process
        reviewMode = AppReviewHelper.isReviewMode(getActivity());

        // The pages: games, the booster and "my" (last, as the title bar's fade expects), each
        // with its item on the bottom bar.
        tabs.add(new HomeTab(this, TAB_GAME, R.string.main_bar_home, R.drawable.ic_bar_home,
                HomeFragment.class));
        tabs.add(new HomeTab(this, TAB_BOOSTER, R.string.main_bar_booster,
                R.drawable.ic_bar_booster, BoosterMainFragment.class));
        tabs.add(new HomeTab(this, TAB_MY, R.string.main_bar_my, R.drawable.ic_bar_mine,
                MyFragment.class));
        // Items are added in tab order, so bottom bar index i equals pager position i.
        // onTabSelected and onPageSelected both rely on this.
        for (HomeTab tab : tabs) {
            bottomBar.addItem(tab.getBadge());
        }

        // initialise() comes last, after the items and colours, because the bar builds its tabs
        // from them.
        bottomBar.setActiveColor(R.color.main_bar_icon_selected)
                .setInActiveColor(R.color.main_bar_icon_unselected)
                .setBarBackgroundColor(R.color.dx_common_white)
                .initialise();

        bottomBar.setTabSelectedListener(this);

        pagerAdapter = new HomePagerAdapter(this, getSupportFragmentManager(), tabs);

        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        // A limit of tabs.size() keeps all three pages alive. The tab.page references filled in by
        // instantiateItem therefore stay valid for scroll, leave-hint and back-press forwarding.
        viewPager.setOffscreenPageLimit(tabs.size());
        viewPager.setCurrentItem(0);
        // Called directly so the title bar, bottom bar and positions are set for page 0 without
        // waiting for a pager callback.
        onPageSelected(0);

        // report page load
        MtjStatsHelper.reportEvent("pl_home");

        // 主要用于记录活跃用户数据
        AppContextProvider.postDelayed(new Runnable() {
            @Override
            public void run() {
                reportUserState();
            }
        }, 10_000);

        if (reviewMode) {
            // in review mode, run checker
            AppContextProvider.removeCallbacks(reviewCheckTask);
            AppContextProvider.postDelayed(reviewCheckTask, 5_000);
        }

        GameBoxConfig.preInit(this);

        // 自动升级，延迟发起更新请求
        long delay = 5_000;
        if (UiUtils.isLowPerf()){
            delay = 10_000;
        }

        AppContextProvider.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppUpdate.checkUpdateAsync(HomeActivity.this, false);
            }
        }, delay);

        AppContextProvider.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadMessageBox();
            }
        }, 2000);

        // Handled last, once the adapter is attached, so selectTab can actually move the pager.
        handleIntent(getIntent());
    }

    /**
     * 报告主页活跃用户数据
     */
    private void reportUserState() {
        // Everything is wrapped in a Throwable catch, so a failure here only logs and never
        // reaches the delayed runnable's thread.
        try {
            Context ctx = AppContextProvider.context();
            Map<String, String> data = new HashMap<String, String>();

            String subInfo = VipMemberManager.getInstance(ctx).getYbbToken();
            // "ybblg" is "true" when a token is stored and "false" when it is null or empty.
            data.put("ybblg", String.valueOf(!TextUtils.isEmpty(subInfo)));

            VipMemberInfo vi = VipMemberManager.getInstance(ctx).getVipMemberInfo();
            // With no member info, "ivv" is reported as false.
            boolean ivv = vi != null ? vi.isVipValid() : false;
            data.put("ivv", String.valueOf(ivv));

            MtjStatsHelper.reportEvent("app_alive", "def", 1, data);
        } catch (Throwable e) {
            LogHelper.e(TAG, "reportUserState() error!", e);
        }
    }

    /**
     * Linear search that returns -1 for a null or empty id or no match. For example, "booster"
     * gives 1 and "my" gives 2.
     */
    private int findTabIndex(String tabId) {
        int pos = -1;

        if (!TextUtils.isEmpty(tabId)) {
            for (int i = 0; i < tabs.size(); i++) {
                if (TextUtils.equals(tabId, tabs.get(i).getId())) {
                    pos = i;
                    break;
                }
            }
        }

        return pos;
    }

    private boolean selectTab(String tabId) {
        int newIndex = findTabIndex(tabId);
        if (newIndex < 0 || newIndex >= tabs.size()) {
            return false;
        }
        // selected tabs
        viewPager.setCurrentItem(newIndex);
        return true;
    }

    @Override
    public void onTabSelected(int position) {
        // A bar tap moves the pager, and the pager's onPageSelected then updates the title bar and
        // positions.
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onTabUnselected(int position) {

    }

    @Override
    public void onTabReselected(int position) {
        // ignore reselects within 500ms
        long now = SystemClock.elapsedRealtime();
        // A reselect at t=1000 is handled. One at t=1300 is ignored (300 ≤ 500), and one at t=1600
        // is handled (600 > 500). The timestamp moves only on handled taps.
        if (lastClickTime == 0 || now - lastClickTime > 500) {
            getCurrentPage().onTapTab();
            lastClickTime = now;
        }
    }

    private WKFragment getCurrentPage() {
        // tab.page stays null until the pager has instantiated that page's fragment.
        HomeTab tab = tabs.get(currentPosition);
        return tab != null ? tab.page : null;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Each scroll frame notifies every page that already exists, not only the visible ones.
        for (int i = 0; i < tabs.size(); i++) {
            HomeTab tab = tabs.get(i);
            if (tab.page != null) {
                tab.page.onParentScroll();
            }
        }
        // update titlebar visibility when on my tab:
        // fade out when moving toward my, and fade in when moving away from my
        int myPos = findTabIndex(TAB_MY);
        // Only applies while dragging between the page before "my" and "my" itself. With myPos 2,
        // position 1 and positionOffset 0.25, alpha is 0.75 and the header background is made
        // visible beneath it.
        if (myPos > 0 && position == myPos - 1) {
            float alpha = 1 - positionOffset;
            if (alpha < 1) {
                headerBg.setVisibility(View.VISIBLE);
            }
            titleBar.setVisibility(View.VISIBLE);
            titleBar.setAlpha(alpha);
        }
    }

    @Override
    public void onPageSelected(int position) {
        HomeTab tab = tabs.get(position);
        // The "my" page clears the title text and icon (-1), while other pages show their own name
        // and icon.
        if (position == findTabIndex(TAB_MY)) {
            titleBar.setTitleText("");
            titleBar.setIconRes(-1);
        } else {
            titleBar.setTitleText(tab.getName());
            titleBar.setIconDrawable(ContextCompat.getDrawable(this, tab.getIcon()));
        }
        // The pair is only recorded here and is consumed later by onPageScrollStateChanged when
        // the pager becomes idle.
        previousPosition = currentPosition;
        currentPosition = position;

        // Keeps the bottom bar in step when the page changes by swipe or by intent rather than by
        // a bar tap.
        bottomBar.selectTab(position);
        updateTitleBarActions();
    }

    private void onPageScrollIn(int position) {
        LogHelper.d(TAG, "onPageScrollIn() position = %d", position);
        // Arriving at "my" hides the title bar and shows the header background, while any other
        // page hides the header background.
        if (position == findTabIndex(TAB_MY)) {
            titleBar.setVisibility(View.INVISIBLE);
            headerBg.setVisibility(View.VISIBLE);
        } else {
            headerBg.setVisibility(View.GONE);
        }
    }

    private void onPageScrollOut(int position) {
        LogHelper.d(TAG, "onPageScrollOut() position = %d", position);
        // Leaving "my" restores the title bar to full opacity, undoing any fade from
        // onPageScrolled.
        if (position == findTabIndex(TAB_MY)) {
            titleBar.setVisibility(View.VISIBLE);
            titleBar.setAlpha(1F);
            headerBg.setVisibility(View.GONE);
        }
    }

    private void updateTitleBarActions() {
        // Only the games page gets the message and search buttons. Other pages clear both with -1
        // and null.
        if (currentPosition == findTabIndex(TAB_GAME)) {
            titleBar.setPrimaryButton(R.drawable.ic_message, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MessageBoxManager.launchMessageCenter(HomeActivity.this.getActivity());
                    MtjStatsHelper.reportEvent("msgbox_center");
                    // The new-message state is consumed after the message center has been
                    // launched.
                    MessageBoxManager.consumeNewMsg(HomeActivity.this.getActivity());
                }
            });
            // The unread check is asynchronous, so the callback re-checks that the activity is
            // alive and the games page is still current before showing the badge.
            MessageBoxManager
                    .hasNewMsg(getActivity(), new MessageBoxManager.OnNewMsgCallback() {
                        @Override
                        public void complete(boolean hasUnread) {
                            if (isFinishing()) {
                                return;
                            }
                            if (currentPosition == findTabIndex(TAB_GAME)) {
                                titleBar.setBadgeVisible(hasUnread);
                            }
                        }
                    });

            titleBar.setSecondaryButton(R.drawable.ic_common_search, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(HomeActivity.this, WkSearchActivity.class);
                    HomeActivity.this.startActivity(i);
                }
            });
        } else {
            titleBar.setPrimaryButton(-1, null);
            titleBar.setSecondaryButton(-1, null);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Page visibility is dispatched only when the pager is idle. The old page gets
        // onPageScrollOut and onHide before the new page gets onPageScrollIn and onShow.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            // The range check also skips the initial -1, so no page is dismissed before one has
            // been shown.
            if (previousPosition != currentPosition && previousPosition >= 0
                    && previousPosition < tabs.size()) {
                int iOldPosition = previousPosition;
                final HomeTab oldTab = tabs.get(iOldPosition);
                onPageScrollOut(iOldPosition);
                if (oldTab != null && oldTab.page != null) {
                    oldTab.page.onDismiss();
                }
            }
            if (currentPosition != previousPosition) {
                int iNewPosition = currentPosition;
                final HomeTab newTab = tabs.get(iNewPosition);
                onPageScrollIn(iNewPosition);
                if (newTab != null && newTab.page != null) {
                    newTab.page.onShow();
                }
            }
            // Equalising the positions stops later idle states from sending onDismiss or onShow
            // again.
            previousPosition = currentPosition;
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Each page instantiated so far is told that the user is leaving.
        for (HomeTab tab : tabs) {
            if (tab.page != null) {
                tab.page.onUserLeaveHint();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // give to cur active tab first...
        WKFragment page = getCurrentPage();
        // A page returns true to consume the press. Otherwise the double-back exit applies.
        if (page != null && page.onBackPressed()) {
            LogHelper.d(TAG, "onBackPressed() consumed by " + page);
            return;
        }

        exitOnDoubleBack();
    }

    private void exitOnDoubleBack() {
        // handle double back exit
        long now = SystemClock.elapsedRealtime();
        // A press at t=10000 shows the toast and stores the time. A press at t=12000 (2000 ≤ 3000)
        // then finishes, while one at t=14000 (4000 > 3000) shows the toast again.
        if (now - lastBackPressTime > 3000) {
            lastBackPressTime = now;
            ToastUtils.toast(this, R.string.home_quit_toast, Toast.LENGTH_SHORT);
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        alive = false;

        // clear tabs
        tabs.clear();
        pagerAdapter.notifyDataSetChanged();
        pagerAdapter = null;

        // clear pager
        viewPager.setAdapter(null);
        viewPager = null;

        // super.onDestroy runs after the pager teardown, and app-quit and BoosterUI release follow
        // it.
        super.onDestroy();

        AppHelper.onAppUiQuit(this);
        releaseBooster();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // BoosterUI sees every key press first. Its result is ignored and the default handling
        // still decides the return value.
        forwardKeyEvent(this, keyCode, event);

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // BoosterUI gets each result after the default dispatch has run.
        forwardActivityResult(requestCode, resultCode, data);
    }

    //==============================================================================================
    // UI Related
    //==============================================================================================
    private void updateBadges() {
        // Failures while showing badges are only logged, so onStart continues.
        try {
            LogHelper.d(TAG, "updateBadges()");
            for (HomeTab tab : tabs) {
                BottomNavigationItem badge = tab.getBadge();
                if (badge != null) {
                    BadgeItem item = badge.getBadgeItem();
                    if (item != null) {
                        item.show();
                    }
                }
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "updateBadges() error!", e);
        }
    }

    //==============================================================================================
    // Page Adapter
    //==============================================================================================
    public class HomePagerAdapter extends FragmentPagerAdapter {
        /**
         * This is the same list object as the activity's tabs, so changes there, such as clear(),
         * show here directly.
         */
        List<HomeTab> tabItems = null;
        Context context = null;

        public HomePagerAdapter(Context context, FragmentManager fm, List<HomeTab> tabItems) {
            super(fm);
            this.tabItems = tabItems;
            this.context = context;
        }

        @Override
        public Fragment getItem(int position) {
            WKFragment page = null;
            // A null list or an out-of-range position yields a null fragment.
            if (this.tabItems != null && position < this.tabItems.size()) {
                final HomeTab item = this.tabItems.get(position);
                return item == null ? null : item.createPage(position);
            }

            return page;
        }

        @Override
        public int getCount() {
            // Returns 0 when the list is null or empty.
            if (tabItems != null && tabItems.size() > 0) {
                return tabItems.size();
            }

            return 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter may hand back a fragment already held by the FragmentManager
            // without calling getItem, for example after a restore. Caching here keeps
            // HomeTab.page set on both paths.
            Object obj = super.instantiateItem(container, position);
            tabItems.get(position).page = (WKFragment) obj;
            return obj;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager discard and recreate its pages on every
            // notifyDataSetChanged.
            return POSITION_NONE;
        }
    }

    //==============================================================================================
    // Syntax sugar methods for handle booster sdk ui callback
    //==============================================================================================
    void initBooster() {
        // The whole BoosterUI integration is active only on API 21 and above, and every forwarding
        // method below checks the same level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BoosterUI.onApplicationCreate(getApplication(), getPackageName());
            BoosterUI.onMainActivityCreate(this);
            BoosterUI
                    .setOnSwitchUI(new BoosterUI.OnSwitchUI() {
                        @Override
                        public void onSwitch(BoosterUI.UI uptype,
                                             Bundle data) {
                            // The booster list view reopens HomeActivity with the SDK's data as
                            // extras, using an empty Bundle when data is null.
                            if (uptype == BoosterUI.UI.UI_BOOSTER_LIST) {
                                if (data == null) {
                                    data = new Bundle();
                                }
                                startActivity(new Intent(getApplicationContext(),
                                        HomeActivity.class)
                                        .putExtras(data));
                            } else if (uptype == BoosterUI.UI.UI_BOOSTER_DETAIL) {
                                // The detail id is handed over through a static field on
                                // BoosterDetailActivity rather than an intent extra.
                                BoosterDetailActivity.uniqueID = data.getString("uniqueID");
                                startActivity(new Intent(getApplicationContext(),
                                        BoosterDetailActivity.class));
                            } else if (uptype == BoosterUI.UI.UI_BOOSTER_WEB) {
                                Intent intent = new Intent();
                                // The web page receives its url and title as intent extras.
                                intent.putExtra("url", data.getString("url"));
                                intent.putExtra("title", data.getString("title"));
                                intent.setClass(getApplicationContext(),
                                        BoosterWebActivity.class);
                                startActivity(intent);
                            } else if (uptype == BoosterUI.UI.UI_BOOSTER_FEEDBACK) {
                                UfoManager.startFeedBooster(HomeActivity.this);
                            }
                        }
                    });
            BoosterUI
                    .setDataStatAgent(new StatsListener() {
                        @Override
                        public void reportEvent(String event) {
                            // Booster stats events are passed through to MtjStatsHelper unchanged.
                            MtjStatsHelper.reportEvent(event);
                        }

                        @Override
                        public void reportDetail(String event, String count, int todoSamplePercent,
                                                 Map<String, String> paramsMap) {
                            // Detail events pass every argument to MtjStatsHelper unchanged.
                            MtjStatsHelper.reportEvent(event, count, todoSamplePercent, paramsMap);
                        }

                        @Override
                        public void reportStart(String event) {
                            // Timed events are started and ended with an empty second argument.
                            MtjStatsHelper.reportEventStart(event, "");
                        }

                        @Override
                        public void reportEnd(String event) {
                            MtjStatsHelper.reportEventEnd(event, "");
                        }
                    });
        }
    }

    void releaseBooster() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Pairs with onMainActivityCreate in initBooster and is called from onDestroy.
            BoosterUI.onMainActivityDestroy();
        }
    }

    void forwardActivityResult(int requestCode, int resultCode, Intent data) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BoosterUI
                    .onMainActivityResult(requestCode, resultCode, data);
        }
    }

    void forwardKeyEvent(Context context, int keyCode, KeyEvent event) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BoosterUI
                    .onKeyDown(context, keyCode, event);
        }
    }
}
