// Stand-in for the mini-app runtime's package manager (com.baidu.swan.pms, a host program, not served): the downloader:
// fetches a package's download_url into its file (the callback's path, or the package manager's
// folder in the app's files), reports progress as it goes, and checks the size and MD5 at the end.
package com.baidu.swan.pms.network.download.task;

import android.text.TextUtils;

import com.baidu.searchbox.common.runtime.AppRuntime;
import com.baidu.swan.pms.model.PMSError;
import com.baidu.swan.pms.model.PMSPackage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class PMSDownloadManager {

    public static final int ERROR_DOWNLOAD = 2201;
    public static final int ERROR_CHECK = 2202;

    private static final PMSDownloadManager sInstance = new PMSDownloadManager();

    private PMSDownloadManager() {
    }

    public static PMSDownloadManager get() {
        return sInstance;
    }

    public TaskHandler createTaskHandler(PMSDownloadTask<?> task) {
        return task == null ? null : new TaskHandler(task);
    }

    public static final class TaskHandler {
        private final PMSDownloadTask<PMSPackage> mTask;

        @SuppressWarnings("unchecked")
        TaskHandler(PMSDownloadTask<?> task) {
            mTask = (PMSDownloadTask<PMSPackage>) task;
        }

        void run() {
            PMSPackage pkg = mTask.mPackage;
            PMSDownStreamCallbackGuard<PMSPackage> callback = mTask.mCallback;
            String path = callback.getDownloadPath(pkg);
            if (TextUtils.isEmpty(path)) {
                File dir = new File(AppRuntime.getAppContext().getFilesDir(), "pms");
                path = new File(dir, pkg.bundleId + "_" + pkg.versionCode).getPath();
            }
            pkg.filePath = path;
            pkg.currentSize = 0;
            callback.onDownloadStart(pkg);
            try {
                String md5 = fetch(pkg, callback);
                if (pkg.currentSize != pkg.size
                        || (!TextUtils.isEmpty(pkg.md5) && !pkg.md5.equalsIgnoreCase(md5))) {
                    callback.onDownloadError(pkg, new PMSError(ERROR_CHECK, "size or md5 mismatch"));
                    return;
                }
                callback.onDownloadFinish(pkg);
            } catch (IOException e) {
                callback.onDownloadError(pkg, new PMSError(ERROR_DOWNLOAD, String.valueOf(e.getMessage())));
            }
        }

        private static String fetch(PMSPackage pkg, PMSDownStreamCallbackGuard<PMSPackage> callback)
                throws IOException {
            File file = new File(pkg.filePath);
            File dir = file.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot make " + dir);
            }
            MessageDigest digest;
            try {
                digest = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                throw new IOException(e);
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(pkg.downloadUrl).openConnection();
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + connection.getResponseCode());
                }
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                        digest.update(buffer, 0, n);
                        pkg.currentSize += n;
                        callback.onDownloadProgress(pkg);
                    }
                }
            } finally {
                connection.disconnect();
            }
            return String.format("%032x", new BigInteger(1, digest.digest()));
        }
    }
}
