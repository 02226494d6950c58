/*
 * Starts one HTTP GET on a new thread and copies the body into a file. Every listener callback is
 * posted to the main looper, in this order: onStart with the body's declared length, then
 * onProgress after each chunk is written, then onFinish. onFinish gets true, or false with the
 * exception. download owns the thread. fetch does the request and the copy and throws on a failed
 * response, which download turns into the failed onFinish.
 */
package com.brivitor.sdk.basic.helper;

import android.os.Handler;
import android.os.Looper;

import com.brivitor.sdk.basic.callback.DownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads one file on a thread of its own and tells its listener on the main thread.
 */
public class SdkDownLoader {

    /**
     * One client is shared by every instance, so all downloads reuse its connection pool.
     */
    private static final OkHttpClient sClient = new OkHttpClient();

    private final Handler mMain = new Handler(Looper.getMainLooper());

    public void download(String url, String path, DownloadListener listener) {
        new Thread(() -> {
            try {
                fetch(url, new File(path), listener);
                mMain.post(() -> listener.onFinish(true, null));
            } catch (IOException | RuntimeException e) {
                mMain.post(() -> listener.onFinish(false, e));
            }
        }, "SdkDownLoader").start();
    }

    private void fetch(String url, File file, DownloadListener listener) throws IOException {
        // Try-with-resources closes the response, and with it the connection, on every exit, the
        // throw below included.
        try (Response response = sClient.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code());
            }
            // contentLength is -1 when the server sends no length, so onStart and onProgress can
            // then get a total of -1.
            long total = response.body().contentLength();
            mMain.post(() -> listener.onStart(total));
            File parent = file.getParentFile();
            if (parent != null) {
                // The mkdirs result is not checked; if the folder can't be made, FileOutputStream
                // throws and onFinish reports false.
                parent.mkdirs();
            }
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    // The lambda needs an effectively final copy of done. Each chunk posts its own
                    // running total, e.g. two 8192-byte reads post 8192, then 16384.
                    long written = done;
                    mMain.post(() -> listener.onProgress(total, written));
                }
            }
        }
    }
}
