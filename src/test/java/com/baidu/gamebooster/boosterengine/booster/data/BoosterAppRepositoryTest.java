/*
 * Tests, under Robolectric, how BoosterAppRepository builds its two lists: "mine" and "discover".
 * The inputs are the installed packages, the backend's games served by a local AppServer at the
 * URL in Backend.PROP_SERVER, and the AppTable rows kept in AppDatabase. Each list is read as the
 * first value its LiveData delivers. The first test uses the shared server data. The second uses a
 * server with an empty apps.json, where the game lists and their regions are missing and the
 * discover status turns -1.
 */
package com.baidu.gamebooster.boosterengine.booster.data;

import static com.baidu.gamebooster.boosterui.api.ui.BoosterListsTest.install;
import static com.baidu.gamebooster.boosterui.api.ui.BoosterListsTest.offMain;
import static com.baidu.yunapp.wk.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.baidu.gamebooster.boosterengine.booster.base.BoosterCore;
import com.baidu.gamebooster.boosterengine.booster.data.backend.Backend;
import com.baidu.gamebooster.boosterengine.booster.data.bean.AppType;
import com.baidu.gamebooster.boosterengine.booster.data.bean.IShowItem;
import com.baidu.gamebooster.boosterengine.booster.data.bean.InstalledApp;
import com.baidu.gamebooster.boosterengine.booster.data.db.AppDatabase;
import com.baidu.gamebooster.boosterengine.booster.data.db.AppTable;
import com.baidu.yunapp.wk.FreshProcess;
import com.baidu.yunapp.wk.devserver.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * How the repository merges the installed games, the backend's games and what the database keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class BoosterAppRepositoryTest {

    private AppServer server;

    @Before
    public void startServer() throws Exception {
        server = AppServer.start(new File("src/test/resources/server-data")).pointApp();
        FreshProcess.start();
    }

    @After
    public void stopServer() {
        server.stop();
        // Clears the property so the next test does not inherit this server's URL.
        System.clearProperty(Backend.PROP_SERVER);
    }

    @Test
    public void theListsMergeInstalledRemoteAndStoredGames() {
        // The backend URL is set before the repository is built.
        System.setProperty(Backend.PROP_SERVER, server.url());
        // Installed as version 1 with its own label; the list later shows the backend's name
        // instead.
        install("com.tencent.tmgp.sgame", "王者荣耀体验服", 1);
        install("com.miHoYo.GenshinImpact", "原神", 1);
        // The user chose Japan for Genshin once.
        offMain(() -> {
            AppTable row = new AppTable();
            row.id = "com.miHoYo.GenshinImpact";
            row.appType = "InstalledApp";
            // A time one minute ahead places this row before every game seen during the test.
            row.lastOptTime = System.currentTimeMillis() + 60_000;
            row.location = "JP";
            // The insert runs inside offMain.
            AppDatabase.with(RuntimeEnvironment.getApplication()).appDao().insert(row);
            return null;
        });
        BoosterAppRepository repository = repository();
        List<IShowItem> mine = observe(repository.observeInstalledAppsAndH5AppsAndValidDownloadStatusApps());
        List<IShowItem> discover = observe(repository.observeDownloadInstalledAppsAndDownloadApps());

        // Mine: the stored pick first, then the H5 game (just seen), then the installed game with
        // no stored time; a game neither installed nor downloaded is not there.
        assertEquals(List.of("原神", "小游戏", "王者荣耀"), names(mine));
        // The stored region "JP" overrides any default.
        assertEquals("JP", ((InstalledApp) mine.get(0)).boosterLocation);
        assertEquals(AppType.H5App, mine.get(1).getAppType());
        InstalledApp sgame = (InstalledApp) mine.get(2);
        // The backend's name, its default region, and its newer version as an update.
        assertEquals("HK", sgame.boosterLocation);
        assertNotNull(sgame.downloadApp);
        // Backend version 2 against installed version 1 appears as an available update.
        assertEquals(2, sgame.downloadApp.verCode);

        // Discover: the backend's games, the installed one in place of its download; no H5 game
        // and no installed game the backend does not offer.
        assertEquals(List.of("阴阳师", "王者荣耀"), names(discover));
        // The download-only game comes first, and the installed game stands where its download
        // entry would be.
        assertEquals(AppType.DownloadApp, discover.get(0).getAppType());
        assertEquals(AppType.InstalledApp, discover.get(1).getAppType());
    }

    @Test
    public void withoutTheBackendOnlyInstalledGamesRemainAndDiscoverFails() throws Exception {
        // A server with no booster config answers 404.
        Path empty = Files.createTempDirectory("server-data");
        // An empty app list; the server still starts and answers.
        Files.writeString(empty.resolve("apps.json"), "[]");
        AppServer bare = AppServer.start(empty.toFile());
        // This test points the backend at the bare server, not at the shared one started in setup.
        System.setProperty(Backend.PROP_SERVER, bare.url());
        install("com.tencent.tmgp.sgame", "王者荣耀体验服", 1);
        BoosterAppRepository repository = repository();
        List<IShowItem> mine = observe(repository.observeInstalledAppsAndH5AppsAndValidDownloadStatusApps());
        List<IShowItem> discover = observe(repository.observeDownloadInstalledAppsAndDownloadApps());
        AtomicReference<Integer> status = new AtomicReference<>();
        repository.getDiscoverStatusLiveData().observeForever(status::set);
        // Both lists were read first; the status is awaited separately until it becomes -1.
        waitFor(() -> Integer.valueOf(-1).equals(status.get()));

        assertEquals(List.of("王者荣耀体验服"), names(mine));
        InstalledApp sgame = (InstalledApp) mine.get(0);
        // Without backend data, the installed game keeps its own label, gets region "AUTO" and has
        // no update.
        assertEquals("AUTO", sgame.boosterLocation);
        assertNull(sgame.downloadApp);
        // Discover holds nothing at all when the backend fails.
        assertTrue(discover.isEmpty());
        bare.stop();
    }

    private static BoosterAppRepository repository() {
        // Runs the core's application setup each time with a host package name, then returns the
        // repository that the core holds.
        BoosterCore.get().onApplicationCreate(RuntimeEnvironment.getApplication(), "com.baidu.yunapp");
        return BoosterCore.get().getBoosterAppRepository();
    }

    /**
     * The list's first value.
     */
    private static List<IShowItem> observe(androidx.lifecycle.LiveData<List<IShowItem>> list) {
        // The observer stays registered, and waitFor polls until some value has arrived.
        AtomicReference<List<IShowItem>> value = new AtomicReference<>();
        list.observeForever(value::set);
        waitFor(() -> value.get() != null);
        return value.get();
    }

    private static List<String> names(List<IShowItem> items) {
        List<String> names = new ArrayList<>();
        for (IShowItem item : items) {
            names.add(item.getName());
        }
        return names;
    }
}
