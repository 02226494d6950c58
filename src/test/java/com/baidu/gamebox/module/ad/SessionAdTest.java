/*
 * Tests the session's ad flow at two levels. The session tests give STAR the UNION_FIRST setting,
 * set AdManager's shared play count, optionally fill an ad into AdPart, and open the running
 * activity. They then check whether the ad dialog shows, how many ad requests AdPart recorded, and
 * whether a device got leased. The other tests call AdRequest.fetchAdResource or
 * AdManager.fetchAdInfo directly and build AdDialog or ExcitationAdActivity by hand, with
 * ShadowMediaPlayer scripted for VIDEO_URL. AdManager is got per context through getInstance, so
 * each test sets the play count it relies on.
 */
package com.baidu.gamebox.module.ad;

import static com.baidu.gamebox.module.cloudphone.SessionRun.STAR;
import static com.baidu.yunapp.wk.Waits.idle;
import static com.baidu.yunapp.wk.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.baidu.gamebox.module.cloudgame.model.AppSettingInfo;
import com.baidu.gamebox.module.cloudphone.CloudPhoneRunningActivity;
import com.baidu.gamebox.module.cloudphone.SessionRun;
import com.baidu.yunapp.wk.devserver.AdPart;
import com.baidu.yunapp.wk.devserver.GameBoxPart;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.List;

/**
 * The session's ads, against the ad servers' stand-in (no ad unless the test fills one).
 */
@RunWith(RobolectricTestRunner.class)
public class SessionAdTest {
    /** Union channel, ad first, an ad due after two plays without one, play on when none comes. */
    private static final String UNION_FIRST = "{\"isAdFront\": true, \"adChannel\": 1, \"adCommon\": true,"
            + " \"adPicOrVideo\": true, \"noClickAdCount\": 2, \"isAdFailPlay\": true}";
    /**
     * The same URL is written into the video ad's JSON and used as the ShadowMediaPlayer
     * data-source key. Media info or an exception registered for it therefore reaches the player
     * that opens the ad's video.
     */
    private static final String VIDEO_URL = "http://127.0.0.1:9/ad/video.mp4";

    private SessionRun run;
    private AdPart ads;
    private Context context;

    @Before
    public void setUp() throws Exception {
        run = new SessionRun();
        ads = run.server.part(AdPart.class);
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        run.stop();
    }

    /**
     * Parses a literal into a Gson object. Text that is not a JSON object makes getAsJsonObject
     * throw.
     */
    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /**
     * A union-channel big-picture ad. It uses the field names jumpurl and picurl_list, while the
     * video ad below uses jumpUrl; each is sent to the app exactly as written.
     */
    private static JsonObject bigPic() {
        return json("{\"layout\": \"bigPic\", \"title\": \"星海新服\", \"name\": \"星海\", \"desc\": \"今日开服\","
                + " \"jumpurl\": \"http://127.0.0.1:9/landing\", \"picurl_list\": [\"http://127.0.0.1:9/pic.png\"]}");
    }

    /**
     * The video ad's duration is a string of 15. The encourageInfo score of 4.5 is what
     * adRequestParsesEachChannel reads back as encourage.score.
     */
    private static JsonObject video() {
        return json("{\"layout\": \"video\", \"title\": \"山海奇遇\", \"name\": \"山海\", \"jumpUrl\": \"http://127.0.0.1:9/landing\","
                + " \"videoInfo\": {\"videoUrl\": \"" + VIDEO_URL + "\", \"videoDuration\": \"15\"},"
                + " \"encourageInfo\": {\"downloads\": \"10万\", \"score\": \"4.5\"}}");
    }

    @Test
    public void aDueAdShowsBeforePlay() throws Exception {
        run.game(STAR, "setting", UNION_FIRST);
        // UNION_FIRST has noClickAdCount 2, so a count of 2 makes an ad due on this play.
        AdManager.getInstance(context).setGamePlayCount(2);
        ads.fillUnion(AdManager.COMMON_PID, 7, bigPic());
        CloudPhoneRunningActivity activity = run.open(STAR);
        waitFor(() -> activity.mAdDialog != null && activity.mAdDialog.isShowing());
        // The first recorded request must carry the common placement id, the one the ad was filled
        // under.
        assertEquals(AdManager.COMMON_PID, ads.asked().get(0).get("pid"));
        assertEquals(7, activity.mAdDialog.mAdInfo.adCommonInfo.id);
        // After the dialog is up, 300 ms of idling must bring no device lease: with the ad first,
        // play waits while the ad shows.
        idle(java.time.Duration.ofMillis(300));
        assertTrue(run.server.part(GameBoxPart.class).leased().isEmpty());
    }

