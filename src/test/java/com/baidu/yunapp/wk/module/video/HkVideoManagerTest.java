/*
 * Tests HkVideoManager's daily lists, its watch-time report and its ad follow-up against a
 * temporary server whose video/daily directory starts empty. The list helper writes one day's file
 * for a tag, and load asks the manager for one type and waits for the first change code on a
 * shared queue. firstPage and morePage then read what that load kept. Later change codes, such as
 * the ad notice, arrive on the same queue.
 */
package com.baidu.yunapp.wk.module.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.baidu.yunapp.wk.FreshProcess;
import com.baidu.yunapp.wk.devserver.AppServer;
import com.baidu.yunapp.wk.devserver.VideoPart;
import com.baidu.yunapp.wk.module.video.model.HkVideoList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The daily video lists: today's list of a tag, or yesterday's when today has none.
 */
@RunWith(RobolectricTestRunner.class)
public class HkVideoManagerTest {

    private Path data;
    private AppServer server;
    /**
     * Unbounded, so every change code the manager posts is kept in order. JUnit makes a new test
     * instance for each test, so codes never carry across tests.
     */
    private final BlockingQueue<Integer> changes = new LinkedBlockingQueue<>();

    @Before
    public void startServer() throws Exception {
        data = Files.createTempDirectory("server-data");
        Files.copy(Path.of("src/test/resources/server-data/apps.json"), data.resolve("apps.json"));
        Files.createDirectories(data.resolve("video/daily"));
        server = AppServer.start(data.toFile()).pointApp();
        FreshProcess.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Local date daysAgo days back. The 24L makes the product a long, since daysAgo * 86,400,000
     * would overflow an int from 25 days on.
     */
    private static String day(int daysAgo) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - daysAgo * 24L * 3600 * 1000));
    }

    /**
     * Writes count videos for a tag and day to video/daily/<tag><date>.json. For example,
     * list("dm", 1, 12) gives vids dm1-0 to dm1-11, each 60 s long.
     */
    private void list(String tag, int daysAgo, int count) throws Exception {
        StringBuilder videos = new StringBuilder();
        for (int i = 0; i < count; i++) {
            videos.append(i == 0 ? "" : ",").append("{\"vid\": \"").append(tag).append(daysAgo).append('-').append(i)
                    .append("\", \"title\": \"v").append(i).append("\", \"videoUrl\": \"http://v.example/")
                    .append(i).append(".mp4\", \"duration\": 60}");
        }
        Files.writeString(data.resolve("video/daily/" + tag + day(daysAgo) + ".json"),
                "{\"videoList\": [" + videos + "]}");
    }

    /**
     * Polls for the first change code for up to 10 s; the assert fails on a timeout instead of
     * unboxing null.
     */
    private int load(int type) throws InterruptedException {
        HkVideoManager.Companion.getInstance().getHkVideo(type, changes::add);
        Integer change = changes.poll(10, TimeUnit.SECONDS);
        assertTrue(change != null);
        return change;
    }

    private static List<String> vids(List<HkVideoList.HkVideoDetail> page) {
        List<String> vids = new ArrayList<>();
        for (HkVideoList.HkVideoDetail detail : page) {
            vids.add(detail.getVid());
        }
        return vids;
    }

    @Test
    public void yesterdaysListIsUsedWhenTodayHasNone() throws Exception {
        list("dm", 1, 12);
        Files.writeString(data.resolve("video/ads.json"),
                "{\"dm1-1\": {\"actionRule\": null, \"logId\": \"ad-log-1\"}}");
        HkVideoManager manager = HkVideoManager.Companion.getInstance();

        assertEquals(HkVideoManager.DATA_CHANGE_REFRESH_SUCCESS, load(1));
        // Of 12 videos, the first page holds 10 and the next page the other 2, after which a
        // further page is empty. The served URL comes back with ?pd=45 appended.
        List<HkVideoList.HkVideoDetail> first = manager.firstPage(1);
        assertEquals(10, first.size());
        assertEquals("dm1-0", first.get(0).getVid());
        assertEquals("http://v.example/0.mp4?pd=45", first.get(0).getVideoUrl());
        assertEquals(List.of("dm1-10", "dm1-11"), vids(manager.morePage(1)));
        assertTrue("past the end", manager.morePage(1).isEmpty());
        // The ad of the list's second video follows.
        assertEquals(Integer.valueOf(HkVideoManager.DATA_CHANGE_AD), changes.poll(10, TimeUnit.SECONDS));
        assertEquals("ad-log-1", manager.getAdInfo(1).getAdInfo().getLogId());

        // Once today's file exists, a reload picks it over yesterday's.
        list("dm", 0, 3);
        assertEquals(HkVideoManager.DATA_CHANGE_REFRESH_SUCCESS, load(1));
        assertEquals(List.of("dm0-0", "dm0-1", "dm0-2"), vids(manager.firstPage(1)));
    }

    @Test
    public void watchTimeIsAddedUpAtTheServer() throws Exception {
        VideoPart videos = server.part(VideoPart.class);
        HkVideoManager.Companion.getInstance().updateHKVideo(30);
        HkVideoManager.Companion.getInstance().updateHKVideo(45);
        // The two reports are sent in the background, so this polls up to 200 × 20 ms, about 4 s,
        // for their 30 + 45 = 75 seconds.
        for (int i = 0; i < 200 && videos.watchSeconds() < 75; i++) {
            Thread.sleep(20);
        }
        assertEquals(75, videos.watchSeconds());
    }

    @Test
    public void noListForTodayOrYesterdayFailsAndLeavesNothing() throws Exception {
        // A list two days old is neither today's nor yesterday's, so the load fails and no page is
        // kept.
        list("gx", 2, 3);
        assertEquals(HkVideoManager.DATA_CHANGE_REFRESH_FAILED, load(2));
        assertTrue(HkVideoManager.Companion.getInstance().firstPage(2).isEmpty());
    }
}
