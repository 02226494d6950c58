/*
 * Tests the download library's dispatcher under Robolectric against a local AppServer, which is
 * rebuilt for each test from copied fixtures. The cases are a whole download with progress, a
 * stopped download resumed by a Range request, a resume dropped because the server's file changed,
 * a missing file, and a blocking upload. Downloads reach dest through a sibling ".tmp" file. The
 * Listener gathers callbacks that arrive asynchronously and opens latches that the test thread
 * awaits with timeouts. The test then checks the files on disk and the requests that FilesPart
 * recorded.
 */
package app.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baidu.yunapp.wk.FreshProcess;
import com.baidu.yunapp.wk.devserver.AppServer;
import com.baidu.yunapp.wk.devserver.FilesPart;
import com.daldato.library.network.NetworkRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Downloads and posts of the download library against the app's server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadDispatcherTest {

    private AppServer server;
    private FilesPart files;
    private Context context;
    private File dest;

    @Before
    public void setUp() throws Exception {
        FreshProcess.start();
        // A fresh temp directory per test means every server starts from the same apps.json and
        // game.apk.
        Path data = Files.createTempDirectory("server-data");
        Files.copy(new File("src/test/resources/server-data/apps.json").toPath(), data.resolve("apps.json"));
        Files.createDirectories(data.resolve("files"));
        Files.copy(new File("src/test/resources/server-data/files/game.apk").toPath(),
                data.resolve("files/game.apk"));
        server = AppServer.start(data.toFile());
        files = server.part(FilesPart.class);
        context = RuntimeEnvironment.getApplication();
        // The partial download lives beside this path as "game.apk.tmp", which the tests inspect.
        dest = new File(context.getCacheDir(), "apk/game.apk");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void downloadRunsToDoneWithProgress() throws Exception {
        // false: this listener never stops its task.
        Listener listener = new Listener(false);
        enqueue(listener, 0);

        assertTrue(listener.done.await(20, TimeUnit.SECONDS));
        assertEquals(200, listener.request.resultCode);
        byte[] expected = Files.readAllBytes(files.file("game.apk").toPath());
        assertArrayEquals(expected, Files.readAllBytes(dest.toPath()));
        // The last progress value must equal the file's full length, so progress reports
        // cumulative bytes rather than per-chunk sizes.
        assertEquals(expected.length, listener.last);
        assertEquals(expected.length, listener.request.expectedSize);
        // Once the download completes, only dest remains; no partial file is left behind.
        assertFalse(new File(dest.getPath() + ".tmp").exists());
    }

    @Test
    public void stoppedDownloadResumesFromWhatItHolds() throws Exception {
        Listener first = new Listener(true);
        // task is set only after enqueue returns, and onProgress may already be running by then,
        // hence the wait loop in onProgress.
        first.task = enqueue(first, 0);
        assertTrue(first.stopped.await(20, TimeUnit.SECONDS));
        // This gives the stopped download time to halt, so the .tmp length read next is the size
        // that the resume will see.
        Thread.sleep(300);
        File part = new File(dest.getPath() + ".tmp");
        long held = part.length();
        // A size strictly between 0 and the full length proves the first run stopped partway.
        assertTrue(held > 0 && held < files.file("game.apk").length());
        assertFalse(dest.exists());

        Listener second = new Listener(false);
        enqueue(second, 0);
        assertTrue(second.done.await(20, TimeUnit.SECONDS));
        // onStart's previousTransferredSize reports the bytes already held, so the second run
        // resumes instead of restarting.
        assertEquals(held, second.started);
        List<FilesPart.Get> gets = files.gets();
        // One GET per run: the first has no Range header, and the second asks for the rest from
        // the held offset, e.g. held 8192 gives "bytes=8192-".
        assertEquals(2, gets.size());
        assertNull(gets.get(0).range);
        assertEquals("bytes=" + held + "-", gets.get(1).range);
        // The resume also sends an If-Match value, letting the server reject it if the file has
        // changed.
        assertTrue(gets.get(1).ifMatch != null);
        assertArrayEquals(Files.readAllBytes(files.file("game.apk").toPath()), Files.readAllBytes(dest.toPath()));
    }

    @Test
    public void fileChangedOnTheServerIsDownloadedAgainWhole() throws Exception {
        Listener first = new Listener(true);
        first.task = enqueue(first, 0);
        assertTrue(first.stopped.await(20, TimeUnit.SECONDS));
        Thread.sleep(300);
        // 20000 bytes cycling a to z, unlike the fixture apk.
        byte[] changed = new byte[20000];
        for (int i = 0; i < changed.length; i++) {
            changed[i] = (byte) ('a' + i % 26);
        }
        Files.write(files.file("game.apk").toPath(), changed);
        // Moves the modification time forward so it differs from the one the first run saw, even
        // if the write lands within the same second.
        files.file("game.apk").setLastModified(System.currentTimeMillis() + 5000);

        Listener second = new Listener(false);
        enqueue(second, 0);
        assertTrue(second.done.await(30, TimeUnit.SECONDS));
        // 200 rather than a partial answer, and content equal to the new bytes, show the held part
        // was discarded and the file fetched whole.
        assertEquals(200, second.request.resultCode);
        assertArrayEquals(changed, Files.readAllBytes(dest.toPath()));
    }

    @Test
    public void missingFileEndsWithAnError() throws Exception {
        Listener listener = new Listener(false);
        NetworkRequest request = new NetworkRequest(server.url() + "files/none.apk", dest.getPath());
        request.allowedNetworkTypes = -1;
        // Posts a task directly instead of calling enqueueDownload, using the NetworkRequest built
        // above.
        DownloadDispatcher.getInstance().post(new DownloadTask(context, request, listener));
        assertTrue(listener.done.await(20, TimeUnit.SECONDS));
        // The listener still gets onComplete, with resultCode 9 rather than an HTTP status, and no
        // file is created at dest.
        assertEquals(9, listener.request.resultCode);
        assertFalse(dest.exists());
    }

    @Test
    public void postSendsTheFileAndWaitsForTheAnswer() throws Exception {
        byte[] body = "a file to upload\n".getBytes(StandardCharsets.UTF_8);
        // postAndWait blocks until the server answers and returns its status code.
        int code = DownloadDispatcher.getInstance().postAndWait(context, 69634,
                server.url() + "upload/log.txt?id=7", body, null, "test");

        assertEquals(200, code);
        List<FilesPart.Upload> uploads = files.uploads();
        assertEquals(1, uploads.size());
        // The server records the last path segment as the name and the query string apart from it.
        assertEquals("log.txt", uploads.get(0).name);
        assertEquals("id=7", uploads.get(0).query);
        assertArrayEquals(body, uploads.get(0).body);
    }

    /**
     * Every test downloads the same URL to dest, so a second enqueue finds the .tmp file that the
     * first one left.
     */
    private Stoppable enqueue(Listener listener, long delayMillis) {
        return DownloadDispatcher.getInstance().enqueueDownload(context, 1, server.url() + "files/game.apk",
                "test", dest.getPath(), 0, -1, listener, false, delayMillis);
    }

    /**
     * Sleeps 10 ms; on interrupt it sets the flag again so the interruption is not lost.
     */
    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Records callbacks for the tests. Its fields are written on the download side and read by the
     * test thread.
     */
    private static final class Listener implements DownloadListener {
        final boolean stopAtFirst;
        final CountDownLatch done = new CountDownLatch(1);
        final CountDownLatch stopped = new CountDownLatch(1);
        volatile Stoppable task;
        volatile NetworkRequest request;
        /**
         * Stays -1 until onStart runs.
         */
        volatile long started = -1;
        volatile long last;

        Listener(boolean stopAtFirst) {
            this.stopAtFirst = stopAtFirst;
        }

        @Override
        public void onStart(@NonNull Context context, @NonNull NetworkRequest request, long previousTransferredSize) {
            started = previousTransferredSize;
        }

        @Override
        public void onProgress(@NonNull Context context, @NonNull NetworkRequest request, long currentTransferredSize) {
            // Every progress value must exceed the previous one.
            assertTrue(currentTransferredSize > last);
            last = currentTransferredSize;
            // The stop happens only on the first progress call, because the latch count is 0 after
            // countDown.
            if (stopAtFirst && stopped.getCount() > 0) {
                this.request = request;
                // Waits up to 500 × 10 ms = 5 s for the test thread to store the task returned by
                // enqueue.
                for (int i = 0; i < 500 && task == null; i++) {
                    sleep();
                }
                task.stop();
                stopped.countDown();
            }
        }

        @Override
        public void onComplete(@NonNull Context context, @NonNull NetworkRequest request, @Nullable byte[] data) {
            // The request is kept so the test can read resultCode and expectedSize after done
            // opens.
            this.request = request;
            done.countDown();
        }
    }
}
