/*
 * Drives the app's update flow end to end against a temporary server. Its appupdate/update.json
 * and apk are copied for each test, so serverOffers can rewrite the offer without touching the
 * resources. Tests either start HomeTabActivity and idle past its delayed check, or call
 * AppUpdate.checkUpdateAsync directly. They then watch the shadowed NotificationManager by id, the
 * latest dialog, and the activities started on the application. The idle helper pairs a short real
 * sleep, which lets the network and download threads run, with a jump of the main looper's clock;
 * FreshProcess.start runs before each flow and FreshProcess.end after it.
 */
package com.baidu.yunapp.wk.module.update;

import static com.baidu.yunapp.wk.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.update.util.UpdateManager;

import com.baidu.gamebox.module.update.UpdateDownloadActivity;
import com.baidu.gamebox.module.update.UpdateNotificationReceiver;
import com.baidu.yunapp.R;
import com.baidu.yunapp.wk.FreshProcess;
import com.baidu.yunapp.wk.devserver.AppServer;
import com.baidu.yunapp.wk.home.HomeTabActivity;
import com.baidu.yunapp.wk.utils.ApkUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

/**
 * The update check against the app's server, its prompts, and the download up to the install
 * prompt, as the app joins them (the home's check 5 s after start, the My tab's row).
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

    /**
     * Notification ids looked up through the shadow: the update prompt, the download progress and
     * the download error.
     */
    private static final int PROMPT = 4;
    private static final int PROGRESS = 6;
    private static final int ERROR = 5;

    private Path data;
    private AppServer server;
    private Application app;
    private NotificationManager notifications;

    @Before
    public void startServer() throws Exception {
        data = Files.createTempDirectory("server-data");
        Files.createDirectories(data.resolve("appupdate"));
        Path given = new File("src/test/resources/server-data").toPath();
        Files.copy(given.resolve("apps.json"), data.resolve("apps.json"));
        Files.copy(given.resolve("config.json"), data.resolve("config.json"));
        for (String name : new String[] {"update.json", "yunapp-5.3.0.apk"}) {
            Files.copy(given.resolve("appupdate/" + name), data.resolve("appupdate/" + name));
        }
        server = AppServer.start(data.toFile()).pointApp();
        FreshProcess.start();
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void stopServer() {
        FreshProcess.end();
        server.stop();
    }

    /**
     * Rewrites one property of the served update.json in place. The value is always stored as a
     * string, so serverOffers("vc", 1372) writes "vc": "1372". Call it before the check that
     * should see the change.
     */
    private void serverOffers(String name, Object value) throws Exception {
        Path file = data.resolve("appupdate/update.json");
        JsonObject update = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        update.addProperty(name, String.valueOf(value));
        Files.write(file, update.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * setup() takes the activity through create, start and resume; idling 6 s of looper time then
     * lets its delayed check run.
     */
    private HomeTabActivity homeAfterItsCheck() {
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        idle(Duration.ofSeconds(6));
        return home;
    }

    @Test
    public void aNewerVersionIsPromptedAndAnEqualOneIsNot() throws Exception {
        homeAfterItsCheck();
        waitFor(() -> shadowOf(notifications).getNotification(PROMPT) != null);
        Notification prompt = shadowOf(notifications).getNotification(PROMPT);
        assertNotNull("the big view with skip and update", prompt.bigContentView);
        assertTrue(AppUpdate.hasUpdate(app));

        // The second round restarts the process state, drops the first prompt and clears the app's
        // prefs, so the offered vc is the only thing that differs from the first round.
        FreshProcess.start();
        notifications.cancelAll();
        app.getSharedPreferences("gamebox_app_prefs", Context.MODE_PRIVATE).edit().clear().commit();
        serverOffers("vc", 1372);
        homeAfterItsCheck();
        waitFor(() -> !AppUpdate.hasUpdate(app));
        // A short extra idle gives a late prompt the chance to appear before the test asserts that
        // there is none.
        idle(Duration.ofMillis(500));
        assertNull(shadowOf(notifications).getNotification(PROMPT));
    }

    @Test
    public void skipRemovesThePromptAndTheVersionIsNotPromptedAgain() throws Exception {
        homeAfterItsCheck();
        waitFor(() -> shadowOf(notifications).getNotification(PROMPT) != null);

        // The skip action goes straight to the receiver, which removes the prompt synchronously,
        // as the next assert checks without idling.
        new UpdateNotificationReceiver().onReceive(app, new Intent("com.baidu.yunapp.action.UPDATE_SKIP"));
        assertNull(shadowOf(notifications).getNotification(PROMPT));

        // A second check of the same offer must stay silent after the skip.
        homeAfterItsCheck();
        idle(Duration.ofMillis(500));
        assertNull(shadowOf(notifications).getNotification(PROMPT));
    }

    @Test
    public void theDialogsUpdateDownloadsWithProgressUpToTheInstallPrompt() throws Exception {
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        // The direct check, called here with true, shows the update dialog, and its title carries
        // the offered version 5.3.0.
        AppUpdate.checkUpdateAsync(home, true);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.update_dialog_title, "5.3.0"),
                ((TextView) update.findViewById(R.id.dx_dialog_title)).getText().toString());

        // The progress screen, open before the download starts (a small file downloads at once).
        UpdateDownloadActivity screen = Robolectric.buildActivity(UpdateDownloadActivity.class,
                new Intent(app, UpdateDownloadActivity.class)).setup().get();
        // Taken as the latest dialog right after the screen's setup, so this is the screen's
        // progress dialog rather than the update dialog.
        Dialog progress = ShadowDialog.getLatestDialog();
        ((Button) update.findViewById(R.id.dx_dialog_ok)).performClick();
        // The first started intent is the download screen, so the next waitForStarted receives the
        // install intent.
        assertEquals(UpdateDownloadActivity.class.getName(), waitForStarted().getComponent().getClassName());

        Intent install = waitForStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(ApkUtil.APK_MIME_TYPE, install.getType());
        waitFor(screen::isFinishing);
        // A finished download leaves the bar at 100, and the file found from the stored download
        // URL has exactly the served apk's size.
        assertEquals(100, findProgress(progress.getWindow().getDecorView()).getProgress());
        assertNull("the progress notification is gone", shadowOf(notifications).getNotification(PROGRESS));
        File apk = ApkUtil.getApkFile(UpdateManager.getInstance(app).getUpdateInfo().downloadURL);
        assertEquals(Files.size(data.resolve("appupdate/yunapp-5.3.0.apk")), apk.length());
    }

    @Test
    public void aForcedUpdateCanNotBePutOffAndTakingItClosesTheApp() throws Exception {
        serverOffers("prt", 3);
        HomeTabActivity home = homeAfterItsCheck();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog update = ShadowDialog.getLatestDialog();
        // With prt set to 3, the dialog from the home's check hides its cancel button and ignores
        // back.
        assertEquals(android.view.View.GONE, update.findViewById(R.id.dx_dialog_cancel).getVisibility());
        update.onBackPressed();
        assertTrue("back does not put it off", update.isShowing());

        ((Button) update.findViewById(R.id.dx_dialog_ok)).performClick();
        // Accepting finishes the home activity at once, before the install intent arrives, which
        // waitForInstall then polls for.
        assertTrue(home.isFinishing());
        assertEquals(Intent.ACTION_VIEW, waitForInstall().getAction());
    }

    @Test
    public void theNotificationsUpdateShowsProgressAndAWrongDigestIsNotInstalled() throws Exception {
        // Offers a fixed md5 for the served apk. The download then ends in the error notification,
        // with no progress notification left and no activity started.
        serverOffers("md5", "0123456789abcdef0123456789abcdef");
        homeAfterItsCheck();
        waitFor(() -> shadowOf(notifications).getNotification(PROMPT) != null);
        // A tap on the prompt downloads in the background.
        Intent tap = shadowOf(shadowOf(notifications).getNotification(PROMPT).contentIntent).getSavedIntent();
        new UpdateNotificationReceiver().onReceive(app, tap);
        assertNull(shadowOf(notifications).getNotification(PROMPT));

        waitFor(() -> shadowOf(notifications).getNotification(ERROR) != null);
        assertEquals(app.getString(R.string.update_title_download_error),
                shadowOf(shadowOf(notifications).getNotification(ERROR)).getContentTitle().toString());
        assertNull(shadowOf(notifications).getNotification(PROGRESS));
        assertNull("no install prompt", shadowOf(app).getNextStartedActivity());
    }

    /**
     * Depth-first search of a view tree that returns its first ProgressBar, or null when there is
     * none.
     */
    private static ProgressBar findProgress(android.view.View view) {
        if (view instanceof ProgressBar) {
            return (ProgressBar) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ProgressBar found = findProgress(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Polls up to 200 times, each idle sleeping 50 ms of real time and advancing the looper 50 ms,
     * so about 10 s. Started intents with another action are consumed and skipped.
     */
    private Intent waitForInstall() {
        for (int i = 0; i < 200; i++) {
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null && Intent.ACTION_VIEW.equals(started.getAction())) {
                return started;
            }
            idle(Duration.ofMillis(50));
        }
        throw new AssertionError("no install prompt");
    }

    /**
     * Polls the same way as waitForInstall but returns the first started intent of any kind, so
     * successive calls walk through the starts in order.
     */
    private Intent waitForStarted() {
        for (int i = 0; i < 200; i++) {
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            idle(Duration.ofMillis(50));
        }
        throw new AssertionError("nothing started");
    }

    /**
     * Sleeps at most 50 ms of real time so background threads can progress, then advances the main
     * looper by the whole duration. For example, idle(Duration.ofSeconds(6)) sleeps 50 ms and runs
     * 6 s of posted work. An interrupt is restored rather than swallowed.
     */
    static void idle(Duration duration) {
        try {
            Thread.sleep(Math.min(duration.toMillis(), 50));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
