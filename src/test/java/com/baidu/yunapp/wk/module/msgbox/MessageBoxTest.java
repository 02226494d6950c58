/*
 * Checks the message box on the home screen and in the message centre against the local server's
 * test data, in a fresh process that is ended after each test. The first test follows the unread
 * badge from opening the centre until the badge hides after a pause and resume of the home. The
 * others check the push card, shown either by the home itself or through showPushCard: its close
 * and click handling, and that a message is pushed only once.
 */
package com.baidu.yunapp.wk.module.msgbox;

import static com.baidu.yunapp.wk.Waits.idle;
import static com.baidu.yunapp.wk.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.yunapp.wk.FreshProcess;
import com.baidu.yunapp.wk.R;
import com.baidu.yunapp.wk.devserver.AppServer;
import com.baidu.yunapp.wk.home.HomeTabActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;

/**
 * The message box: the home's badge and message button, the message centre, the push card.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageBoxTest {

    private AppServer server;

    @Before
    public void startServer() throws Exception {
        server = AppServer.start(new File("src/test/resources/server-data")).pointApp();
        FreshProcess.start();
    }

    @After
    public void stopServer() {
        FreshProcess.end();
        server.stop();
    }

    /**
     * Polling condition that is true when every stored message is marked read, so an empty list
     * also counts. A loading exception becomes an AssertionError so the lambda can throw it.
     */
    private static boolean allRead() {
        try {
            return MessageBoxManager.loadMessages().stream().allMatch(message -> message.read);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void unreadMessagesShowTheBadgeTheButtonOpensThemAndTheBadgeClearsAfterReading() {
        ActivityController<HomeTabActivity> controller = Robolectric.buildActivity(HomeTabActivity.class).setup();
        HomeTabActivity home = controller.get();
        View badge = home.findViewById(R.id.dx_title_badge);
        // The badge shows once the server's unread messages have loaded.
        waitFor(() -> badge.getVisibility() == View.VISIBLE);

        home.findViewById(R.id.dx_title_primary).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(MessageCenterActivity.class.getName(), started.getComponent().getClassName());
        MessageCenterActivity centre = Robolectric.buildActivity(MessageCenterActivity.class, started).setup().get();
        RecyclerView list = centre.findViewById(R.id.msgbox_list);
        // The test data holds two messages.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Showing the list marks the messages read in storage; the home is refreshed only after
        // this.
        waitFor(MessageBoxTest::allRead);

        // The badge is checked only after a pause and resume of the home.
        controller.pause().resume();
        waitFor(() -> badge.getVisibility() == View.GONE);
    }

    @Test
    public void aPendingPushMessageShowsAsACardOnTheHome() {
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        // Runs two seconds of scheduled main-thread work before polling for the card.
        idle(Duration.ofSeconds(2));
        waitFor(() -> home.findViewById(R.id.msgbox_card_title) != null);
        assertEquals("新游上线", ((TextView) home.findViewById(R.id.msgbox_card_title)).getText().toString());
        // Closing the card removes its views from the home.
        home.findViewById(R.id.msgbox_card_close).performClick();
        assertNull(home.findViewById(R.id.msgbox_card_title));
    }

    @Test
    public void theCardOpensItsMessageAndRunsOnClosedAndAMessageIsPushedOnce() {
        MessageCenterActivity page = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        boolean[] closed = {false};
        MessageBoxManager.showPushCard(page, "test", () -> closed[0] = true);
        waitFor(() -> page.findViewById(R.id.msgbox_card_title) != null);
        ((View) page.findViewById(R.id.msgbox_card_title).getParent()).performClick();
        // One click runs onClosed, removes the card and opens its message, here m2.
        assertTrue(closed[0]);
        assertNull(page.findViewById(R.id.msgbox_card_title));
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals("m2", opened.getStringExtra(MessageCenterActivity.EXTRA_MSG_ID));

        // A second call with the same tag and a null callback shows no card, even after 300 ms of
        // idle time.
        MessageBoxManager.showPushCard(page, "test", null);
        idle(Duration.ofMillis(300));
        assertNull("pushed once", page.findViewById(R.id.msgbox_card_title));
    }
}
