/*
 * open() wraps a shortcut intent as a URI string inside a proxy intent and runs
 * ShortcutProxyActivity through setup; the test then reads the activity the proxy started. For a
 * URL the installed Tetris plugin handles, the started intent targets an ActivityStub class and
 * carries the plugin page's ActivityInfo and the original intent as extras. For another host,
 * nothing starts. The proxy finishes in both cases.
 */
package com.baidu.veloce.stub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;

import com.baidu.searchbox.veloce.api.launch.LaunchManager;
import com.baidu.veloce.TetrisPlugin;
import com.baidu.yunapp.wk.FreshProcess;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/**
 * A launcher shortcut's proxy starts the plugin page it carries through a stub, and nothing for
 * other apps.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortcutProxyActivityTest {

    @Before
    public void start() throws Exception {
        FreshProcess.start();
        TetrisPlugin.install();
    }

    @Test
    public void aShortcutToAPluginPageStartsItAndOneToAnotherAppDoesNot() {
        // As on a device, only activities of the app's manifest start: the page goes through a stub.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // An https view intent in the browsable category that the plugin's ScoreActivity resolves.
        Intent score = new Intent(Intent.ACTION_VIEW, Uri.parse("https://tetris.example.com/score/1"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        Activity proxy = open(score);
        Intent started = shadowOf(proxy).getNextStartedActivity();
        // The check matches a prefix because the chosen stub's class name begins with
        // ActivityStub's name rather than being equal to it.
        assertTrue(started.getComponent().getClassName().startsWith(ActivityStub.class.getName()));
        ActivityInfo page = started.getParcelableExtra(LaunchManager.EXTRA_OLD_INFO);
        assertEquals(TetrisPlugin.PACKAGE + ".ScoreActivity", page.name);
        Intent old = started.getParcelableExtra(LaunchManager.EXTRA_OLD_INTENT);
        // The original intent rides along with its data intact, so the plugin page gets the same
        // URL.
        assertEquals(score.getData(), old.getData());
        // NEW_TASK is required, since the start comes from a proxy that finishes right away.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(proxy.isFinishing());

        proxy = open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://other.example.com/")));
        assertNull(shadowOf(proxy).getNextStartedActivity());
        assertTrue(proxy.isFinishing());
    }

    private static Activity open(Intent shortcut) {
        // toUri(0) turns the shortcut intent into a string, which the proxy reads from this extra
        // and parses back.
        Intent intent = new Intent("com.baidu.veloce.app.ACTION_SHORTCUT_PROXY")
                .putExtra("com.baidu.browser.veloce.OldIntent.Uri", shortcut.toUri(0));
        return Robolectric.buildActivity(ShortcutProxyActivity.class, intent).setup().get();
    }
}
