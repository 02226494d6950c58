/*
 * Singleton that runs the update APK download on one background thread. startDownload skips the
 * network when needDownload finds a matching file already present. Otherwise download streams the
 * body to data.file and broadcasts start and progress. Every run ends with one completion
 * broadcast carrying the verified result. stopDownload only raises a flag that the copy loop polls
 * between reads.
 */
package com.daldato.appupdate;

import android.content.Context;
import android.content.Intent;

import app.settings.Logger;
import app.update.util.UpdateManager;
import app.update.util.UpdateUtils;

import com.baidu.yunapp.wk.repoter.MtjStatsHelper;
import com.baidu.yunapp.wk.utils.ApkUtil;
import com.daldato.library.dxbase.DXBConfig;
import com.daldato.library.dxbase.DXBNetworkState;
import com.daldato.library.network.DownloadInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Downloads and installs the update that UpdateManager knows. The download's state goes out as
 * {@link UpdateConstants#ACTION_DOWNLOAD_STATUS} broadcasts; the finished file is checked with
 * UpdateUtils.verifyDownloadedFile (the update's MD5) before it is reported done.
 */
public class UpdateAgent {

    // Download status codes, as UpdateUtils.convertDownloadStatus takes them.
    private static final int STATUS_SUCCESS = 200;
    /**
     * Codes that download returns in place of STATUS_SUCCESS for cancel, no network, file, HTTP
     * status and I/O failures.
     */
    private static final int STATUS_CANCELED = 193;
    private static final int STATUS_WAITING_FOR_NETWORK = 195;
    private static final int STATUS_FILE_ERROR = 492;
    private static final int STATUS_UNHANDLED_HTTP_CODE = 494;
    private static final int STATUS_HTTP_DATA_ERROR = 495;

    /**
     * Volatile for the double-checked locking in getInstance, so no thread sees a half-built
     * agent.
     */
    private static volatile UpdateAgent sInstance;

    private final Context mContext;
    private Thread mDownload;
    /**
     * Volatile because it is written by the caller's thread and read by the download thread.
     */
    private volatile boolean mStopped;

    private UpdateAgent(Context context) {
        mContext = context;
    }

    public static UpdateAgent getInstance(Context context) {
        if (sInstance == null) {
            synchronized (UpdateAgent.class) {
                if (sInstance == null) {
                    sInstance = new UpdateAgent(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    /**
     * @return false when the known update's APK is already downloaded and checked
     */
    public boolean needDownload() {
        UpdateInfo info = UpdateManager.getInstance(mContext).getUpdateInfo();
        if (info == null || !info.available || info.downloadData == null || info.downloadData.file == null) {
            return true;
        }
        File apk = info.downloadData.file;
        // A missing file or an MD5 that differs from the update's checksum means the file must be
        // fetched again.
        return !apk.isFile() || !String.valueOf(info.checksum).equals(UpdateUtils.computeFileMd5(apk.getPath()));
    }

    /**
     * Starts downloading the update to data.file, unless a download runs; an APK that is already
     * there is reported done at once.
     */
    public synchronized void startDownload(final DownloadInfo data) {
        // At most one download thread at a time: a call while the thread is alive is dropped.
        if (UpdateUtils.isThreadAlive(mDownload) || data == null || data.file == null) {
            return;
        }
        final UpdateInfo info = UpdateManager.getInstance(mContext).getUpdateInfo();
        if (info == null || !info.available) {
            return;
        }
        // Reset before each start, so a stop requested while no download ran does not cancel the
        // next one.
        mStopped = false;
        mDownload = new Thread(new Runnable() {
            @Override
            public void run() {
                int status = needDownload() ? download(data) : STATUS_SUCCESS;
                int result = UpdateUtils.verifyDownloadedFile(data, status, info.checksum);
                if (DXBConfig.SHOULD_LOG) {
                    Logger.log("update download: status " + status + ", result " + result);
                }
                Intent done = status(data, "method-complete");
                // verifyDownloadedFile returns -1 on success; "extra-result" then carries 0, and
                // the error code otherwise.
                done.putExtra("extra_success", result == -1);
                done.putExtra("extra-result", result == -1 ? 0 : result);
                send(done);
            }
        }, "update-download");
        mDownload.start();
    }

    private int download(DownloadInfo data) {
        if (!DXBNetworkState.isNetworkAvailable(mContext)) {
            return STATUS_WAITING_FOR_NETWORK;
        }
        File parent = data.file.getParentFile();
        if (parent != null) {
            // Creates missing directories; a failure here shows up as STATUS_FILE_ERROR when the
            // stream is opened.
            parent.mkdirs();
        }
        HttpURLConnection conn = null;
        try {
            conn = DXBNetworkState.openConnection(mContext, data.url);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return STATUS_UNHANDLED_HTTP_CODE;
            }
            // getContentLength gives -1 when the server sends no length; then percent stays 0 and
            // no progress broadcasts go out.
            long size = conn.getContentLength();
            long done = 0;
            Intent start = status(data, "method-start");
            start.putExtra("extra-bytesSoFar", done);
            start.putExtra("extra-file-size", size);
            send(start);
            OutputStream out;
            try {
                out = new FileOutputStream(data.file);
            } catch (IOException e) {
                return STATUS_FILE_ERROR;
            }
            try (InputStream in = conn.getInputStream()) {
                byte[] buffer = new byte[8192];
                int lastPercent = 0;
                for (int n; (n = in.read(buffer)) > 0; ) {
                    // The flag is checked after each read and before writing, so a cancel removes
                    // the partial file instead of keeping it.
                    if (mStopped) {
                        out.close();
                        data.file.delete();
                        return STATUS_CANCELED;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    // Progress is sent only when the whole percent changes, at most about 100
                    // times: with size 1,000,000, bytes 8,192 give 0% and 16,384 give 1%.
                    int percent = size > 0 ? (int) (done * 100 / size) : 0;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        Intent progress = status(data, "method-progress");
                        progress.putExtra("extra-bytesSoFar", done);
                        progress.putExtra("extra-file-size", size);
                        send(progress);
                    }
                }
            } finally {
                out.close();
            }
            return STATUS_SUCCESS;
        } catch (IOException e) {
            // Any I/O error, whether connecting, reading or writing, maps to
            // STATUS_HTTP_DATA_ERROR.
            return STATUS_HTTP_DATA_ERROR;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private Intent status(DownloadInfo data, String method) {
        Intent intent = new Intent(UpdateConstants.ACTION_DOWNLOAD_STATUS);
        intent.putExtra("extra-method", method);
        intent.putExtra("extra-filename", data.file.getPath());
        return intent;
    }

    private void send(Intent intent) {
        // Limited to this package and to receivers holding its UPDATE permission.
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent, UpdateConstants.permission(mContext.getPackageName()));
    }

    /**
     * Stops a running download; it reports itself canceled.
     */
    public void stopDownload() {
        mStopped = true;
    }

    /**
     * Deletes the downloaded APK of the known update.
     */
    public void clearDownload() {
        UpdateInfo info = UpdateManager.getInstance(mContext).getUpdateInfo();
        if (info != null && info.downloadData != null && info.downloadData.file != null) {
            info.downloadData.file.delete();
        }
    }

    /**
     * Opens the system installer on the downloaded APK of the known update.
     */
    public void installApk() {
        UpdateInfo info = UpdateManager.getInstance(mContext).getUpdateInfo();
        if (info != null && info.available) {
            ApkUtil.installApkFromDownLoad(info.downloadURL);
        }
    }

    public void reportEvent(String event) {
        MtjStatsHelper.reportEvent("app_update", event);
    }
}
