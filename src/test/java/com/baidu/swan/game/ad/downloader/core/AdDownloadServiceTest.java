/*
 * Runs ad app downloads through AdDownloadService against a local file server serving a 30000-byte
 * APK. Each test calls the service's onBind directly and drives downloads through the returned
 * binder. One test feeds a download's listener into GdtAdDownloadCallback and checks the
 * conversion reports for the download and for package-install broadcasts. The others cover
 * resuming past saved progress, resuming after a failure, and cancelling. Listener calls and
 * broadcasts are delivered through the paused main looper, so the tests poll and idle it instead
 * of blocking. Conversion reports come from the static GdtAdStatisticsManager.sent() list, counted
 * from where each test started.
 */
package com.baidu.swan.game.ad.downloader.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;

import com.baidu.swan.game.ad.downloader.GdtAdDownloadCallback;
import com.baidu.swan.game.ad.downloader.db.DefaultDownloadDBController;
import com.baidu.swan.game.ad.downloader.exception.DownloadException;
import com.baidu.swan.game.ad.downloader.interfaces.IDownloadListener;
import com.baidu.swan.game.ad.downloader.model.DownloadInfo;
import com.baidu.swan.game.ad.downloader.model.DownloadState;
import com.baidu.swan.game.ad.entity.AdElementInfo;
import com.baidu.swan.game.ad.statistics.AdReportInfo;
import com.baidu.swan.game.ad.statistics.GdtAdStatisticsManager;
import com.baidu.yunapp.wk.devserver.AppServer;
import com.baidu.yunapp.wk.devserver.FilesPart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An ad's app download as the mini-game ad SDK runs it: bound to AdDownloadService, the download's
 * states drive the ad's conversion callback, which reports the download and then the install.
 */
@RunWith(RobolectricTestRunner.class)
public class AdDownloadServiceTest {

    /**
     * Package name the ad is for; only install broadcasts naming this package count as the ad's
     * install.
     */
    private static final String AD_PACKAGE = "com.example.adgame";

    private final Context context = RuntimeEnvironment.getApplication();
    private AppServer server;
    private ServiceController<AdDownloadService> service;
    /**
     * Filled with (byte) i, so the content repeats every 256 bytes; a wrong offset or a duplicated
     * range fails the array comparison.
     */
    private final byte[] apk = new byte[30000];
    /**
     * Names of the listener calls in order; repeats are possible, since the last state can be
     * delivered more than once.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void start() throws Exception {
        Path data = Files.createTempDirectory("server-data");
        Files.copy(Path.of("src/test/resources/server-data/apps.json"), data.resolve("apps.json"));
        Files.createDirectories(data.resolve("files"));
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) i;
        }
        Files.write(data.resolve("files/adgame.apk"), apk);
        server = AppServer.start(data.toFile());
        // Only created, never bound through the system; the tests take the binder from onBind
        // themselves.
        service = Robolectric.buildService(AdDownloadService.class).create();
        // sent() keeps entries from earlier tests, so its size here marks where this test's
        // reports begin.
        logsBefore = GdtAdStatisticsManager.sent().size();
    }

    @After
    public void stop() {
        service.destroy();
        server.stop();
    }

    private int logsBefore;

    /** The conversion logs of this test. */
    private List<String> actions() {
        List<String> actions = new ArrayList<>();
        List<AdReportInfo> sent = GdtAdStatisticsManager.sent();
        // Only entries added since setup count, e.g. 5 before and 8 now gives the last 3.
        for (AdReportInfo info : sent.subList(logsBefore, sent.size())) {
            // Each report becomes "action:clickId", e.g. "1:click-7".
            actions.add(info.mConversionAction + ":" + info.mClickId);
        }
        return actions;
    }

    private void waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Gives up after 200 rounds of 25 ms, about five seconds, without failing; the assertions
        // that follow catch a timeout.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            // Runs the main-thread work posted so far, where the listener calls and state reads
            // happen.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void theDownloadRunsToInstalledOnPackageAddedForTheAdsPackage() throws Exception {
        AdDownloadService.DownloadBinder binder =
                (AdDownloadService.DownloadBinder) service.get().onBind(new Intent(context, AdDownloadService.class));
        // Ties the callback to AD_PACKAGE, which later picks out the matching install broadcast.
        GdtAdDownloadCallback callback = new GdtAdDownloadCallback(context, new AdElementInfo(AD_PACKAGE), null);
        File target = new File(context.getCacheDir(), "ad/adgame.apk");
        // The id "ad-1" is the key for the binder lookup and for the database row below.
        DownloadInfo info = new DownloadInfo("ad-1", server.url() + "files/adgame.apk", target.getPath());
        // The ad's download button: each state of the download goes to the ad's callback.
        info.setDownloadListener(new IDownloadListener() {
            public void onStart() {
                heard.add("start");
                callback.onStateChange(DownloadState.PREPARE_DOWNLOAD, 0);
            }

            public void onDownloading(long progress, long size) {
                // Percent is computed in long before the cast, e.g. 15000 of 30000 gives 50. A
                // size of 0 gives 0 instead of dividing by zero.
                callback.onStateChange(DownloadState.DOWNLOADING, size == 0 ? 0 : (int) (progress * 100 / size));
            }

            public void onPaused(long progress, long size) {
                heard.add("paused");
            }

            public void onDownloadSuccess() {
                heard.add("success");
                callback.onStateChange(DownloadState.DOWNLOADED, 100);
            }

            public void onDownloadFailed(DownloadException e) {
                heard.add("failed");
            }

            public void onRemoved() {
                heard.add("removed");
            }

            public void onWaited() {
                heard.add("waited");
            }
        });
        // Set before the download starts, so every report carries "click-7".
        callback.updateInfo("click-7");
        binder.startDownload(info);
        waitUntil(() -> heard.contains("success"));

