/*
 * Exercises the home screens under Robolectric against a local AppServer that serves a per-test
 * copy of the server data, so a test can rewrite JSON files before the app reads them. Each test
 * starts from startServer: it copies the data, points the app at the server, starts a fresh
 * process and waits until the catalogue resolves game 101. stopServer ends that process and the
 * server. Tests then build activities, wait with waitFor or idle, and read the screen through
 * texts and moduleTitled, which walk every TextView under the window's decor view.
 */
package com.baidu.yunapp.wk.module.game;

import static com.baidu.yunapp.wk.Waits.copy;
import static com.baidu.yunapp.wk.Waits.idle;
import static com.baidu.yunapp.wk.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.yunapp.wk.FreshProcess;
import com.baidu.yunapp.wk.R;
import com.baidu.yunapp.wk.base.WKServerUrl;
import com.baidu.yunapp.wk.devserver.AppServer;
import com.baidu.yunapp.wk.home.HomeTabActivity;
import com.baidu.yunapp.wk.module.game.fragment.ModulePageFragment;
import com.baidu.yunapp.wk.module.game.model.YCache;
import com.baidu.yunapp.wk.net.NetConfig;
import com.baidu.yunapp.wk.ui.view.LayoutConfig;
import com.baidu.yunapp.wk.ui.view.WKLoadingView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * The home pages' content from the app's server (replaced on this machine by AppServer over a
 * copy of the test data set), as the app joins it: module pages, show-all, detail, download.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeContentTest {

    /**
     * Temporary copy of the server data. Tests edit files here before opening an activity, and the
     * edits show in what that activity loads, as the tab-file tests rely on.
     */
    private Path data;
    private AppServer server;

    @Before
    public void startServer() throws Exception {
        data = Files.createTempDirectory("server-data");
        // Copying first means edits made by a test never touch the checked-in resources.
        copy(new File("src/test/resources/server-data").toPath(), data);
        server = AppServer.start(data.toFile()).pointApp();
        FreshProcess.start();
        // As at the splash, the catalogue is loaded before the home opens.
        DataPack.INSTANCE.forHeadData();
        // Polls until game 101 resolves, so every test can assume the catalogue is loaded. A
        // failed load times out here rather than inside a test.
        waitFor(() -> HomeDataManager.INSTANCE.getGameInfoFromId(101) != null);
    }

    @After
    public void stopServer() {
        // Pairs with FreshProcess.start in startServer.
        FreshProcess.end();
        server.stop();
    }

    @Test
    public void homeTabShowsTheServersModulesForIt() {
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        // Waits for the title of the last module, then checks that all three titles are present
        // together.
        waitFor(() -> texts(home).contains("小程序"));
        assertTrue(texts(home).containsAll(List.of("热门推荐", "新游上架", "小程序")));
    }

    @Test
    public void homeTabShowsTheCachedModulesWhenTheServerIsDown() throws Exception {
        HomeTabActivity first = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        // The first opening loads the modules from the live server.
        waitFor(() -> texts(first).contains("热门推荐"));

        server.stop();
        // Stops the server and points the app at an unreachable local address, so any request the
        // later home makes fails.
        WKServerUrl.setServer("http://127.0.0.1:1/");
        // A fresh process, so the later home can only show what the first run left in its cache.
        FreshProcess.start();
        HomeTabActivity later = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        // A fixed wait instead of polling, because the titles are expected to be present already
        // and must not come from a retry.
        idle(Duration.ofMillis(500));
        assertTrue(texts(later).containsAll(List.of("热门推荐", "新游上架")));
    }

    @Test
    public void onAFirstStartTheTilesAreBoundOnceTheGamesArrive() throws Exception {
        // A first start: no game list cached or loaded before the home opens.
        YCache.INSTANCE.clear();
        // Starts the process again after the clear, so the home opens with no catalogue, unlike
        // the state startServer prepares.
        FreshProcess.start();
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        waitFor(() -> texts(home).contains("热门推荐"));
        // Finds the tile again on every call, so the wait sees the tile after rebinding rather
        // than a view captured before the games arrived.
        Supplier<View> tile = () -> ((ViewGroup) moduleTitled(home, "热门推荐").findViewById(com.baidu.yunapp.R.id.mItems)).getChildAt(0);
        // The first tile of 热门推荐 is game 101, named 星际远航, as the detail test also shows.
        waitFor(() -> "星际远航".contentEquals(((TextView) tile.get().findViewById(com.baidu.yunapp.R.id.mName)).getText()));
        // A click listener on the play button shows that the tile was bound to its game.
        assertTrue(tile.get().findViewById(com.baidu.yunapp.R.id.mPlayBtn).hasOnClickListeners());
    }

    @Test
    public void namelessItemsShowNoNameAndStillPlay() throws Exception {
        Path tabs = data.resolve("tabs/1.json");
        // Turns the name 消消乐 into JSON null, and puts a type-3 item with a null name and a jump
        // link in front of the list that starts with 101.
        Files.writeString(tabs, Files.readString(tabs).replace("\"消消乐\"", "null")
                .replace("[101,", "[{\"type\": 3, \"name\": null, \"jumpUrl\": \"http://h5.example/\"}, 101,"));
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        // The appearance of 每日签到 is taken as the sign that the edited tab has been bound.
        waitFor(() -> texts(home).contains("每日签到"));
        View tile = ((ViewGroup) moduleTitled(home, "热门推荐").findViewById(com.baidu.yunapp.R.id.mItems)).getChildAt(0);
        // The first tile still gets its play listener despite the edits to the tab.
        assertTrue(tile.findViewById(com.baidu.yunapp.R.id.mPlayBtn).hasOnClickListeners());
        View entry = ((ViewGroup) moduleTitled(home, "小程序").findViewById(com.baidu.yunapp.R.id.mItems)).getChildAt(1);
        // A null name must show as an empty string, not as the text null.
        assertEquals("", ((TextView) entry.findViewById(com.baidu.yunapp.R.id.mItemName)).getText().toString());
    }

    @Test
    public void anItemOfAnotherFormEndsTheModuleRequestWithoutAnUncaughtError() throws Exception {
        Path tabs = data.resolve("tabs/1.json");
        // Puts an item in front whose name is an array, a form the module items don't take.
        Files.writeString(tabs, Files.readString(tabs).replace("[101,", "[{\"name\": [\"消消乐\"]}, 101,"));
        List<Throwable> uncaught = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Collects errors from any thread. The previous handler is restored in finally, so a
        // failure can't leak into later tests.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> uncaught.add(error));
        try {
            Robolectric.buildActivity(HomeTabActivity.class).setup();
            // Gives background work a second to fail before the check.
            idle(Duration.ofSeconds(1));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // An empty List.of() equals an empty ArrayList, and on failure the message lists the
        // errors that were caught.
        assertEquals(List.of(), uncaught);
    }

    @Test
    public void showAllListsTheModulesGames() {
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        waitFor(() -> texts(home).contains("热门推荐"));
        View showAll = moduleTitled(home, "热门推荐").findViewById(com.baidu.yunapp.R.id.mRight);
        // The show-all control is expected to be visible only when the module holds more games
        // than it shows.
        assertEquals("more games than the module shows", View.VISIBLE, showAll.getVisibility());
        showAll.performClick();

        // The intent started by the click. The list activity is built from it, so it reads the
        // same extras.
        Intent list = shadowOf(home).getNextStartedActivity();
        assertEquals(GameListActivity.class.getName(), list.getComponent().getClassName());
        GameListActivity games = Robolectric.buildActivity(GameListActivity.class, list).setup().get();
        RecyclerView rows = games.findViewById(com.baidu.yunapp.R.id.mCommonList);
        // Seven rows is the whole catalogue, the same count the catalogue test waits for.
        assertEquals(7, rows.getAdapter().getItemCount());
    }

    @Test
    public void anItemOpensItsDetailWithTheServersFields() {
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        waitFor(() -> texts(home).contains("热门推荐"));
        ViewGroup tiles = moduleTitled(home, "热门推荐").findViewById(com.baidu.yunapp.R.id.mItems);
        tiles.getChildAt(0).performClick();

        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(GameDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The default of 0 makes a missing extra fail rather than match.
        assertEquals(101, detail.getIntExtra(GameDetailActivity.GAME_ID, 0));
        GameDetailActivity page = Robolectric.buildActivity(GameDetailActivity.class, detail).setup().get();
        TextView name = page.findViewById(R.id.tv_game_name);
        waitFor(() -> "星际远航".contentEquals(name.getText()));
        // Each tag is followed by a space, which leaves a trailing space: "策略 太空 ".
        assertEquals("策略 太空 ", ((TextView) page.findViewById(R.id.tv_game_label)).getText().toString());
    }

    @Test
    public void aUriGivenToTheHomeIsRoutedToItsPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeTabActivity.class)
                .putExtra(HomeTabActivity.EXTRA_TARGET_URI, "bdwk://open?action=game_detail&game_id=102");
        // setup runs the main looper, so the routed launch is expected within it, with no further
        // wait.
        Robolectric.buildActivity(HomeTabActivity.class, intent).setup();
        // Read from the application, because the launch is expected to come from there and not
        // from the activity.
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GameDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(102, detail.getIntExtra(GameDetailActivity.GAME_ID, 0));
    }

    @Test
    public void theDetailsDownloadQueuesTheApk() throws Exception {
        String apk = server.url() + "apk/101.apk";
        Path apps = data.resolve("apps.json");
        // Gives game 101 a download link to the server's apk path and turns downloads on for it.
        Files.writeString(apps, Files.readString(apps).replace("\"id\": 101,",
                "\"id\": 101, \"downloadUrl\": \"" + apk + "\", \"enableDownload\": true,"));
        Path config = data.resolve("config.json");
        Files.writeString(config, Files.readString(config)
                .replace("\"game_download_switch\": false", "\"game_download_switch\": true"));
        Context context = RuntimeEnvironment.getApplication();
        NetConfig.fetch(context);
        // Polls fetch until the config it returns has the switch on, so the detail page is built
        // only after the new config is held.
        waitFor(() -> NetConfig.fetch(context).optBoolean("game_download_switch"));

        Intent intent = new Intent(context, GameDetailActivity.class).putExtra(GameDetailActivity.GAME_ID, 101);
        GameDetailActivity page = Robolectric.buildActivity(GameDetailActivity.class, intent).setup().get();
        TextView download = page.findViewById(R.id.tv_download);
        // The download button is expected to turn visible only once both the game and the config
        // allow downloads.
        waitFor(() -> download.getVisibility() == View.VISIBLE);
        download.performClick();

        DownloadManager downloads = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        // Exactly one request is queued, and it is for the apk link written into the game.
        assertEquals(apk, shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
        assertEquals(page.getString(R.string.game_detail_downloading), download.getText().toString());
    }

    @Test
    public void withoutNetworkThePageShowsTheNetworkError() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means the device reports no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        // A fresh process, so the home starts with the network already gone.
        FreshProcess.start();
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        idle(Duration.ofMillis(300));
        ModulePageFragment page = (ModulePageFragment) home.getSupportFragmentManager()
                .getFragments().get(0).getChildFragmentManager().getFragments().get(0);
        assertEquals(WKLoadingView.STATE_NETWORK_ERROR, page.mLoadingView.getState());
        assertEquals(home.getString(R.string.network_error), page.mLoadingView.mError.getText().toString());
    }

    /**
     * Finds the first TextView showing title, in depth-first order, and climbs its parents to the
     * first one whose subtree holds mItems, which is the module's container. The assert names the
     * missing title when none is found.
     */
    private static View moduleTitled(Activity activity, String title) {
        List<View> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), title, found);
        assertNotNull(title, found.isEmpty() ? null : found.get(0));
        View view = found.get(0);
        while (view.findViewById(com.baidu.yunapp.R.id.mItems) == null) {
            view = (View) view.getParent();
        }
        return view;
    }

    /**
     * Matches with contentEquals, so a styled text still matches on its characters. A matching
     * TextView ends that branch.
     */
    private static void collect(View view, String text, List<View> found) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            found.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
    }

    /**
     * Collects the text of every TextView in depth-first order, hidden ones included, so a
     * containment check does not prove that a text is visible.
     */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        addTexts(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void addTexts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                addTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
