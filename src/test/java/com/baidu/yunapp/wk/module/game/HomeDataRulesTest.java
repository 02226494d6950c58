/*
 * Checks home rules against a minimal server that holds only apps.json and an empty tabs folder,
 * so each test supplies its own config.json through useConfig. Once the config is held, tests call
 * HomeModuleManager.initHomeTab or VersionSetting, or drive YCache and WKGameManager directly, and
 * then read back the lists, the prefs or the logs that these produce.
 */
package com.baidu.yunapp.wk.module.game;

import static com.baidu.yunapp.wk.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.baidu.yunapp.wk.FreshProcess;
import com.baidu.yunapp.wk.base.WKAppConfigMgr;
import com.baidu.yunapp.wk.devserver.AppServer;
import com.baidu.yunapp.wk.module.game.fragment.HomeDiscussFragment;
import com.baidu.yunapp.wk.module.game.fragment.HomeFragment;
import com.baidu.yunapp.wk.module.game.fragment.HomeLiveFragment;
import com.baidu.yunapp.wk.module.game.fragment.HomePlayFragment;
import com.baidu.yunapp.wk.module.game.model.CommonTab;
import com.baidu.yunapp.wk.module.game.model.TabSwitch;
import com.baidu.yunapp.wk.module.game.model.YCache;
import com.baidu.yunapp.wk.ui.view.LayoutConfig;
import com.baidu.yunapp.wk.module.my.MyFragment;
import com.baidu.yunapp.wk.net.NetConfig;

