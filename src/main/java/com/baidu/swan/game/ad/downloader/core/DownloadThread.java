/*
 * Runs one download on the manager's pool. It claims the download by moving it from
 * PREPARE_DOWNLOAD or WAIT to DOWNLOADING, opens an HTTP connection and copies the body into the
 * file in 8 KB chunks. After each chunk it raises the progress and tells the listener. It checks
 * before the first write and after each read that it may still go on. On failure it sets
 * DOWNLOAD_FAILED and passes a network DownloadException to the response.
 */
package com.baidu.swan.game.ad.downloader.core;

import com.baidu.swan.game.ad.downloader.config.DownloadConfig;
import com.baidu.swan.game.ad.downloader.exception.DownloadException;
import com.baidu.swan.game.ad.downloader.interfaces.IDownloadResponse;
import com.baidu.swan.game.ad.downloader.model.DownloadInfo;
import com.baidu.swan.game.ad.downloader.model.DownloadState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches one download into its file. A download that already has bytes on disk asks for the rest
 * (Range) and appends, unless the server sends the whole file again. It stops as soon as its status
 * leaves DOWNLOADING or its task is no longer the manager's running one (paused, removed, or paused
 * and resumed by a new thread), and then no longer touches the file.
 */
public class DownloadThread implements Runnable {

    private static final int BUFFER_SIZE = 8192;

    private final IDownloadResponse mDownloadResponse;
    private final DownloadInfo mDownloadInfo;
    private final DownloadProgressListener mProgressListener;

    public DownloadThread(IDownloadResponse downloadResponse, DownloadInfo downloadInfo,
                          DownloadProgressListener progressListener) {
        mDownloadResponse = downloadResponse;
        mDownloadInfo = downloadInfo;
        mProgressListener = progressListener;
    }

    private boolean downloading() {
        return mDownloadInfo.getStatus() == DownloadState.DOWNLOADING.value()
                && mProgressListener.isCurrent();
    }

    @Override
    public void run() {
        // A task dropped before its turn, or a download already in another state, is skipped with
        // no status change.
        if (!mProgressListener.isCurrent()
                || mDownloadInfo.getStatus() != DownloadState.PREPARE_DOWNLOAD.value()
                && mDownloadInfo.getStatus() != DownloadState.WAIT.value()) {
            return;
        }
        mDownloadInfo.setStatus(DownloadState.DOWNLOADING.value());
        mDownloadResponse.onStatusChanged(mDownloadInfo);
        HttpURLConnection connection = null;
        try {
            File file = new File(mDownloadInfo.getPath());
            File dir = file.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot make " + dir);
            }
            // Resumes only from bytes that are both on disk and counted: a 5000-byte file with
            // progress 4096 gives have 4096 and a request for bytes=4096-.
            long have = file.isFile() ? Math.min(file.length(), mDownloadInfo.getProgress()) : 0;
            connection = (HttpURLConnection) new URL(mDownloadInfo.getUri()).openConnection();
            connection.setRequestMethod(DownloadConfig.METHOD);
            if (have > 0) {
                connection.setRequestProperty("Range", "bytes=" + have + "-");
            }
            int code = connection.getResponseCode();
            // A pause during the connect stops here, before the file is touched.
            if (!downloading()) {
                return;
            }
            // Only a 206 answer to a Range request appends. A 200 answer overwrites the file from
            // byte 0, and a 206 without a Range request fails.
            boolean append = have > 0 && code == HttpURLConnection.HTTP_PARTIAL;
            if (code != HttpURLConnection.HTTP_OK && !append) {
                throw new IOException("HTTP " + code);
            }
            long start = append ? have : 0;
            // Bytes on disk past the resume point are cut off, so the appended body follows byte
            // have exactly.
            if (append && file.length() > have) {
                try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
                    raf.setLength(have);
                }
            }
            long length = connection.getContentLengthLong();
            mDownloadInfo.setProgress(start);
            // The size covers the whole file: resuming at 4096 with a 10000-byte body gives 14096.
            // An unknown length (-1) leaves the size at 0 until the end.
            mDownloadInfo.setSize(length >= 0 ? start + length : 0);
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(file, append)) {
                byte[] buffer = new byte[BUFFER_SIZE];
                int n;
                // The check follows each read, so when the download stops the last chunk read is
                // dropped unwritten.
                while ((n = in.read(buffer)) > 0 && downloading()) {
                    out.write(buffer, 0, n);
                    mDownloadInfo.setProgress(mDownloadInfo.getProgress() + n);
                    mProgressListener.onProgress();
                }
            }
            // A stop during the copy ends the thread here without success, and the status set by
            // whoever stopped it stands.
            if (!downloading()) {
                return;
            }
            if (length < 0) {
                // When no length was announced, the bytes read become the size.
                mDownloadInfo.setSize(mDownloadInfo.getProgress());
            }
            mProgressListener.onDownloadSuccess();
        } catch (IOException e) {
            // The listener hears first, so the manager frees the entry before the failed status
            // goes out.
            mProgressListener.onDownloadFailed();
            DownloadException exception = new DownloadException(DownloadException.CODE_NETWORK, e.getMessage(), e);
            mDownloadInfo.setException(exception);
            mDownloadInfo.setStatus(DownloadState.DOWNLOAD_FAILED.value());
            mDownloadResponse.onStatusChanged(mDownloadInfo);
            mDownloadResponse.handleException(exception);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * What the task hears of its thread, and whether the task is still the manager's running one.
     */
    public interface DownloadProgressListener {
        void onProgress();

        void onDownloadSuccess();

        void onDownloadFailed();

        /**
         * False once the manager has dropped or replaced the task; the thread then stops.
         */
        boolean isCurrent();
    }
}
