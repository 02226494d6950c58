/*
 * Tests the older shell's launch flow under Robolectric, with an AppServer over the test
 * resources. MainActivity sends a first run to the guide and, once guide version 202 is stored, to
 * the splash, which opens the home between 2.9 and 3.1 seconds later. The guide enters the home
 * only when every permission is granted. Further tests cover the home's drawer items, its guide
 * dialog and its update prompt. FreshProcess.start runs before each test and FreshProcess.end
 * after it. Started activities are read in order from each activity's shadow through started,
 * which fails when none was started.
 */
package com.baidu.gamebox.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.baidu.gamebox.common.base.GameboxPrefs;
import com.baidu.gamebox.module.cloudgame.GameHistoryActivity;
import com.baidu.gamebox.module.update.UpdateStatus;
import com.baidu.yunapp.R;
import com.baidu.yunapp.wk.FreshProcess;
import com.baidu.yunapp.wk.devserver.AppServer;

import app.update.util.UpdateManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

/**
 * The older shell's start: MainActivity routes to the guide or the splash, the guide asks its
 * permissions before the home, the splash opens the home, and the home's drawer opens its screens.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    /**
     * The permissions passed to onRequestPermissionsResult; their order decides which one the
     * denial test's index marks.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_WIFI_STATE};

    private AppServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        FreshProcess.start();
        server = AppServer.start(new File("src/test/resources/server-data")).pointApp();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        FreshProcess.end();
        server.stop();
    }

    @Test
    public void mainOpensTheGuideUntilVersion202ThenTheSplashWhichOpensTheHome() {
        // With no guide version stored, MainActivity starts the guide and finishes.
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(GuideActivity.class.getName(), started(first).getComponent().getClassName());
        assertTrue(first.isFinishing());

        // 202 is the version the guide itself stores once it succeeds; with it stored,
        // MainActivity chooses the splash.
        GameboxPrefs.setGuideVersion(app, 202);
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(SplashActivity.class.getName(), started(second).getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // At 2.9 s nothing has started, and 0.2 s later (3.1 s in all) the home has, so the
        // splash's delay lies between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(HomeActivity.class.getName(), started(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void guideShowsStartOnItsLastPageAndEntersTheHomeOnceThePermissionsAreGranted() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        View start = guide.findViewById(R.id.start_ll);
        assertEquals(View.GONE, start.getVisibility());
        ((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(2);
        assertEquals(View.VISIBLE, start.getVisibility());

        guide.findViewById(R.id.start_btn).performClick();
        assertNotNull(shadowOf(guide).getLastRequestedPermission());
        // A new int array holds zeros, and zero is PERMISSION_GRANTED, so every permission reads
        // as granted.
        int[] granted = new int[PERMISSIONS.length];
        guide.onRequestPermissionsResult(100, PERMISSIONS, granted);

        assertEquals(HomeActivity.class.getName(), started(guide).getComponent().getClassName());
        // Granting stores guide version 202, so the next MainActivity goes to the splash.
        assertEquals(202, GameboxPrefs.getGuideVersion(app));
        assertTrue(guide.isFinishing());
    }

    @Test
    public void deniedPermissionClosesTheGuideWithoutRecordingIt() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        guide.findViewById(R.id.start_btn).performClick();
        int[] results = new int[PERMISSIONS.length];
        // Only the third permission, READ_PHONE_STATE, is denied.
        results[2] = PackageManager.PERMISSION_DENIED;
        guide.onRequestPermissionsResult(100, PERMISSIONS, results);

        assertTrue(guide.isFinishing());
        // Drains every started activity, none of which may be the home. An Intent without a
        // component is compared as null.
        for (Intent intent; (intent = shadowOf(guide).getNextStartedActivity()) != null; ) {
            assertFalse(HomeActivity.class.getName().equals(
                    intent.getComponent() != null ? intent.getComponent().getClassName() : null));
        }
        // The guide version stays at 0, so the next start shows the guide again.
        assertEquals(0, GameboxPrefs.getGuideVersion(app));
    }

    @Test
    public void homeDrawerItemsOpenTheirScreens() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Opening the home shows the guide dialog and records that it was shown. After the dialog
        // is dismissed, the menu's dot is still visible.
        assertTrue(GameboxPrefs.isGuideDialogShown(app));
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.menu_dot).getVisibility());

        home.findViewById(R.id.game_history).performClick();
        assertEquals(GameHistoryActivity.class.getName(), started(home).getComponent().getClassName());
        home.findViewById(R.id.feedback_ll).performClick();
        assertEquals("com.baidu.gamebox.module.feedback.FeedbackActivity",
                started(home).getComponent().getClassName());
        home.findViewById(R.id.about).performClick();
        assertEquals(AboutActivity.class.getName(), started(home).getComponent().getClassName());

        // Opening the help page hides both dots.
        home.findViewById(R.id.game_helper).performClick();
        Intent help = started(home);
        assertEquals(WebActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("https://docs.example/doc/help.html", help.getStringExtra("webview_url"));
        assertEquals(View.GONE, home.findViewById(R.id.menu_dot).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.menu_list_dot).getVisibility());
    }

    @Test
    public void homeUpdateItemPromptsTheNewerVersionOfTheServer() {
        // With the dialog already marked shown, nothing opens at start, so getLatestDialog stays
        // null until the update check answers.
        GameboxPrefs.setGuideDialogShown(app, true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(UpdateStatus.hasUpdate(app));

        home.findViewById(R.id.update_ll).performClick();
        // The check answers from another thread, so the loop sleeps and idles the main looper in
        // 50 ms steps, at most 200 times (about 10 seconds), until a dialog appears.
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == null; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(UpdateStatus.hasUpdate(app));
    }

    @Test
    public void homeShowsAStoredUpdateWhenItOpens() throws Exception {
        GameboxPrefs.setGuideDialogShown(app, true);
        // The update is checked before the home exists, and the home shows its dialog as soon as
        // it is set up.
        UpdateManager.getInstance(app).checkUpdate();
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    private static Intent started(Activity activity) {
        // Fails the test when the activity started nothing, so callers can read the component
        // directly.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }
}