import core.common.base.prefs.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * The rules the home's jobs rest on: how DataPack builds the tabs from the cloud config, the daily
 * ad window in YCache, and WKGameManager's catalogue and play history.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeDataRulesTest {

    /**
     * The Robolectric application, used as the context for prefs, caches and config.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private Path data;
    private AppServer server;

    @Before
    public void startServer() throws Exception {
        data = Files.createTempDirectory("server-data");
        // Only the catalogue is served, and the tabs folder starts empty.
        Files.createDirectories(data.resolve("tabs"));
        Files.copy(Path.of("src/test/resources/server-data/apps.json"), data.resolve("apps.json"));
        server = AppServer.start(data.toFile()).pointApp();
        FreshProcess.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Serves config and waits until NetConfig holds it, as after a refresh at start. */
    private void useConfig(String config) throws Exception {
        Files.writeString(data.resolve("config.json"), config);
        NetConfig.fetch(context);
        // The wait ends only when the key app_review_switch is present, so every config passed in
        // must contain it or the wait times out.
        waitFor(() -> NetConfig.fetch(context).has("app_review_switch"));
    }

    @Test
    public void cloudTabsSkipDisabledEntriesAndTheSpeedUpTab() throws Exception {
        // The enabled 加速 tab (action 2) and the disabled entries are both expected to be dropped:
        // homeTab leaves 首页 and 我的, and homeAction leaves actions 10 and 15.
        useConfig("{\"app_review_switch\": false, \"wk_home_tab\": {"
                + "\"homeTab\": [{\"action\": 1, \"enable\": true, \"tab\": \"首页\"},"
                + " {\"action\": 2, \"enable\": true, \"tab\": \"加速\"},"
                + " {\"action\": 3, \"enable\": false, \"tab\": \"频道\"},"
                + " {\"action\": 4, \"enable\": true, \"tab\": \"我的\"}],"
                + "\"homeAction\": [{\"action\": 10, \"enable\": true, \"tab\": \"直播\"},"
                + " {\"action\": 13, \"enable\": false, \"tab\": \"影视\"},"
                + " {\"action\": 15, \"enable\": true, \"tab\": \"讨论\"}]}}");
        // Builds the tabs from the config that is held now, so it must run after useConfig.
        HomeModuleManager.INSTANCE.initHomeTab();

        assertEquals(List.of(HomeFragment.class, MyFragment.class), HomeModuleManager.INSTANCE.getHomeFragment());
        List<Object> names = new ArrayList<>();
        for (CommonTab tab : HomeModuleManager.INSTANCE.getHomeTabData()) {
            names.add(tab.getName());
        }
        // The tab names keep the config's order.
        assertEquals(List.of("首页", "我的"), names);
        assertEquals(List.of(HomeLiveFragment.class, HomeDiscussFragment.class),
                HomeModuleManager.INSTANCE.getHomeActionFragment());
    }

    @Test
    public void reviewModeDropsThePlayPageFromBothLists() throws Exception {
        // Review mode with no list of versions.
        useConfig("{\"app_review_switch\": true}");
        HomeModuleManager.INSTANCE.initHomeTab();
        assertFalse(HomeModuleManager.INSTANCE.getHomeActionFragment().contains(HomePlayFragment.class));
        assertEquals(HomeModuleManager.INSTANCE.getHomeActionFragment().size(),
                HomeModuleManager.INSTANCE.getHomeActionTab().size());
        for (TabSwitch.HomeTab tab : HomeModuleManager.INSTANCE.getHomeActionTab()) {
            // Action 11 is the play page's tab.
            assertTrue(tab.getAction() != 11);
        }
    }

    @Test
    public void reviewModeForOtherVersionsOnlyKeepsThePlayPage() throws Exception {
        // The list, which holds a blank entry and stray spaces, is taken as not naming this build,
        // so review mode must leave the play page in place.
        useConfig("{\"app_review_switch\": true, \"app_review_switch_versions\": \"1.0.0, ,1.1.0\"}");
        HomeModuleManager.INSTANCE.initHomeTab();
        assertEquals(HomePlayFragment.class, HomeModuleManager.INSTANCE.getHomeActionFragment().get(1));
        // The play page is second in both lists, with action 11.
        assertEquals(11, HomeModuleManager.INSTANCE.getHomeActionTab().get(1).getAction());
    }

    @Test
    public void theTwentiethAdRestartsTheDailyWindow() {
        PreferenceHelper prefs = PreferenceHelper.getInstance();
        long start = System.currentTimeMillis();
        // The window opened 23 hours ago, with no ad shown since.
        prefs.putLong(context, YCache.CACHE_CSJ_AD, "banner" + YCache.AD_TIME, start - 23 * 60 * 60 * 1000L);
        for (int i = 0; i < 20; i++) {
            // Twenty ads are added within the window that opened 23 hours earlier.
            YCache.INSTANCE.addAdCount("banner");
        }
        assertEquals(20, YCache.INSTANCE.getAdCount("banner"));
        // After the twentieth ad, the stored window start must be at least start, that is moved
        // from start minus 23 hours to the present.
        assertTrue("the window restarts at the twentieth ad",
                prefs.getLong(context, YCache.CACHE_CSJ_AD, "banner" + YCache.AD_TIME, 0L) >= start);
    }

    @Test
    public void aCacheClearOfTheConfigAlsoDropsTheTabsModulesAndHistory() throws Exception {
        String home = LayoutConfig.ModuleTab.MODULE_TAB_HOME.name();
        YCache.INSTANCE.setModuleCache(context, home, "{}");
        // Seeds the module cache and the history of the home tab, so the clear has something to
        // drop.
        YCache.INSTANCE.setHistory(context, home, "[]");
        useConfig("{\"app_review_switch\": false, \"clear_cache\": {\"version\": {\"5.2.2\": {\"needClear\": true}}}}");
        // Reads the config that is held now and applies its clear_cache entry.
        VersionSetting.INSTANCE.versionSettingInit();
        assertNull(YCache.INSTANCE.getModuleCache(context, home));
        assertNull(YCache.INSTANCE.getHistory(context, home));
    }

    @Test
    public void catalogueComesFromTheServerAndPlaysAreLoggedForItsGamesOnly() {
        WKGameManager games = WKGameManager.getInstance(context);
        games.loadDataY();
        // Seven is the number of games in the served apps.json.
        waitFor(() -> games.getAllGames().size() == 7);
        String pkg = "com.example.game.starvoyage";

        games.notifyGameLaunch(pkg);
        // A launch and then a stop after 90 500 ms give a count of 2 and a play time of 90, the
        // milliseconds cut down to whole seconds.
        games.notifyCloudGameStop(pkg, true, 90_500L);
        assertEquals(2, games.getGameLog(pkg).count);
        assertEquals(90, games.getGameLog(pkg).playTime);
        // The log is also persisted through WKAppConfigMgr under the package name.
        assertTrue(WKAppConfigMgr.getGameLog(context).contains(pkg));

        games.notifyGameLaunch("com.example.unknown");
        // A package that is not in the catalogue gets no log.
        assertNull(games.getGameLog("com.example.unknown"));
    }
}