        // The listener reads the state when the main thread gets to it, so the last state may come
        // more than once; the ad's callback takes each state once.
        assertEquals("success", heard.get(heard.size() - 1));
        assertEquals(false, heard.contains("failed"));
        assertEquals(DownloadState.DOWNLOADED.value(), binder.getDownloadById("ad-1").getStatus());
        assertArrayEquals(apk, Files.readAllBytes(target.toPath()));
        // The download's state is also stored in the database: the row for "ad-1" must hold the
        // DOWNLOADED status and the full byte count as progress.
        SQLiteDatabase db = new DefaultDownloadDBController(context).getReadableDatabase();
        try (Cursor row = db.query(DefaultDownloadDBController.TABLE, new String[]{"status", "progress"},
                "_id = ?", new String[]{"ad-1"}, null, null, null)) {
            row.moveToFirst();
            assertEquals(DownloadState.DOWNLOADED.value(), row.getInt(0));
            assertEquals(apk.length, row.getLong(1));
        }
        // Exactly two reports, although the last state may reach the listener more than once.
        assertEquals(List.of("1:click-7", "2:click-7"), actions());

        // Another app's install is not the ad's; the ad's own is reported once.
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.other.app")));
        // Delivers the broadcast; an install for another package adds no report.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, actions().size());
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + AD_PACKAGE)));
        // Sent twice, yet only one install report (action 3) follows.
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + AD_PACKAGE)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("1:click-7", "2:click-7", "3:click-7"), actions());
        // Released only after the broadcasts, so the callback is still listening for the install.
        callback.release();
    }

    @Test
    public void aResumeWithMoreOnDiskThanTheSavedProgressGivesTheWholeFileOnce() throws Exception {
        AdDownloadService.DownloadBinder binder =
                (AdDownloadService.DownloadBinder) service.get().onBind(new Intent(context, AdDownloadService.class));
        File target = new File(context.getCacheDir(), "ad/resumed.apk");
        target.getParentFile().mkdirs();
        // 20000 bytes already on disk while the saved progress says 10000. The finished file must
        // still equal the 30000-byte APK exactly, with no duplicated or extra bytes.
        Files.write(target.toPath(), Arrays.copyOf(apk, 20000));
        DownloadInfo info = new DownloadInfo("ad-3", server.url() + "files/adgame.apk", target.getPath());
        info.setProgress(10000);
        binder.startDownload(info);
        waitUntil(() -> info.getStatus() == DownloadState.DOWNLOADED.value());
        assertArrayEquals(apk, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void aFailedDownloadDownloadsTheFileWhenResumed() throws Exception {
        AdDownloadService.DownloadBinder binder =
                (AdDownloadService.DownloadBinder) service.get().onBind(new Intent(context, AdDownloadService.class));
        File target = new File(context.getCacheDir(), "ad/later.apk");
        // later.apk does not exist on the server yet, so the first attempt ends in
        // DOWNLOAD_FAILED.
        DownloadInfo info = new DownloadInfo("ad-4", server.url() + "files/later.apk", target.getPath());
        binder.startDownload(info);
        waitUntil(() -> info.getStatus() == DownloadState.DOWNLOAD_FAILED.value());
        // The file is put in the server's files part only after the failure, so only the resume
        // can fetch it.
        Files.write(server.part(FilesPart.class).file("later.apk").toPath(), apk);
        binder.resumeDownload(info);
        waitUntil(() -> info.getStatus() == DownloadState.DOWNLOADED.value());
        assertArrayEquals(apk, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void aRemovedDownloadIsGoneFromServiceAndDisk() throws Exception {
        AdDownloadService.DownloadBinder binder =
                (AdDownloadService.DownloadBinder) service.get().onBind(new Intent(context, AdDownloadService.class));
        File target = new File(context.getCacheDir(), "ad/removed.apk");
        DownloadInfo info = new DownloadInfo("ad-2", server.url() + "files/adgame.apk", target.getPath());
        binder.startDownload(info);
        // Waits for the whole file, so the cancel applies to finished bytes on disk.
        waitUntil(() -> target.length() == apk.length);
        binder.cancelDownload(info);
        // Lets the removal's main-thread work run before checking the binder, the disk and the
        // status.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(binder.getDownloadById("ad-2"));
        assertEquals(false, target.exists());
        assertEquals(DownloadState.DELETED.value(), info.getStatus());
    }
}
