/*
 * Drives the older shell's APK downloads against the server replacement, whose file part serves
 * game.apk and can be throttled. Each test starts a fresh process and a server over the unmodified
 * test data, which these tests only read. The tests start downloads through DownloadHelper's
 * manager and watch the download manager screen. row() and installedRow() return null until a list
 * row exists, so they work as polling conditions for waitFor. The install tests use the shadow
 * package manager, the recorded activity starts and the recorded broadcasts to check what follows
 * a finished APK. waitFor here polls for up to 15 seconds.
 */
package com.baidu.gamebox.module.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.yunapp.R;
import com.baidu.yunapp.wk.FreshProcess;
import com.baidu.yunapp.wk.Waits;
import com.baidu.yunapp.wk.devserver.AppServer;
import com.baidu.yunapp.wk.devserver.FilesPart;
import com.daldato.download.core.DownloadInfo;
import com.daldato.download.core.DownloadManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * APK downloads of the older shell against the app's server replacement, as the download manager
 * screen shows them, and the install that follows.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadMgrActivityTest {

    /**
     * Package under which every download and install in these tests is registered.
     */
    private static final String PKG = "com.example.game";

    private AppServer server;
    private FilesPart files;
    private Application app;

    @Before
    public void setUp() throws Exception {
        FreshProcess.start();
        server = AppServer.start(new File("src/test/resources/server-data")).pointApp();
        files = server.part(FilesPart.class);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void downloadShowsItsProgressPausesAndResumesToDone() throws Exception {
        // Throttles the served file so the download is still running when the screen shows it and
        // the pause click lands mid-transfer.
        files.slow(2048, 200);
        DownloadManager manager = DownloadHelper.getDownloadManager(app);
        // Arguments are the URL on the server replacement, package, display name, null and version
        // "1.0".
        DownloadInfo info = manager.start(server.url() + "files/game.apk", PKG, "Game", null, "1.0");
        ActivityController<DownloadMgrActivity> controller = Robolectric.buildActivity(DownloadMgrActivity.class).setup();
        DownloadMgrActivity activity = controller.get();

        String pause = app.getString(R.string.download_action_pause);
        // Waits for a row with progress above 0 whose action button reads pause, meaning the
        // download is running. Checking only for the row could click before the download has
        // started.
        waitFor(() -> row(activity) != null && progress(row(activity)) > 0
                && pause.contentEquals(((Button) row(activity).findViewById(R.id.action)).getText()));
        View row = row(activity);
        assertEquals("Game", ((TextView) row.findViewById(R.id.name)).getText().toString());
        Button action = row.findViewById(R.id.action);

        // The same action button pauses here and resumes further down.
        action.performClick();
        waitFor(() -> info.state == DownloadInfo.STATE_PAUSED);
        waitFor(() -> app.getString(R.string.download_state_paused).contentEquals(
                ((TextView) row(activity).findViewById(R.id.status)).getText()));
        // The partial data sits in filePath plus ".tmp", and a non-empty file means the resume has
        // bytes to continue from.
        long held = new File(info.filePath + ".tmp").length();
        assertTrue(held > 0);

        // The throttle is set back to 0, 0 before resuming, so the rest can arrive within the
        // 15-second wait.
        files.slow(0, 0);
        ((Button) row(activity).findViewById(R.id.action)).performClick();
        waitFor(() -> info.state == DownloadInfo.STATE_DONE);
        waitFor(() -> app.getString(R.string.download_state_done).contentEquals(
                ((TextView) row(activity).findViewById(R.id.status)).getText()));
        // The finished file must match the served APK byte for byte.
        assertArrayEquals(Files.readAllBytes(files.file("game.apk").toPath()),
                Files.readAllBytes(new File(info.filePath).toPath()));
        List<FilesPart.Get> gets = files.gets();
        // The last request carried a Range header, so the resume continued from the held bytes
        // rather than fetching the whole file again.
        assertTrue(gets.get(gets.size() - 1).range.startsWith("bytes="));
        controller.pause().stop().destroy();
    }

    @Test
    public void aDestroyedScreensItemsNoLongerHearTheirDownload() throws Exception {
        files.slow(2048, 200);
        DownloadManager manager = DownloadHelper.getDownloadManager(app);
        DownloadInfo info = manager.start(server.url() + "files/game.apk", PKG, "Game", null, "1.0");
        // The download is paused before the screen exists, so the screen builds its item from a
        // paused state.
        manager.pause(info);
        ActivityController<DownloadMgrActivity> controller = Robolectric.buildActivity(DownloadMgrActivity.class).setup();
        DownloadMgrActivity activity = controller.get();
        waitFor(() -> row(activity) != null);
        DownloadItem item = activity.downloadAdapter.getItem(0);
        int shown = item.progress;
        // Destroying the screen comes before the resume, so any progress after this point reaches
        // only detached items.
        controller.pause().stop().destroy();

        files.slow(0, 0);
        manager.resume(info);
        waitFor(() -> info.state == DownloadInfo.STATE_DONE);
        // Runs the updates posted to the main looper, so an item still listening would have
        // changed by now.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, item.progress);
    }

    @Test
    public void finishedApkOfAnAppSignedOtherwiseAsksForInstallConfirm() throws Exception {
        // Registers the package as installed with a signature the test chooses, so the downloaded
        // APK counts as signed otherwise.
        PackageInfo installed = new PackageInfo();
        installed.packageName = PKG;
        installed.signatures = new Signature[]{new Signature("0102")};
        shadowOf(app.getPackageManager()).installPackage(installed);
        Robolectric.buildActivity(DownloadMgrActivity.class).setup();

        DownloadInfo info = DownloadHelper.getDownloadManager(app)
                .start(server.url() + "files/game.apk", PKG, "Game", null, "1.0");
        // peek leaves the recorded start in place, so getNextStartedActivity below still returns
        // it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);

        Intent confirm = shadowOf(app).getNextStartedActivity();
        assertNotNull(confirm);
        assertEquals(InstallConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        assertEquals(PKG, confirm.getStringExtra("extra.pkg"));
        // The confirm screen receives the package and the finished file's path through these
        // extras.
        assertEquals(info.filePath, confirm.getStringExtra("extra.filepath"));

        Robolectric.buildActivity(InstallConfirmActivity.class, confirm).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.dx_dialog_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // After OK, exactly one notification is posted and no install-failure broadcast is sent.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .noneMatch(i -> DownloadHelper.ACTION_INSTALL_FAILURE.equals(i.getAction())));
    }

    @Test
    public void cancelledInstallConfirmReportsTheInstallFailed() {
        // The confirm intent is built by hand with the extras InstallConfirmActivity is given
        // elsewhere, and extra.id 3 must come back in the failure broadcast.
        Intent intent = new Intent(app, InstallConfirmActivity.class);
        intent.putExtra("extra.project", "apk");
        intent.putExtra("extra.pkg", PKG);
        intent.putExtra("extra.appname", "Game");
        intent.putExtra("extra.filepath", "/data/game.apk");
        intent.putExtra("extra.id", 3);
        InstallConfirmActivity activity = Robolectric.buildActivity(InstallConfirmActivity.class, intent).setup().get();

        ShadowDialog.getLatestDialog().findViewById(R.id.dx_dialog_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Takes the first recorded broadcast, so the failure has to be the only or the earliest
        // one sent in this fresh app.
        Intent result = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(DownloadHelper.ACTION_INSTALL_FAILURE, result.getAction());
        assertEquals(PKG, result.getStringExtra("extra.pkg"));
        assertEquals(3, result.getIntExtra("extra.id", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void finishedApkTurnsInstalledWhenItsPackageIsAdded() throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only this test calls DownloadHelper.init before starting the download.
        DownloadHelper.init(app);
        DownloadInfo info = DownloadHelper.getDownloadManager(app)
                .start(server.url() + "files/game.apk", PKG, "Game", null, "1.0");
        // One notification marks the finished download before the screen is opened.
        waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
        DownloadMgrActivity activity = Robolectric.buildActivity(DownloadMgrActivity.class).setup().get();
        // The finished APK shows on the second tab (index 1), whose list installedRow reads.
        waitFor(() -> installedRow(activity) != null);
        assertEquals(app.getString(R.string.download_install_state_ready),
                ((TextView) installedRow(activity).findViewById(R.id.status)).getText().toString());

        PackageInfo installed = new PackageInfo();
        installed.packageName = PKG;
        shadowOf(app.getPackageManager()).installPackage(installed);
        // The package is registered first and then announced with a package: URI, the form
        // ACTION_PACKAGE_ADDED carries.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PKG)));
        waitFor(() -> app.getString(R.string.download_install_state_installed).contentEquals(
                ((TextView) installedRow(activity).findViewById(R.id.status)).getText()));
        // The installed status on screen and the download's installState of INSTALL_DONE are both
        // required.
        assertEquals(DownloadInfo.INSTALL_DONE, info.installState);
    }

    private static View installedRow(DownloadMgrActivity activity) {
        // The tab's fragment and its view can still be null right after setup, which gives null
        // rather than throwing.
        View page = activity.getTab(1).fragment != null ? activity.getTab(1).fragment.getView() : null;
        ListView list = page != null ? page.findViewById(R.id.list) : null;
        // Returns the first child of the tab's list, or null while that list is missing or empty.
        return list != null && list.getChildCount() > 0 ? list.getChildAt(0) : null;
    }

    private static View row(DownloadMgrActivity activity) {
        // Searches the whole activity, so the first view with id list is used, whichever tab holds
        // it.
        ListView list = activity.findViewById(R.id.list);
        return list != null && list.getChildCount() > 0 ? list.getChildAt(0) : null;
    }

    private static int progress(View row) {
        return ((ProgressBar) row.findViewById(R.id.progress)).getProgress();
    }

    /**
     * Calls in this class use this wrapper, which gives each condition 15 seconds before failing
     * with "timed out".
     */
    static void waitFor(BooleanSupplier condition) {
        Waits.waitFor(condition, Duration.ofSeconds(15), "timed out");
    }
}
