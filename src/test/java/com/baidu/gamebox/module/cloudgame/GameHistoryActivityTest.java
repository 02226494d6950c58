/*
 * Runs the game history and game detail screens against an AppServer started on a fresh temporary
 * copy of the test server data, after FreshProcess.start. games.json is rewritten so PKG has a
 * download URL on that server and the other game has none. The main test plays two games through
 * GameManager, waits for the history list, and clicks the first row. It builds the detail activity
 * from the intent that click started, then follows the download until the button reads install at
 * 100, the APK file exists and one notification is posted. Every wait goes through the class's own
 * waitFor, which allows 15 seconds.
 */
package com.baidu.gamebox.module.cloudgame;

import static com.baidu.yunapp.wk.Waits.copy;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.yunapp.R;
import com.baidu.yunapp.wk.FreshProcess;
import com.baidu.yunapp.wk.Waits;
import com.baidu.yunapp.wk.devserver.AppServer;
import com.daldato.common.ui.view.DxProgressBar;
import com.daldato.download.core.DownloadInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The older shell's played games: the history lists the games played here, a game opens its
 * detail, and the detail's button downloads the game's APK from the app's server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class GameHistoryActivityTest {

    private static final String PKG = "com.example.game.starvoyage";

    private AppServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        FreshProcess.start();
        Path data = Files.createTempDirectory("server-data");
        copy(new File("src/test/resources/server-data").toPath(), data);
        // The server has to be started before games.json is written, because the download URL is
        // built from server.url().
        server = AppServer.start(data.toFile()).pointApp();
        // Overwrites the copied games.json with two entries: PKG pointing at files/game.apk on
        // this server, and shanhai with an empty object.
        Files.write(data.resolve("gamebox/games.json"), ("{\"" + PKG + "\": {\"downloadUrl\": \""
                + server.url() + "files/game.apk\"}, \"com.example.game.shanhai\": {}}")
                .getBytes(StandardCharsets.UTF_8));
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void historyListsPlayedGamesAndOpensTheDetailThatDownloads() {
        GameManager games = GameManager.getInstance(app);
        games.playGame(app, "com.example.game.shanhai", "test");
        games.playGame(app, PKG, "test");
        GameHistoryActivity history = Robolectric.buildActivity(GameHistoryActivity.class).setup().get();

        ListView list = history.findViewById(R.id.game_list);
        // Both played games must load. PKG, played second, is expected in row 0 and shanhai in row
        // 1.
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("星际远航", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
        assertEquals("山海奇谈", ((TextView) list.getChildAt(1).findViewById(R.id.name)).getText().toString());

        // Drains the activities that playGame started from the application's queue, so they are
        // not left pending when the history's own start is read below.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the play pages started above
        }
        // Clicking row 0 must start GameDetailActivity with PKG in extra.pkg.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent detail = shadowOf(history).getNextStartedActivity();
        assertEquals(GameDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(PKG, detail.getStringExtra("extra.pkg"));

        GameDetailActivity page = Robolectric.buildActivity(GameDetailActivity.class, detail).setup().get();
        assertEquals("星际远航", ((TextView) page.findViewById(R.id.app_name)).getText().toString());
        DxProgressBar button = page.findViewById(R.id.action_button);
        // Before any download, the button offers the download; clicking it fetches the APK from
        // the URL written into games.json.
        assertEquals(app.getString(R.string.game_download), button.getText().toString());
        button.performClick();
        // The button text turns to install when the download finishes. contentEquals compares the
        // CharSequence without converting it first.
        waitFor(() -> app.getString(R.string.download_action_install).contentEquals(button.getText()));
        assertEquals(100, button.getProgress());
        // The finished file lands in the app's files directory as apk/PKG.apk.
        File apk = new File(app.getFilesDir(), "apk/" + PKG + ".apk");
        assertTrue(apk.isFile());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
    }

    @Test
    public void noGamePlayedShowsTheEmptyHistory() {
        GameHistoryActivity history = Robolectric.buildActivity(GameHistoryActivity.class).setup().get();

        // With no game played, the empty view appears, and its button finishes the history
        // activity.
        waitFor(() -> history.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        history.findViewById(R.id.empty_btn).performClick();
        assertTrue(history.isFinishing());
    }

    /**
     * Waits.waitFor is not statically imported here, so every wait in this class resolves to this
     * method, with a 15 second limit and the message timed out.
     */
    static void waitFor(BooleanSupplier condition) {
        Waits.waitFor(condition, Duration.ofSeconds(15), "timed out");
    }
}
