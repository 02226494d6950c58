/*
 * Drives a cloud-phone session activity through the share dialog it shows for a device result, and
 * checks what each share button produces. setUp starts a session run, takes its record part, signs
 * in uid 42, opens the activity and waits until its play fragment reports a connection; tearDown
 * stops the run. shown sends a JSON result to onTransparentMsg and polls until the latest dialog
 * is a showing RecordShareDialog, and click presses that dialog's button by label. Tests then read
 * the uploads the record part received, the chooser intent that was started, download requests and
 * toasts.
 */
package com.baidu.gamebox.module.videorecorder;

import static com.baidu.gamebox.module.cloudphone.SessionRun.STAR;
import static com.baidu.yunapp.wk.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.baidu.gamebox.R;
import com.baidu.gamebox.module.cloudphone.CloudPhoneRunningActivity;
import com.baidu.gamebox.module.cloudphone.SessionRun;
import com.baidu.gamebox.module.videorecorder.view.RecordShareDialog;
import com.baidu.gamebox.module.videorecorder.view.ShareGameCircleDialog;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.yunapp.wk.devserver.RecordPart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/**
 * The device's recording result in a session opens the share dialog, whose shares upload the
 * video's record to the upload server's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordShareTest {
    /**
     * A RECORD_RESULT message; the friend-share test expects its video address back unchanged as
     * the upload's video_url.
     */
    private static final String RECORD = "{\"action\": \"RECORD_RESULT\", \"videoUrl\": \"http://127.0.0.1:9/v/1.mp4\","
            + " \"coverUrl\": \"http://127.0.0.1:9/v/1.jpg\"}";
    /**
     * A CAPTURE_RESULT message with a single url, which the keep-capture test expects as the
     * download request's URI.
     */
    private static final String CAPTURE = "{\"action\": \"CAPTURE_RESULT\", \"url\": \"http://127.0.0.1:9/c/1.png\"}";

    private SessionRun run;
    /**
     * Upload requests received by the run's server; records() yields one map of form fields per
     * upload, in arrival order.
     */
    private RecordPart uploads;
    private CloudPhoneRunningActivity activity;

    @Before
    public void setUp() throws Exception {
        run = new SessionRun();
        // The part is taken before the activity opens, so every upload the tests trigger is seen
        // here.
        uploads = run.server.part(RecordPart.class);
        SapiAccount account = new SapiAccount();
        account.uid = "42";
        account.bduss = "bduss-42";
        // The session account sets the uid each upload carries; the friend-share test expects uid
        // "42" from here.
        SapiAccountManager.getInstance().setSession(account);
        activity = run.open(STAR);
        // Each test sends its result only after this wait, so the activity already has a connected
        // play fragment when onTransparentMsg runs.
        waitFor(() -> activity.mPlayFragemnt != null && activity.mPlayFragemnt.connectFlag);
    }

    @After
    public void tearDown() {
        run.stop();
    }

    private RecordShareDialog recorded() {
        return shown(RECORD);
    }

    private RecordShareDialog shown(String result) {
        activity.onTransparentMsg(1000, result, "operation");
        // The dialog may appear after onTransparentMsg returns, so this polls; checking isShowing
        // keeps an earlier, dismissed share dialog from passing.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof RecordShareDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (RecordShareDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(Dialog dialog, int text) {
        // Buttons are taken as direct children of shared_container and each child is cast to
        // Button, so any other child type would throw ClassCastException.
        ViewGroup buttons = dialog.findViewById(R.id.shared_container);
        String label = dialog.getContext().getString(text);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            Button button = (Button) buttons.getChildAt(i);
            // contentEquals compares characters, so a styled CharSequence on the button still
            // matches the plain resource string.
            if (label.contentEquals(button.getText())) {
                button.performClick();
                return;
            }
        }
        // Reaching here means no child carried the label, and the failure names the label looked
        // for.
        throw new AssertionError("no button " + label);
    }

    @Test
    public void sharingARecordingToFriendsUploadsItAndSharesItsPage() {
        RecordShareDialog dialog = recorded();
        click(dialog, R.string.gb_record_share_friend);
        // The dialog closes once the friend share is handled; the upload and the chooser are
        // checked after that.
        waitFor(() -> !dialog.isShowing());
        List<Map<String, String>> records = uploads.records();
        assertEquals(1, records.size());
        // A friend share uploads share_type "2"; the game-circle test expects "1" for its posts.
        assertEquals("2", records.get(0).get("share_type"));
        assertEquals("42", records.get(0).get("uid"));
        assertEquals("http://127.0.0.1:9/v/1.mp4", records.get(0).get("video_url"));
        Application app = RuntimeEnvironment.getApplication();
        // The started activity is a chooser whose EXTRA_INTENT holds the send intent, and its text
        // must be the page URL the server gives for video 1 under RecordPart.ROOT.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(run.server.url() + RecordPart.ROOT + "/videos/1/page", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aRecordingAddressWithAQueryIsUploadedWhole() {
        // The query holds '+', '%2F' and '&', which encoding or decoding would change, so the
        // exact string coming back shows the address was uploaded untouched.
        String video = "http://127.0.0.1:9/v/2.mp4?sign=a+b%2F&e=1";
        click(shown(RECORD.replace("http://127.0.0.1:9/v/1.mp4", video)), R.string.gb_record_share_friend);
        waitFor(() -> uploads.records().size() == 1);
        assertEquals(video, uploads.records().get(0).get("video_url"));
    }

    @Test
    public void theGameCircleTakesTwoPostsASession() {
        // Each round opens a fresh share dialog, picks the game circle, types a title into the
        // first child of the post dialog's content, confirms, and waits until the manager's share
        // count equals the round number.
        for (int i = 1; i <= 2; i++) {
            click(recorded(), R.string.gb_record_share_game_circle);
            Dialog post = ShadowDialog.getLatestDialog();
            assertTrue(post instanceof ShareGameCircleDialog);
            ((EditText) ((ViewGroup) post.findViewById(com.baidu.yunapp.R.id.dx_dialog_content)).getChildAt(0))
                    .setText("第" + i + "局");
            post.findViewById(com.baidu.yunapp.R.id.dx_dialog_ok).performClick();
            // An effectively final copy of i for the lambda below.
            int posts = i;
            waitFor(() -> RecordShareManager.getInstance(activity).getCurrentShareCount() == posts);
        }
        // The second upload carries the second round's title, so records stay in posting order.
        assertEquals("第2局", uploads.records().get(1).get("title"));
        assertEquals("1", uploads.records().get(1).get("share_type"));
        // A third attempt in the same session shows the count warning toast, opens no post dialog
        // and adds no upload.
        click(recorded(), R.string.gb_record_share_game_circle);
        assertEquals(activity.getString(R.string.gb_game_circle_share_count_warning), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ShareGameCircleDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, uploads.records().size());
    }

    @Test
    public void keepingAScreenshotDownloadsIt() {
        RecordShareDialog dialog = shown(CAPTURE);
        click(dialog, R.string.gb_record_share_keep_capture);
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // The capture is enqueued with DownloadManager; the wait ends once exactly one request is
        // recorded.
        waitFor(() -> shadowOf(downloads).getRequestCount() == 1);
        assertEquals("http://127.0.0.1:9/c/1.png", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
        assertEquals(activity.getString(R.string.gb_video_capture_download_toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aScreenshotThatCantBeFetchedForSharingIsToldOnTheMainThread() {
        RecordShareDialog dialog = shown(CAPTURE);
        click(dialog, R.string.gb_record_share_capture);
        // Polls until the failure toast's text is the latest toast, then until the share dialog
        // has closed.
        waitFor(() -> activity.getString(R.string.gb_capture_image_share_failed).equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> !dialog.isShowing());
    }
}
