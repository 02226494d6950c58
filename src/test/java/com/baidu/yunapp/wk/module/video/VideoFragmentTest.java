/*
 * Puts VideoFragment into a plain FragmentActivity over a temporary server serving 30 videos, ids
 * 1 to 30, each 95 s long with 5 likes. Tests wait for the adapter to fill, read it through ids,
 * trigger the next page with loadMore, and check the like requests that VideoPart recorded.
 * Waiting alternates real sleeps, for the network threads, with advancing the main looper, for the
 * fragment's posted work.
 */
package com.baidu.yunapp.wk.module.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.yunapp.wk.FreshProcess;
import com.baidu.yunapp.wk.R;
import com.baidu.yunapp.wk.devserver.AppServer;
import com.baidu.yunapp.wk.devserver.VideoPart;
import com.baidu.yunapp.wk.module.video.adapter.VideoListAdapter;
import com.baidu.yunapp.wk.module.video.holder.CommonVideoItemHolder;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The video feed as a fragment transaction puts it on a screen, over the app server's videos.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoFragmentTest {

    private AppServer server;
    private FragmentActivity activity;
    private VideoFragment fragment;

    @Before
    public void start() throws Exception {
        Path data = Files.createTempDirectory("server-data");
        Files.copy(Path.of("src/test/resources/server-data/apps.json"), data.resolve("apps.json"));
        Files.createDirectories(data.resolve("video"));
        StringBuilder videos = new StringBuilder();
        for (int id = 1; id <= 30; id++) {
            videos.append(id == 1 ? "" : ",").append("{\"id\": ").append(id).append(", \"title\": \"video ")
                    .append(id).append("\", \"videoUrl\": \"http://v.example/").append(id)
                    .append(".mp4\", \"videoDuration\": 95, \"videoViewCount\": 10, \"likeCount\": 5}");
        }
        Files.writeString(data.resolve("video/videos.json"), "[" + videos + "]");
        server = AppServer.start(data.toFile()).pointApp();
        FreshProcess.start();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new VideoFragment();
        // commitNow attaches the fragment synchronously to the resumed activity, so mRecyclerView
        // exists once setup returns.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
    }

    @After
    public void stop() {
        // The player manager is a single shared instance, so playback from one test is released
        // before the next one starts.
        GSYVideoManager.releaseAllVideos();
        server.stop();
    }

    /**
     * Runs up to 300 rounds of 20 ms sleep plus 20 ms of looper time, about 6 s in all. The final
     * assert makes a timeout fail the test.
     */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Ids in adapter order; the cast relies on the fragment's adapter being a VideoListAdapter.
     */
    private List<Integer> ids() {
        VideoListAdapter adapter = (VideoListAdapter) fragment.mRecyclerView.getAdapter();
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ids.add(adapter.getItem(i).id);
        }
        return ids;
    }

    /**
     * Scrolls to the last item, lets the layout run, then calls onScrollStateChanged with IDLE
     * directly, since no real gesture reaches the list here to end a scroll.
     */
    private void loadMore() {
        RecyclerView list = fragment.mRecyclerView;
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
    }

    @Test
    public void theFeedShowsTheFirstPageAndLoadMoreTheNext() throws Exception {
        // No earlier session: the feed starts half way down the server's newest id.
        waitUntil(() -> ids().size() == 8);
        // Eight ids, newest first, starting at 14. The extra idle lays out the rows so that holder
        // 0 exists.
        assertEquals(List.of(14, 13, 12, 11, 10, 9, 8, 7), ids());
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder first = fragment.mRecyclerView.findViewHolderForAdapterPosition(0);
        assertEquals("video 14", ((TextView) first.itemView.findViewById(com.baidu.yunapp.R.id.video_title)).getText().toString());
        // 95 s formats as minutes and seconds, 01:35.
        assertEquals("01:35", ((TextView) first.itemView.findViewById(com.baidu.yunapp.R.id.video_duration_text)).getText().toString());

        loadMore();
        waitUntil(() -> ids().size() == 14);
        // The second page brings the remaining 6 ids down to 1, so the list stops at 14 entries.
        assertEquals(List.of(14, 13, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1), ids());
    }

    @Test
    public void aLikeIsSentOnceAfterItsDelay() throws Exception {
        waitUntil(() -> ids().size() == 8);
        shadowOf(Looper.getMainLooper()).idle();
        CommonVideoItemHolder holder = (CommonVideoItemHolder) fragment.mRecyclerView.findViewHolderForAdapterPosition(0);
        VideoPart videos = server.part(VideoPart.class);

        holder.mVideoLikeContainer.performClick();
        // The count updates at once, 5 + 1 = 6, while the request waits: none is sent at 500 ms,
        // and one is sent after 1100 ms in all.
        assertEquals("6", holder.mVideoLikeCountTextView.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(videos.likeRequests().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitUntil(() -> videos.likeRequests().size() == 1);
        assertEquals(List.of("14:true"), videos.likeRequests());
        // The like is also stored locally, where isVideoLike reads it as 1 for id 14.
        waitUntil(() -> VideoConfigMgr.isVideoLike(activity, 14) == 1);

        // Unliked and liked again within the delay: the server already holds the like.
        holder.mVideoLikeContainer.performClick();
        holder.mVideoLikeContainer.performClick();
        // 1.5 s of looper time plus a real 300 ms leave room for any second request, which must
        // not appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Thread.sleep(300);
        assertEquals(List.of("14:true"), videos.likeRequests());
    }

    @Test
    public void theUpdateBroadcastRestartsTheFeedAtTheVideoAndPlaysIt() throws Exception {
        waitUntil(() -> ids().size() == 8);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The broadcast is limited to the app's package. Id 25 restarts the feed at 25 down to 18,
        // eight items, and the first row plays from position 0.
        activity.sendBroadcast(new Intent(VideoFragment.UPDATE_ACTION).setPackage(activity.getPackageName())
                .putExtra(VideoFragment.EXTRA_GAME_VIDEO_ID, 25));
        waitUntil(() -> !ids().isEmpty() && ids().get(0) == 25);
        assertEquals(List.of(25, 24, 23, 22, 21, 20, 19, 18), ids());
        waitUntil(() -> GSYVideoManager.instance().isPlaying());
        assertEquals(0, GSYVideoManager.instance().getPlayPosition());
        assertEquals(CommonVideoItemHolder.TAG, GSYVideoManager.instance().getPlayTag());
    }
}
