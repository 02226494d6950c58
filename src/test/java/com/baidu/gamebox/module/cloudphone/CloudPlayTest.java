/*
 * Exercises whole cloud game sessions with Robolectric against an AppServer started on a temporary
 * copy of the test server data. The server's GameBoxPart records leased and released devices and
 * member registrations. startServer copies the data, starts the server, calls FreshProcess.start
 * and sets Wi-Fi as the active network, so each test begins on Wi-Fi with the records empty. Tests
 * open CloudPhoneRunningActivity through open, which keeps the controller in session so stopServer
 * can tear it down; a test that tears down by itself sets session to null so stopServer skips it.
 * firstFrame and closeShare move a session past its first frame and past the share dialog.
 */
package com.baidu.gamebox.module.cloudphone;

import static com.baidu.yunapp.wk.Waits.copy;
import static com.baidu.yunapp.wk.Waits.idle;
import static com.baidu.yunapp.wk.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.baidu.gamebox.R;
import com.baidu.gamebox.module.cloudgame.GameManager;
import com.baidu.gamebox.module.member.MemberManager;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.yunapp.wk.FreshProcess;
import com.baidu.yunapp.wk.devserver.AppServer;
import com.baidu.yunapp.wk.devserver.GameBoxPart;
import com.baidu.yunapp.wk.module.game.DataPack;
import com.baidu.yunapp.wk.module.game.GameDetailActivity;
import com.baidu.yunapp.wk.module.game.HomeDataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;

