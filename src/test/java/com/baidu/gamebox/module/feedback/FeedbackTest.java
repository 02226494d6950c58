/*
 * Exercises the older shell's feedback screen against the server replacement's feedback part.
 * openFromTheDrawer() launches the screen through FeedbackLauncher from a host activity and builds
 * it from the recorded intent. pickAge() chooses an age through the spinner's dialog list. The
 * main test follows one feedback through the server, the local database, the cleared form, the
 * scheduled reply check, the server's reply, the notification and the unread count. The other
 * tests cover a failed send, removal of a stored reply record and the form's clear button. waitFor
 * polls real time and the main looper together.
 */
package com.baidu.gamebox.module.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.feedback.db.FeedbackDataSource;
import app.feedback.db.FeedbackDbHelper;

import com.baidu.gamebox.common.utils.DeviceUtils;
import com.baidu.yunapp.R;
import com.baidu.yunapp.wk.FreshProcess;
import com.baidu.yunapp.wk.devserver.AppServer;
import com.baidu.yunapp.wk.devserver.FeedbackPart;
import com.daldato.feedback.FeedbackReceiver;
import com.daldato.feedback.model.FeedBackTopic;

import feedback.net.FeedbackRecord;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The older shell's feedback screen: the form's feedback is stored and sent to the feedback
 * server, and a reply of the server comes back through the reply checks as a notification.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    private AppServer server;
    private Application app;

    @Before
    public void startServer() throws Exception {
        server = AppServer.start(new File("src/test/resources/server-data")).pointApp();
        FreshProcess.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private ActivityController<FeedbackActivity> openFromTheDrawer() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new FeedbackLauncher().launch(host);
        // The launcher only records the start on the host, so the intent is taken from there and
        // the activity is built from it.
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(FeedbackActivity.class, intent).setup();
    }

    private static void pickAge(FeedbackActivity screen, int position) {
        screen.findViewById(R.id.age_spinner).performClick();
        // The age choices are the first child of the dialog's content view.
        ListView ages = (ListView) ((android.view.ViewGroup) ShadowDialog.getLatestDialog()
                .findViewById(R.id.dx_dialog_content)).getChildAt(0);
        shadowOf(ages).performItemClick(position);
    }

    @Test
    public void aFeedbackIsStoredAndSentAndTheServersReplyNotifies() {
        ActivityController<FeedbackActivity> opened = openFromTheDrawer();
        FeedbackActivity screen = opened.get();
        ((android.view.ViewGroup) screen.findViewById(R.id.feedback_types)).getChildAt(1).performClick();
        ((EditText) screen.findViewById(R.id.feedback)).setText("进入游戏后黑屏");
        ((EditText) screen.findViewById(R.id.contact)).setText("qq 10001");
        // Age position 2 is what the server receives as age "22".
        pickAge(screen, 2);
        screen.findViewById(R.id.feedback_send).performClick();

        FeedbackPart part = server.part(FeedbackPart.class);
        waitFor(() -> part.received().size() == 1);
        FeedbackPart.Feedback sent = part.received().get(0);
        assertEquals("进入游戏后黑屏", sent.fields.get("advise"));
        assertEquals("qq 10001", sent.fields.get("contact"));
        assertEquals("1", sent.fields.get("type"));
        assertEquals("22", sent.fields.get("age"));
        String user = DeviceUtils.getCUID();
        // Stored topics are looked up by the device CUID, the user the feedback was stored under.
        waitFor(() -> FeedbackDbHelper.queryTopics(app, user).size() == 1);
        FeedBackTopic stored = FeedbackDbHelper.queryTopics(app, user).get(0);
        // The stored topic carries the id the server received for the feedback.
        assertEquals(sent.id, stored.getFeedBackId());
        // The form empties only after a send the server has taken.
        waitFor(() -> ((EditText) screen.findViewById(R.id.feedback)).getText().length() == 0);

        // The first reply check runs once the feedback is sent and sets the next one an hour on.
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        waitFor(() -> shadowOf(alarms).peekNextScheduledAlarm() != null);
        ShadowAlarmManager.ScheduledAlarm next = shadowOf(alarms).getNextScheduledAlarm();
        // 59 * 60 * 1000 = 3,540,000 ms, just under an hour, so the check allows for time spent
        // since scheduling.
        assertTrue(next.triggerAtTime > System.currentTimeMillis() + 59 * 60 * 1000L);

        opened.pause().stop().destroy();
        // The reply is put on the server before the reply check runs, and reply must return true.
        assertTrue(part.reply(sent.id, "已在新版本修复"));
        // Sending the alarm's saved intent as a broadcast runs the reply check that the alarm
        // would trigger.
        app.sendBroadcast(shadowOf(next.operation).getSavedIntent());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(notifications).getNotification(FeedbackReceiver.NOTIFICATION_ID) != null);
        // The notification text is the reply string formatted with a count of 1.
        assertEquals(app.getString(R.string.feedback_reply_notify_text, 1), shadowOf(
                shadowOf(notifications).getNotification(FeedbackReceiver.NOTIFICATION_ID)).getContentText().toString());
        waitFor(() -> FeedbackDbHelper.countUnread(app, user) == 1);

        Intent tap = shadowOf(shadowOf(notifications).getNotification(FeedbackReceiver.NOTIFICATION_ID).contentIntent)
                .getSavedIntent();
        // Opening the screen from the notification's intent shows the history with the reply and
        // clears the unread count to 0.
        FeedbackActivity replies = Robolectric.buildActivity(FeedbackActivity.class, tap).setup().get();
        String history = ((TextView) replies.findViewById(R.id.feedback_history)).getText().toString();
        assertTrue(history, history.contains("已在新版本修复"));
        assertEquals(0, FeedbackDbHelper.countUnread(app, user));
    }

    @Test
    public void aFeedbackTheServerDoesNotTakeIsNeitherStoredNorCleared() {
        // With the server down, sending has to show the failure toast, keep the text and store no
        // topic.
        server.stop();
        FeedbackActivity screen = openFromTheDrawer().get();
        ((EditText) screen.findViewById(R.id.feedback)).setText("无法登录");
        screen.findViewById(R.id.feedback_send).performClick();

        waitFor(() -> app.getString(R.string.feedback_send_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("无法登录", ((EditText) screen.findViewById(R.id.feedback)).getText().toString());
        assertTrue(FeedbackDbHelper.queryTopics(app, DeviceUtils.getCUID()).isEmpty());
    }

    @Test
    public void aRemovedReplyRecordIsGone() throws Exception {
        FeedbackDataSource store = new FeedbackDataSource(app);
        // queryReplies below uses this payload's userId "u1" and feedbackId 7.
        JSONObject payload = new JSONObject().put("userId", "u1").put("feedbackId", 7)
                .put("replies", new JSONArray().put(new JSONObject().put("content", "已修复").put("time", 1L)));
        FeedbackRecord record = new FeedbackRecord("reply_7", payload, 1L);
        // The reply label makes queryReplies find the record.
        record.setLabel(FeedbackDbHelper.LABEL_REPLY);
        store.upsertRecord(record);
        assertEquals(1, store.queryReplies("u1", 7, null).size());

        store.removeRecord(record);
        assertTrue(store.queryReplies("u1", 7, null).isEmpty());
    }

    @Test
    public void clearResetsTheFormAndItsDraft() {
        FeedbackActivity screen = openFromTheDrawer().get();
        ((EditText) screen.findViewById(R.id.feedback)).setText("画面卡顿");
        ((EditText) screen.findViewById(R.id.contact)).setText("13800000000");
        pickAge(screen, 3);
        Button age = screen.findViewById(R.id.age_spinner);
        // The button shows entry 3 of the age array after picking position 3.
        assertEquals(app.getResources().getStringArray(R.array.feedback_age_array)[3], age.getText().toString());

        // Clear empties both fields and puts the spinner's placeholder text back.
        screen.findViewById(R.id.feedback_clear).performClick();
        assertEquals("", ((EditText) screen.findViewById(R.id.feedback)).getText().toString());
        assertEquals("", ((EditText) screen.findViewById(R.id.contact)).getText().toString());
        assertEquals(app.getString(R.string.feedback_age_spinner), age.getText().toString());

        // A new screen opened without an intent also starts empty, so clear has also reset the
        // saved draft.
        FeedbackActivity again = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        assertEquals("", ((EditText) again.findViewById(R.id.feedback)).getText().toString());
        assertEquals(app.getString(R.string.feedback_age_spinner),
                ((Button) again.findViewById(R.id.age_spinner)).getText().toString());
    }

    private static void waitFor(BooleanSupplier condition) {
        // Up to 200 rounds, each sleeping 50 ms and then running the main looper for 50 ms, which
        // is about 10 seconds at most. A condition that is already true returns without running
        // the looper.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Robolectric's looper may wake this thread: wait on
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Fails with "timed out" if the condition is still false after the last round.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
