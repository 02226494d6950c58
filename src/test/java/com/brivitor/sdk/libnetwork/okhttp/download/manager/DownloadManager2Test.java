/*
 * Observes a download whose address is empty and expects the observable to signal an
 * IllegalArgumentException rather than a value.
 */
package com.brivitor.sdk.libnetwork.okhttp.download.manager;

import static com.baidu.yunapp.wk.Waits.waitFor;
import static org.junit.Assert.assertTrue;

import com.brivitor.sdk.libnetwork.okhttp.download.DownloadInfo2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The download queue: what an observer of a task is told.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManager2Test {

    @Test
    public void aTaskWithNoAddressEndsInAnError() {
        AtomicReference<Throwable> error = new AtomicReference<>();
        DownloadManager2.getInstance().observeDownload(new DownloadInfo2("", "/sdcard/game.apk"))
                .subscribe(info -> { }, error::set);

        // The error may arrive after subscribe returns, so the test polls until the error consumer
        // has stored it, then checks its type.
        waitFor(() -> error.get() != null);
        assertTrue(error.get() instanceof IllegalArgumentException);
    }
}