/**
 * A cloud game session, from the detail page's play button to the end, against the app's server
 * replacement (a copy of the test data) and the cloud player stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudPlayTest {
    /**
     * STAR is the game that plays freely. The play-button test also expects its package in
     * extra.params.
     */
    private static final String STAR = "com.example.game.starvoyage";
    /**
     * SHANHAI needs a signed-in member before a device is leased.
     */
    private static final String SHANHAI = "com.example.game.shanhai";
    /**
     * SPEEDWAY has freeTime 60 in games.json; theFreeTimeLimitEndsTheSession checks this through
     * getEffectTime, and withThePlayTimeUsedUpNoDeviceIsGiven edits it to 0.
     */
    private static final String SPEEDWAY = "com.example.game.speedway";

    private AppServer server;
    private GameBoxPart cloud;
    /**
     * Path of the temporary copy, so a test can edit games.json before opening a session.
     */
    private String dataDir;
    private ActivityController<CloudPhoneRunningActivity> session;

    @Before
    public void startServer() throws Exception {
        Path data = Files.createTempDirectory("server-data");
        dataDir = data.toString();
        copy(new File("src/test/resources/server-data").toPath(), data);
        server = AppServer.start(data.toFile()).pointApp();
        cloud = server.part(GameBoxPart.class);
        FreshProcess.start();
        network(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void stopServer() {
        if (session != null) {
            // Brings the activity through pause, stop and destroy. The quit tests rely on this
            // path to give the device back.
            session.pause().stop().destroy();
        }
        server.stop();
    }

    @Test
    public void thePlayButtonOpensTheSessionWhichPlaysOnACloudDevice() {
        // Loads the home data, then waits until game id 101 resolves, so the detail page built
        // below has the game to show.
        DataPack.INSTANCE.forHeadData();
        waitFor(() -> HomeDataManager.INSTANCE.getGameInfoFromId(101) != null);
        Context context = RuntimeEnvironment.getApplication();
        Intent detail = new Intent(context, GameDetailActivity.class).putExtra(GameDetailActivity.GAME_ID, 101);
        GameDetailActivity page = Robolectric.buildActivity(GameDetailActivity.class, detail).setup().get();
        page.findViewById(com.baidu.yunapp.R.id.tv_play).performClick();
        // Robolectric records the started activity without launching it, so the test opens the
        // captured intent itself.
        Intent play = shadowOf(page).getNextStartedActivity();
        assertEquals(CloudPhoneRunningActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(STAR, play.getStringExtra("extra.params"));

        CloudPhoneRunningActivity activity = open(play);
        waitFor(() -> activity.mPlayFragemnt != null && activity.mPlayFragemnt.connectFlag);
        // Exactly one device, pad-1, is leased for the session.
        assertEquals(List.of("pad-1"), cloud.leased());
        assertEquals("星际远航", activity.mGameInfo.getName());
        // The game's name and its effect time of 1800 come from the copied server data.
        assertEquals(1800, activity.mGameInfo.getEffectTime());

        firstFrame(activity);
        assertTrue(activity.mPlaySuccessed);
        assertEquals(View.GONE, activity.mLoadingLL.getVisibility());
        assertEquals(View.VISIBLE, activity.mVideoContainer.getVisibility());
        // The device reports its delay each second; the menu shows it.
        waitFor(() -> ((TextView) activity.mMenuView.findViewById(R.id.menu_ping)).getText().toString().contains("40"));
    }

    @Test
    public void onMobileDataTheSessionWarnsFirst() {
        // The network is switched to mobile before the session opens, so the warning dialog comes
        // first.
        network(ConnectivityManager.TYPE_MOBILE);
        CloudPhoneRunningActivity activity = open(playIntent(STAR));
        Dialog warning = ShadowDialog.getLatestDialog();
        assertNotNull(warning);
        assertEquals(activity.getString(R.string.gb_network_warning_msg), text(warning, com.baidu.yunapp.R.id.dx_dialog_message));
        // While the warning is up, 500 ms of idling must bring no lease; play waits for the user's
        // consent.
        idle(Duration.ofMillis(500));
        assertTrue(cloud.leased().isEmpty());

        warning.findViewById(com.baidu.yunapp.R.id.dx_dialog_ok).performClick();
        waitFor(() -> !cloud.leased().isEmpty());
        // Accepting the warning leases a device and sets the static warned flag.
        assertTrue(CloudPhoneRunningActivity.sIsNetworkAPNWarned);
    }

    @Test
    public void withoutNetworkTheSessionEndsBeforeAnyGameInfo() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the session ends during setup itself, so no wait is needed
        // before the checks.
        shadowOf(cm).setActiveNetworkInfo(null);
        CloudPhoneRunningActivity activity = open(playIntent(STAR));
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.gb_no_network_tip), ShadowToast.getTextOfLatestToast());
        // Torn down here and set to null so stopServer does not tear down a second time. The lease
        // check follows the full destroy.
        session.pause().stop().destroy();
        session = null;
        assertTrue(cloud.leased().isEmpty());
    }

    @Test
    public void aMemberGameAsksForTheAccountAndStopsWithoutIt() {
        CloudPhoneRunningActivity activity = open(playIntent(SHANHAI));
        // With no account signed in, the member game ends with the login-failed toast and leases
        // nothing.
        waitFor(activity::isFinishing);
        assertEquals(activity.getString(R.string.gb_login_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(cloud.leased().isEmpty());
    }

    @Test
    public void aSignedInMemberPlaysTheMemberGameOnThePadSessionAndGivesItBack() {
        // The signed-in account's bduss is the one registered with cloud.member below, which gives
        // it 7200 seconds of time left.
        SapiAccount account = new SapiAccount();
        account.uid = "42";
        account.bduss = "bduss-42";
        SapiAccountManager.getInstance().setSession(account);
        cloud.member("bduss-42", "FORMAL", 7200, 0);
        CloudPhoneRunningActivity activity = open(playIntent(SHANHAI));
        waitFor(() -> activity.mPlayFragemnt != null && activity.mPlayFragemnt.connectFlag);
        assertEquals(List.of("pad-1"), cloud.leased());
        assertEquals(7200, activity.mMemberInfo.getTimeRemain());
        // Back from the member centre the membership is asked for again: the same device is handed.
        MemberManager.getInstance(activity).setShowMemberCenter(true);
        session.pause().resume();
        idle(Duration.ofMillis(300));
        assertEquals(List.of("pad-1"), cloud.leased());
        // Quitting after 0 s charges nothing and gives the device back; the charge leases none.
        activity.onMenuOperate(com.baidu.gamebox.module.cloudphone.view.FloatMenuView.OperateType.GAME_EXIT);
        session.pause().stop().destroy();
        session = null;
        waitFor(() -> !cloud.releases().isEmpty());
        // After the first release shows up, 300 ms more must bring no second one.
        idle(Duration.ofMillis(300));
        assertEquals(List.of("pad-1"), cloud.releases());
        assertTrue(cloud.leased().isEmpty());
    }

    @Test
    public void aSignedInNonMemberIsToldTheExperienceIsOver() {
        SapiAccount account = new SapiAccount();
        // No member is registered for bduss-7, so this signed-in user gets the experience-over
        // dialog and no device.
        account.bduss = "bduss-7";
        SapiAccountManager.getInstance().setSession(account);
        CloudPhoneRunningActivity activity = open(playIntent(SHANHAI));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(activity.getString(R.string.gb_member_experience_time_out_msg),
                text(ShadowDialog.getLatestDialog(), com.baidu.yunapp.R.id.dx_dialog_message));
        assertTrue(cloud.leased().isEmpty());
    }

    @Test
    public void theFreeTimeLimitEndsTheSession() {
        CloudPhoneRunningActivity activity = open(playIntent(SPEEDWAY));
        waitFor(() -> activity.mPlayFragemnt != null && activity.mPlayFragemnt.connectFlag);
        firstFrame(activity);
        // With a 60 s limit, the countdown view shows once 31 s have passed. At 59 s the session
        // is still open; at 61 s it has finished with the timeout toast.
        assertEquals(60, activity.mGameInfo.getEffectTime());
        // The countdown shows for the last 30 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(View.VISIBLE, activity.mCountView.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(28));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.gb_game_play_timeout_quit_text), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theDevicesControlTimeEndsTheSessionWhenItRunsOut() {
        CloudPhoneRunningActivity activity = open(playIntent(STAR));
        waitFor(() -> activity.mPlayFragemnt != null && activity.mPlayFragemnt.connectFlag);
        firstFrame(activity);
        // The device has 20 seconds of control time left.
        activity.mPlayFragemnt.eventHandler.onEventII(13316, 20, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
        assertTrue(activity.mPlayFragemnt.connectFlag);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(activity.mPlayFragemnt.connectFlag);
    }

    @Test
    public void withThePlayTimeUsedUpNoDeviceIsGiven() throws Exception {
        Path games = Path.of(dataDir, "gamebox/games.json");
        // Replaces the exact text of the freeTime 60 entry with 0 in the copied data. If the text
        // did not match, the file would stay unchanged.
        Files.writeString(games, Files.readString(games).replace("\"freeTime\": 60", "\"freeTime\": 0"));
        CloudPhoneRunningActivity activity = open(playIntent(SPEEDWAY));
        waitFor(activity::isFinishing);
        assertEquals(activity.getString(R.string.gb_game_play_timeout_quit_text), ShadowToast.getTextOfLatestToast());
        assertTrue(cloud.leased().isEmpty());
    }

    @Test
    public void aBrokenConnectionOffersARetryOnTheSameDevice() {
        CloudPhoneRunningActivity activity = open(playIntent(STAR));
        waitFor(() -> activity.mPlayFragemnt != null && activity.mPlayFragemnt.connectFlag);
        firstFrame(activity);
        // The device reports a disconnect that is not retried.
        activity.mPlayFragemnt.eventHandler.onEventII(33792, 12345, 0);
        waitFor(() -> activity.mPlayFailed && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog retry = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.gb_play_error_msg) + " (12345)",
                text(retry, com.baidu.yunapp.R.id.dx_dialog_message));
        retry.findViewById(com.baidu.yunapp.R.id.dx_dialog_ok).performClick();
        // Accepting the retry starts a new session intent with extra.retry set. Destroying the
        // first session then releases nothing, so the device is kept for the retry.
        Intent again = shadowOf(activity).getNextStartedActivity();
        assertTrue(again.getBooleanExtra("extra.retry", false));
        session.pause().stop().destroy();
        assertTrue(cloud.releases().isEmpty());

        CloudPhoneRunningActivity second = open(again);
        waitFor(() -> second.mPlayFragemnt != null && second.mPlayFragemnt.connectFlag);
        // The retried session reconnects to pad-1 without leasing a second device.
        assertEquals("pad-1", second.mDeviceInfo.getDeviceId());
        assertEquals(List.of("pad-1"), cloud.leased());
    }

    @Test
    public void theDevicesPayMessageOpensThePayPageAndPaysNothing() {
        CloudPhoneRunningActivity activity = open(playIntent(STAR));
        waitFor(() -> activity.mPlayFragemnt != null && activity.mPlayFragemnt.connectFlag);
        firstFrame(activity);
        // Clears the activities started earlier, so the next one read is the one the pay message
        // starts.
        shadowOf(activity).clearNextStartedActivities();
        // A CLIENT_PAY message opens its payUrl with ACTION_VIEW. An unknown action is then sent
        // and must leave play running.
        activity.mPlayFragemnt.eventHandler.onTransparentMsg(1000,
                "{\"action\": \"CLIENT_PAY\", \"orderId\": \"o-1\", \"payUrl\": \"https://pay.example/o-1\"}", "operation");
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        assertEquals("https://pay.example/o-1", pay.getDataString());
        // A message the app does not know changes nothing.
        activity.mPlayFragemnt.eventHandler.onTransparentMsg(1000, "{\"action\": \"NO_SUCH\"}", "operation");
        assertTrue(activity.mPlaySuccessed);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void playStartOffersToShareTheGameThroughTheShareSheet() {
        CloudPhoneRunningActivity activity = open(playIntent(STAR));
        waitFor(() -> activity.mPlayFragemnt != null && activity.mPlayFragemnt.connectFlag);
        firstFrame(activity);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog share = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.gb_play_share_msg, "星际远航"), text(share, com.baidu.yunapp.R.id.dx_dialog_message));
        share.findViewById(com.baidu.yunapp.R.id.dx_dialog_ok).performClick();
        // The share sheet is started as a chooser, so the send intent is read from its
        // EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.gb_play_share_text, "星际远航"), send.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void quittingCleansUpOnceAndGivesTheDeviceBack() {
        CloudPhoneRunningActivity activity = open(playIntent(STAR));
        waitFor(() -> activity.mPlayFragemnt != null && activity.mPlayFragemnt.connectFlag);
        firstFrame(activity);
        // The share offer comes up after the first frame; it is closed without sharing first.
        closeShare(activity);
        // After play, back offers the share again; its close goes on to the quit.
        activity.onBackPressed();
        closeShare(activity);
        Dialog quit = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.gb_quit_dialog_msg), text(quit, com.baidu.yunapp.R.id.dx_dialog_message));
        quit.findViewById(com.baidu.yunapp.R.id.dx_dialog_ok).performClick();
        assertTrue(activity.isFinishing());
        session.pause().stop().destroy();
        session = null;
        waitFor(() -> !cloud.releases().isEmpty());
        // A later clean-up (the menu's) finds it done: the device is given back once.
        activity.onMenuOperate(com.baidu.gamebox.module.cloudphone.view.FloatMenuView.OperateType.CLEAN_DEVICE);
        idle(Duration.ofMillis(300));
        assertEquals(List.of("pad-1"), cloud.releases());
        assertTrue(cloud.leased().isEmpty());
        assertFalse(activity.mPlayFragemnt.connectFlag);
    }

    @Test
    public void anInstalledGameStartsOnThePhone() {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = STAR;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = STAR;
        // Installs STAR and registers a launcher activity for it. The session then starts the
        // installed game on the phone and finishes without leasing a device.
        shadowOf(context.getPackageManager()).installPackage(info);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(STAR);
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = new ActivityInfo();
        resolve.activityInfo.packageName = STAR;
        resolve.activityInfo.name = STAR + ".Main";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(launch, resolve);

        CloudPhoneRunningActivity activity = open(playIntent(STAR));
        waitFor(activity::isFinishing);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(STAR, started.getComponent().getPackageName());
        assertTrue(cloud.leased().isEmpty());
    }

    @Test
    public void theSettingsScreenReturnsRebootAndWipe() {
        // Each settings item, once confirmed, finishes the screen with its own result code: 2000
        // for reboot and 9527 for wipe.
        assertEquals(2000, settingsResult(com.baidu.yunapp.R.id.setting_reboot));
        assertEquals(9527, settingsResult(com.baidu.yunapp.R.id.setting_wiptedata));
    }

    private int settingsResult(int item) {
        CloudPhoneSettingActivity settings = Robolectric.buildActivity(CloudPhoneSettingActivity.class).setup().get();
        settings.findViewById(item).performClick();
        // Each item asks for confirmation first; clicking OK on that dialog is what finishes the
        // screen.
        ShadowDialog.getLatestDialog().findViewById(com.baidu.yunapp.R.id.dx_dialog_ok).performClick();
        assertTrue(settings.isFinishing());
        return shadowOf(settings).getResultCode();
    }

    /**
     * Builds the session intent with only the package in GameManager.EXTRA_PKG.
     */
    private static Intent playIntent(String pkg) {
        return new Intent(RuntimeEnvironment.getApplication(), CloudPhoneRunningActivity.class)
                .putExtra(GameManager.EXTRA_PKG, pkg);
    }

    private CloudPhoneRunningActivity open(Intent intent) {
        // setup runs create, start and resume. The controller is kept so tests and stopServer can
        // drive the lifecycle later.
        session = Robolectric.buildActivity(CloudPhoneRunningActivity.class, intent).setup();
        return session.get();
    }

    /**
     * The decoder's first frame reaches the play surface (what the GPU does on a phone).
     */
    private static void firstFrame(CloudPhoneRunningActivity activity) {
        // postEventFromNative is SurfaceTexture's static hook for a new frame. Calling it by
        // reflection with a weak reference to the play texture delivers the frame-available
        // callback, and the wait then confirms play counted as successful.
        SurfaceTexture texture = activity.mPlayFragemnt.surfaceTexture;
        ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
                ReflectionHelpers.ClassParameter.from(WeakReference.class, new WeakReference<>(texture)));
        waitFor(() -> activity.mPlaySuccessed);
    }

    /**
     * Closes the share offer that is up without sharing.
     */
    private static void closeShare(Activity activity) {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog share = ShadowDialog.getLatestDialog();
        // Checks by title that the dialog up is the share offer, then closes it with the cancel
        // button.
        assertEquals(activity.getString(R.string.gb_play_share_title), text(share, com.baidu.yunapp.R.id.dx_dialog_title));
        share.findViewById(com.baidu.yunapp.R.id.dx_dialog_cancel).performClick();
        // Runs the main looper so the dismissal and any dialog that follows it are handled before
        // the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks the given network type as connected and available, with subtype 0.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static String text(Dialog dialog, int id) {
        // Reads the text of a dialog view by id. The view must exist and be a TextView.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