    @Test
    public void aVideoAdWhoseVideoCanNotBeOpenedStaysUp() {
        ads.fillUnion(AdManager.COMMON_PID, 7, video());
        AdManager manager = AdManager.getInstance(context);
        // The fetch is asynchronous, so the next line waits until AdManager holds the parsed ad
        // before the dialog is built from it.
        manager.fetchAdInfo(null, AppSettingInfo.AdChannel.TYPE_ORIGINAL, AdRequest.AdRequestType.TYPE_AD_COMMON);
        waitFor(() -> manager.getAdInfo() != null);
        // Registered before the dialog shows, so the player that the dialog prepares for VIDEO_URL
        // fails with this IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(VIDEO_URL), new IOException("unreachable"));
        AdDialog dialog = new AdDialog(Robolectric.buildActivity(Activity.class).setup().get(),
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, null);
        dialog.show();
        SurfaceView video = dialog.findViewById(com.baidu.gamebox.R.id.ad_video);
        // Robolectric never creates a surface by itself. Calling surfaceCreated on each registered
        // callback is what starts the video setup that then fails.
        for (SurfaceHolder.Callback callback : shadowOf(video).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(video.getHolder());
        }
        // A video that cannot be opened leaves the dialog showing; it is not dismissed.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void withNoAdFilledPlayGoesOn() throws Exception {
        run.game(STAR, "setting", UNION_FIRST);
        AdManager.getInstance(context).setGamePlayCount(2);
        CloudPhoneRunningActivity activity = run.open(STAR);
        // A lease is the sign that play went on. By then one ad request has been made, it returned
        // nothing, and no ad dialog was ever created.
        waitFor(() -> !run.server.part(GameBoxPart.class).leased().isEmpty());
        assertEquals(1, ads.asked().size());
        assertNull(activity.mAdDialog);
    }

    @Test
    public void aPlayWithTheAdNotDueFetchesNoneAndCounts() throws Exception {
        run.game(STAR, "setting", UNION_FIRST);
        // A count of 1 is below noClickAdCount 2, so no ad is requested. The play raises the count
        // to 2.
        AdManager.getInstance(context).setGamePlayCount(1);
        run.open(STAR);
        waitFor(() -> !run.server.part(GameBoxPart.class).leased().isEmpty());
        assertTrue(ads.asked().isEmpty());
        assertEquals(2, AdManager.getInstance(context).getGamePlayCount());
    }

    @Test
    public void adRequestParsesEachChannel() {
        // Only the excitation placement is filled, with ad id 11, so the common placement below
        // gets nothing.
        ads.fillUnion(AdManager.EXCITATION_PID, 11, video());
        AdInfo union = AdRequest.fetchAdResource(context, AppSettingInfo.AdChannel.TYPE_ORIGINAL,
                AdRequest.AdRequestType.TYPE_AD_EXCITATION);
        assertEquals(AdInfo.AdStatus.SUCCESS, union.adStatus);
        assertEquals(11, union.adCommonInfo.id);
        assertEquals(VIDEO_URL, union.videoInfo.videoUrl);
        assertEquals("4.5", union.encourage.score);
        // extraParam joins the placement id and the ad id with a dash; for ad 11 that is
        // EXCITATION_PID followed by -11.
        assertEquals(AdManager.EXCITATION_PID + "-11", union.extraParam);
        // Nothing for the common placement.
        assertNull(AdRequest.fetchAdResource(context, AppSettingInfo.AdChannel.TYPE_ORIGINAL,
                AdRequest.AdRequestType.TYPE_AD_COMMON));

        // The own channel returns null while nothing has been filled for it.
        assertNull(AdRequest.fetchAdResource(context, AppSettingInfo.AdChannel.TYPE_OWN,
                AdRequest.AdRequestType.TYPE_AD_COMMON));
        JsonObject own = json("{\"id\": 3, \"layout\": \"bigPicDownload\", \"title\": \"云游戏\", \"name\": \"游帮帮\","
                + " \"picUrlList\": [\"http://127.0.0.1:9/own.png\"], \"downloadUrl\": \"http://127.0.0.1:9/app.apk\","
                + " \"appInfo\": {\"appName\": \"游帮帮\", \"apkName\": \"com.baidu.yunapp\"}}");
        // Two own ads are filled: id 2 without download URL or app info, then id 3 with both. The
        // assertions expect id 3, with its picture list and apk name.
        ads.fillOwn(json("{\"id\": 2, \"layout\": \"bigPicDownload\", \"title\": \"no download\", \"name\": \"x\","
                + " \"picUrlList\": [\"http://127.0.0.1:9/x.png\"]}"));
        ads.fillOwn(own);
        AdInfo ownAd = AdRequest.fetchAdResource(context, AppSettingInfo.AdChannel.TYPE_OWN,
                AdRequest.AdRequestType.TYPE_AD_COMMON);
        assertEquals(3, ownAd.adCommonInfo.id);
        assertEquals(List.of("http://127.0.0.1:9/own.png"), ownAd.picUrlList);
        assertEquals("com.baidu.yunapp", ownAd.adDownloadInfo.apkName);
    }

