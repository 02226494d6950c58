/*
 * Runs the sailor package lookup against a local package server and checks which package is chosen
 * and what is downloaded. Before each test the server gets a packages.json listing three packages
 * and the download URL config points at it. getSailor sends the request, and the listener records
 * every progress report, the downloaded package or the failure text, then counts down a one-shot
 * latch. Each test waits on that latch and checks the chosen version, the file bytes and the
 * progress reports.
 */
package com.baidu.swan.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.baidu.swan.download.sailor.GetSailorRequest;
import com.baidu.swan.download.sailor.SailorZip;
import com.baidu.swan.download.sailor.SwanSailorDownloadCallback;
import com.baidu.swan.download.util.Utils;
import com.baidu.yunapp.wk.devserver.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The sailor package request as the runtime makes it: getSailor asks the package server for the
 * newest package above the installed version, and the download of the record it answers reports
 * its progress to the listener.
 */
@RunWith(RobolectricTestRunner.class)
public class SwanDownloaderTest {

    /**
     * Fresh temporary data root for the server; each test creates its own.
     */
    private Path data;
    private AppServer server;
    /**
     * 40000 bytes, filled in startServer; the tests expect this file to produce more than one
     * progress report.
     */
    private final byte[] sailor100 = new byte[40000];

    /** What the listener heard. */
    private final List<long[]> progress = new ArrayList<>();
    private SailorZip downloaded;
    private String failure;
    /**
     * Count of one: whichever of success or failure comes first releases await, and the other
     * field stays null.
     */
    private final CountDownLatch done = new CountDownLatch(1);

    private final TypeDownloadListener<SailorZip> listener = new TypeDownloadListener<SailorZip>() {
        public void onDownloadProcess(long currentSize, long totalSize) {
            // Each entry is {currentSize, totalSize}, in call order, so the last entry is the
            // final report.
            progress.add(new long[]{currentSize, totalSize});
        }

        public void onDownloadSuccess(SailorZip pkg) {
            downloaded = pkg;
            done.countDown();
        }

        public void onDownloadFail(int errorCode, String errorMsg) {
            // Kept as "code message" so one assertEquals checks both parts, e.g. code 1 with "no
            // newer package" gives "1 no newer package".
            failure = errorCode + " " + errorMsg;
            done.countDown();
        }
    };

    @Before
    public void startServer() throws Exception {
        data = Files.createTempDirectory("server-data");
        Files.copy(Path.of("src/test/resources/server-data/apps.json"), data.resolve("apps.json"));
        Files.createDirectories(data.resolve("files"));
        Files.createDirectories(data.resolve("sailor"));
        for (int i = 0; i < sailor100.length; i++) {
            // Each byte is i * 31 cut to 8 bits, e.g. i = 9 gives 279, stored as 23; the pattern
            // repeats every 256 bytes.
            sailor100[i] = (byte) (i * 31);
        }
        Files.write(data.resolve("files/sailor-100.zip"), sailor100);
        // This three-byte file serves both the version 90 and the version 120 entries.
        Files.write(data.resolve("files/sailor-90.zip"), new byte[]{1, 2, 3});
        // The entries are not in version order, so the chosen package depends on comparing
        // versions, not on list position. Entry 120 lists only the ABI "no-such-abi", and the
        // tests expect it to be passed over.
        Files.writeString(data.resolve("sailor/packages.json"), "["
                + "{\"version_code\": 90, \"version_name\": \"9.0\", \"file\": \"sailor-90.zip\"},"
                + "{\"version_code\": 120, \"version_name\": \"12.0\", \"file\": \"sailor-90.zip\","
                + " \"abis\": [\"no-such-abi\"]},"
                + "{\"version_code\": 100, \"version_name\": \"10.0\", \"file\": \"sailor-100.zip\"}]");
        server = AppServer.start(data.toFile());
        // Set after start because the server's URL is only known then. It is a static setting, so
        // every test sets it again.
        SwanDownloadUrlConfig.setDownloadUrl(server.url() + "swan/getSailor");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theNewestFittingPackageIsParsedAndDownloadedWithItsProgress() throws Exception {
        // With installed code 95: 90 is not newer, 120 is excluded by its ABI, and 100 is left,
        // the newest that fits.
        SwanDownloader.getSailor(new GetSailorRequest("9.5", 95), new SwanSailorDownloadCallback(listener));
        assertTrue(done.await(10, TimeUnit.SECONDS));

        assertNull(failure);
        assertEquals("10.0", downloaded.versionName);
        assertEquals(100, downloaded.versionCode);
        assertEquals(sailor100.length, downloaded.size);
        assertArrayEquals(sailor100, Files.readAllBytes(Path.of(downloaded.filePath)));
        long[] last = progress.get(progress.size() - 1);
        assertEquals(sailor100.length, last[0]);
        assertEquals(sailor100.length, last[1]);
        // More than one report shows progress was streamed, not only reported once at the end.
        assertTrue(progress.size() > 1);
    }

    @Test
    public void noNewerPackageIsReportedAsAFailure() throws Exception {
        // With installed code 100, no fitting entry is above it: 90 is lower and 120 is excluded
        // by its ABI. The result is failure code 1 and no progress.
        SwanDownloader.getSailor(new GetSailorRequest("10.0", 100), new SwanSailorDownloadCallback(listener));
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals("1 no newer package", failure);
        assertNull(downloaded);
        assertTrue(progress.isEmpty());
    }
}
