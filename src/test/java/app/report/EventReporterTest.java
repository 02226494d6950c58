/*
 * Tests StatsReporter under Robolectric against the StatsPart of a local AppServer. report stores
 * events, prepare readies them and upload sends them. Each test checks what the server received:
 * order and counts, no resending on a second upload, events surviving a process restart between
 * prepare and upload, and holding back once three reports were marked for the day.
 */
package app.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.baidu.yunapp.wk.FreshProcess;
import com.baidu.yunapp.wk.devserver.AppServer;
import com.baidu.yunapp.wk.devserver.StatsPart;
import com.daldato.dxservice.stat.StatUtils;
import com.daldato.optimizer.utils.StatsReporter;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's stats: reported events are stored and sent to the report server (the app's server
 * replacement) by EventReporter.
 */
@RunWith(RobolectricTestRunner.class)
public class EventReporterTest {

    private AppServer server;
    private StatsPart stats;

    @Before
    public void setUp() throws Exception {
        FreshProcess.start();
        server = AppServer.start(new File("src/test/resources/server-data")).pointApp();
        stats = server.part(StatsPart.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void reportedEventsReachTheServerOnceInOrder() {
        StatsReporter.report("mp", "ms", 1);
        StatsReporter.report("mp", "mch", 2);
        StatsReporter.report("mp", "mca", 1);
        // prepare runs before upload in every test here.
        StatsReporter.prepare();
        StatsReporter.upload();

        assertEquals(List.of("ms", "mch", "mca"), keys(stats.events()));
        // The "c" field carries the count passed to report; "mch" was reported with 2.
        assertEquals(2, stats.events().get(1).get("c").getAsInt());
        // Every event arrives under one key, the application's package name.
        assertEquals(List.of(RuntimeEnvironment.getApplication().getPackageName()), stats.keys());

        // A second upload sends nothing new, so the events already sent are not kept for
        // resending.
        StatsReporter.upload();
        assertEquals(3, stats.events().size());
    }

    @Test
    public void storedEventsSurviveARestartBeforeTheirUpload() throws Exception {
        StatsReporter.report("mp", "ms", 1);
        StatsReporter.report("mp", "mcu", 1);
        StatsReporter.prepare();

        // A new process before upload; the events still arrive, so prepare stored them beyond
        // memory.
        FreshProcess.start();
        StatsReporter.upload();

        assertEquals(List.of("ms", "mcu"), keys(stats.events()));
    }

    @Test
    public void noMoreThanThreeReportsADay() {
        Context context = RuntimeEnvironment.getApplication();
        // Three marks reach the daily limit, so the upload that follows sends nothing.
        for (int i = 0; i < 3; i++) {
            StatUtils.markReported(context);
        }
        StatsReporter.report("mp", "ms", 1);
        StatsReporter.prepare();

        StatsReporter.upload();

        assertTrue(stats.events().isEmpty());
        // The event held back stays in the "d" event database; dump(10) returns that single event.
        EventDatabase store = new EventDatabase(context, "d");
        store.open();
        try {
            assertEquals(1, store.dump(10).getEvents().length());
        } finally {
            store.close();
        }
    }

    private static List<String> keys(List<JsonObject> events) {
        List<String> keys = new ArrayList<>();
        for (JsonObject event : events) {
            keys.add(event.get("k").getAsString());
        }
        return keys;
    }
}