    /**
     * The start ad's rewarded video, as the session opens it (its ad fetched from the union
     * channel), after three plays without an ad; each watched video gives adEncourageCount plays.
     */
    private ActivityController<ExcitationAdActivity> rewardedVideo() {
        ads.fillUnion(AdManager.EXCITATION_PID, 11, video());
        AdManager manager = AdManager.getInstance(context);
        // Sets STAR's ad setting and a play count of 3. After this, a completed video is expected
        // to leave the count at 1, and a cancelled one to leave it at 3.
        manager.setAdSetting(STAR, 3, 2, false, 0);
        manager.setGamePlayCount(3);
        manager.fetchAdInfo(null, AppSettingInfo.AdChannel.TYPE_ORIGINAL, AdRequest.AdRequestType.TYPE_AD_EXCITATION);
        waitFor(() -> manager.getAdInfo() != null);
        // MediaInfo takes a duration and a preparation delay: 15000 ms matches the ad's
        // videoDuration of 15 seconds, and 0 prepares at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO_URL), new ShadowMediaPlayer.MediaInfo(15000, 0));
        // setup runs create, start and resume, so the returned activity has read the ad that
        // AdManager fetched above.
        return Robolectric.buildActivity(ExcitationAdActivity.class).setup();
    }

    @Test
    public void aCompletedRewardedVideoGrantsItsReward() {
        ActivityController<ExcitationAdActivity> screen = rewardedVideo();
        ExcitationAdActivity activity = screen.get();
        MediaPlayer player = activity.mMediaPlayer;
        // Fires the completion listener as if the video played to the end. The 50 ms idle lets the
        // activity handle it before back is pressed.
        shadowOf(player).invokeCompletionListener();
        idle(java.time.Duration.ofMillis(50));
        // After completion, back finishes the activity with RESULT_OK, and the shared play count
        // goes from 3 to 1.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1, AdManager.getInstance(context).getGamePlayCount());
    }

    @Test
    public void aRewardedVideoBackFromTheBackgroundIsNotYetWatched() {
        ActivityController<ExcitationAdActivity> screen = rewardedVideo();
        ExcitationAdActivity activity = screen.get();
        // As on a phone: a call in a wrong state is an error, which then ends the video.
        shadowOf(activity.mMediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        SurfaceHolder holder = activity.mVideoSurface.getHolder();
        activity.surfaceCreated(holder);
        idle(java.time.Duration.ofMillis(50));
        // Pause, surface destroyed, then resume is what returning from the background looks like.
        // Back must then not finish the activity, since the video has not been watched.
        screen.pause();
        activity.surfaceDestroyed(holder);
        screen.resume();
        idle(java.time.Duration.ofMillis(50));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aRewardedVideoClosedEarlyGrantsNone() {
        ActivityController<ExcitationAdActivity> screen = rewardedVideo();
        ExcitationAdActivity activity = screen.get();
        // Back before completion opens the exit dialog. Its cancel button finishes with
        // RESULT_CANCELED and leaves the count at 3.
        activity.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertNotNull(exit);
        exit.findViewById(com.baidu.yunapp.R.id.dx_dialog_cancel).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(3, AdManager.getInstance(context).getGamePlayCount());
    }
}
