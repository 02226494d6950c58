/*
 * Opens the portrait or landscape float menu inside a started play screen's fragment, with a Calls
 * recorder as its click listener. The mount state in the menu's argument bundle decides which
 * items are enabled, and taps are checked by the labels Calls records. The quality test sets a
 * menu as VideoQualityDialog's listener. Between steps the looper runs with its clock advanced, so
 * dialogs get shown and taps are spaced apart.
 */
package com.brivitor.sdk.device.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.baidu.yunapp.wk.FreshProcess;
import com.brivitor.sdk.BriviTorSdk;
import com.brivitor.sdk.R;
import com.brivitor.sdk.device.PlayScreens;
import com.brivitor.sdk.device.activity.PlayActivity;
import com.brivitor.sdk.device.biz.play.control.FloatMenuCallback;
import com.brivitor.sdk.device.biz.play.player.PlayControlManager;
import com.brivitor.sdk.device.view.impl.SwPlayFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The play screen's float menus: their items follow the phone's mount state, a tap reaches the
 * menu's callback, and a quality picked in VideoQualityDialog shows in the menu and its toast.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatMenuDialogTest {

    /** Records what the menu asks of its callback. */
    private static final class Calls implements FloatMenuCallback {
        /**
         * Labels are kept in call order, so a test compares the whole list with the taps it made.
         */
        final List<String> calls = new ArrayList<>();

        /**
         * Each callback method appends one fixed label, and the test lists name the labels rather
         * than the methods.
         */
        @Override public void showFloatMenu() { calls.add("service"); }
        @Override public void hideFloatMenu() { calls.add("quality"); }
        @Override public void showKeyboard() { calls.add("reboot"); }
        @Override public void hideKeyboard() { calls.add("exit"); }
        @Override public void showVerticalMenu() { calls.add("home"); }
        @Override public void hideVerticalMenu() { calls.add("back"); }
        @Override public void toggleMenu() { calls.add("menu"); }
        /**
         * Returns a fixed origin instead of a real float view position.
         */
        @Override public float[] getFloatViewPosition() { return new float[]{0f, 0f}; }
        @Override public void onDismiss() { calls.add("dismiss"); }
    }

    private SwPlayFragment fragment;

    @Before
    public void setUp() throws Exception {
        FreshProcess.start();
        BriviTorSdk.init(RuntimeEnvironment.getApplication());
        PlayActivity activity = PlayScreens.start();
        fragment = activity.playFragment;
    }

    private static void idle() {
        // past ClickUtil's repeat window
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private FloatMenuVerticalDialog openVertical(Integer mountState, Calls calls) {
        FloatMenuVerticalDialog menu = new FloatMenuVerticalDialog();
        menu.setFuncDialogOnClickListener(calls);
        // Only the mount state differs between vertical opens. G5 matches PlayScreens' pad grade,
        // and the other values stay fixed.
        fragment.openDialog(fragment, menu, menu.getArgumentsBundle("G5", "line 1", mountState, 0, false, 0));
        idle();
        return menu;
    }

    @Test
    public void mountedPhoneEnablesItemsAndTapsReachTheCallback() {
        Calls calls = new Calls();
        FloatMenuVerticalDialog menu = openVertical(2, calls);
        assertEquals("高速", menu.qualityText.getText().toString());
        assertTrue(menu.homeLayout.isEnabled());
        assertTrue(menu.rebootLayout.isEnabled());

        menu.homeLayout.performClick();
        idle();
        menu.rebootLayout.performClick();
        idle();
        // The exit item has no field, so it is found by id in the root view. It is tapped last, so
        // no idle follows it.
        menu.mRootView.findViewById(R.id.ll_exit_vertical).performClick();
        assertEquals(List.of("home", "reboot", "exit"), calls.calls);

        // The shown text is not the raw number: 742 comes out as 500ms.
        menu.setNetworkSpeed(742);
        assertEquals("500ms", menu.networkSpeedText.getText().toString());
    }

    @Test
    public void landscapeMenuShowsTheSameItems() {
        Calls calls = new Calls();
        FloatMenuHorizontalDialog menu = new FloatMenuHorizontalDialog();
        menu.setFuncDialogOnClickListener(calls);
        fragment.openDialog(fragment, menu, menu.getArgumentsBundle("G5", "line 1", 2, 0, false, 90));
        idle();
        assertEquals("高速", menu.qualityText.getText().toString());
        assertTrue(menu.backLayout.isEnabled());
        menu.backLayout.performClick();
        assertEquals(List.of("back"), calls.calls);
    }

    @Test
    public void unmountedPhoneDisablesItems() {
        // Mount state 1, the unmounted value PlayScreens also uses, disables every listed item,
        // the quality label included.
        FloatMenuVerticalDialog menu = openVertical(1, new Calls());
        assertFalse(menu.menuLayout.isEnabled());
        assertFalse(menu.homeLayout.isEnabled());
        assertFalse(menu.backLayout.isEnabled());
        assertFalse(menu.rebootLayout.isEnabled());
        assertFalse(menu.qualityText.isEnabled());
    }

    @Test
    public void pickedQualityShowsInTheMenu() {
        FloatMenuVerticalDialog menu = openVertical(2, new Calls());
        VideoQualityDialog quality = new VideoQualityDialog();
        quality.setListener(menu);
        // The quality dialog opens with no arguments, and picking an option calls back into the
        // menu set as its listener.
        fragment.openDialog(fragment, quality, null);
        idle();

        quality.optionText4.performClick();
        idle();
        assertEquals("极速", menu.qualityText.getText().toString());
        assertFalse(quality.isAdded());

        // A new menu instance shows the earlier pick, so the choice is kept outside the first
        // menu.
        FloatMenuVerticalDialog reopened = openVertical(2, new Calls());
        assertEquals("the pick is kept", "极速", reopened.qualityText.getText().toString());

        // The player's report of the new grade names it the same.
        new PlayControlManager(fragment, fragment.playerController).onQualityChanged(3, 30);
        // The toast uses the same name the fourth option put in the menu.
        assertEquals("画质已切换为极速", ShadowToast.getTextOfLatestToast());
    }
}
