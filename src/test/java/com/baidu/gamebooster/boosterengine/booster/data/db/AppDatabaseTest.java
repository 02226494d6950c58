/*
 * Exercises the booster's Room database under Robolectric. A fresh database is opened for the test
 * application before each test and closed after it. Every DAO call runs on a worker thread through
 * offMain. The tests cover a row's insert, lookup, update and delete, exact matching of ids, and
 * the two AppDatabase upserts, which write the last-use time and the region without wiping each
 * other's column.
 */
package com.baidu.gamebooster.boosterengine.booster.data.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.baidu.gamebooster.boosterengine.booster.data.bean.BoosterLocationConfig;
import com.baidu.gamebooster.boosterengine.booster.data.bean.DownloadApp;
import com.baidu.gamebooster.boosterengine.booster.data.bean.InstalledApp;
import com.baidu.yunapp.wk.FreshProcess;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The booster's `app` table through the generated Room code.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {

    /**
     * Opened before each test and closed after it, so no connection outlives a test.
     */
    private AppDatabase db;

    @Before
    public void open() throws Exception {
        FreshProcess.start();
        db = AppDatabase.with(RuntimeEnvironment.getApplication());
    }

    @After
    public void close() {
        db.close();
    }

    @Test
    public void rowsAreInsertedFoundUpdatedAndDeleted() throws Exception {
        // Room's DAO calls would fail on the test's main thread, so the whole body runs through
        // offMain.
        offMain(() -> {
        AppTable row = new AppTable();
        row.id = "com.example.game";
        row.lastOptTime = 7;
        row.appType = "InstalledApp";
        row.location = "HK";
        db.appDao().insert(row);
        AppTable found = db.appDao().findAppById("com.example.game");
        assertEquals(7, found.lastOptTime);
        assertEquals("HK", found.location);

        // Changes the object the lookup returned, then reads a fresh copy to see that the change
        // was stored.
        found.location = "JP";
        db.appDao().update(found);
        assertEquals("JP", db.appDao().findAppById("com.example.game").location);

        db.appDao().delete(found);
        assertNull(db.appDao().findAppById("com.example.game"));
        });
    }

    @Test
    public void anIdFindsOnlyItsOwnRow() throws Exception {
        offMain(() -> {
        AppTable row = new AppTable();
        row.id = "com.example.game";
        row.appType = "InstalledApp";
        db.appDao().insert(row);
        // An underscore is no wildcard: another game's row is not found.
        assertNull(db.appDao().findAppById("com.example_game"));
        });
    }

    @Test
    public void theUpsertsKeepWhatTheyDoNotSet() throws Exception {
        offMain(() -> {
        InstalledApp game = new InstalledApp();
        game.packageName = "com.example.game";
        game.lastOptTime = 100;
        BoosterLocationConfig.BoosterLocation japan = new BoosterLocationConfig.BoosterLocation();
        japan.key = "JP";
        game.setBoosterLocation(japan);
        // The region is written first and creates the row. The last-use time written next must
        // leave location at JP. The row's type comes out as InstalledApp.
        db.updateAppBoosterLocation(game);
        game.lastOptTime = 200;
        db.updateAppLastOptTime(game);
        AppTable row = db.appDao().findAppById("com.example.game");
        assertEquals(200, row.lastOptTime);
        assertEquals("JP", row.location);
        assertEquals("InstalledApp", row.appType);

        // A download has no region: its new row gets an empty one.
        DownloadApp download = new DownloadApp();
        // A DownloadApp is keyed by its configID rather than a package name, so its row is found
        // under 1002.
        download.configID = "1002";
        download.lastOptTime = 5;
        db.updateAppLastOptTime(download);
        assertEquals("", db.appDao().findAppById("1002").location);
        assertEquals("DownloadApp", db.appDao().findAppById("1002").appType);
        });
    }

    /**
     * Room refuses the main thread.
     */
    private static void offMain(Runnable body) throws Exception {
        // A new single-thread executor per call, so the body runs off the main thread and the
        // caller blocks until it ends.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            executor.submit(body).get();
        } catch (ExecutionException e) {
            // A Runnable can only throw unchecked throwables. An Error, such as a failed
            // assertion, cannot be cast to Exception, so it is wrapped in a new AssertionError.
            // Any other cause is rethrown as it is.
            throw (Exception) (e.getCause() instanceof Error ? new AssertionError(e.getCause()) : e.getCause());
        } finally {
            // Releases the executor's thread whether the body passed or failed.
            executor.shutdown();
        }
    }
}
