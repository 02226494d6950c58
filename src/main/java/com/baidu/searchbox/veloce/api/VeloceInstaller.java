/*
 * Installs plugin apps into the runtime in two ways. installApk hands an APK already on disk to
 * VeloceCore, then checks that the requested package really is installed. install runs on a
 * background task: it downloads a zip while hashing it, marks the app's database row as pending,
 * and primes VeloceInstallManager's callback, progress and state. It then has the manager install
 * the app and relays the result through finish.
 */
package com.baidu.searchbox.veloce.api;

import android.content.Context;
import android.os.RemoteException;

import com.baidu.searchbox.veloce.api.launch.InstallFileUtils;
import com.baidu.searchbox.veloce.api.launch.VeloceInstallManager;
import com.baidu.searchbox.veloce.common.db.PackageDatabase;
import com.baidu.searchbox.veloce.common.db.VeloceAppInfo2;
import com.baidu.searchbox.veloce.common.util.HashUtils;
import com.baidu.searchbox.veloce.common.util.TaskExecutor;
import com.baidu.searchbox.veloce.common.util.log.VeloceLog;
import com.baidu.searchbox.veloce.interfaces.download.OnVeloceAppInstallCallback;
import com.baidu.veloce.VeloceCore;
import com.baidu.veloce.install.IVeloceInstallCallback;
import com.baidu.veloce.pm.IAppInstallCallback;
import com.baidu.veloce.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.DigestInputStream;
import java.security.MessageDigest;

/**
 * Installs a plugin APK that the host already has on disk into the runtime.
 */
public class VeloceInstaller {
    public static final String TAG = "VeloceInstaller";
    /** The APK held another package than the one asked for. */
    public static final int INSTALL_FAILED_WRONG_PACKAGE = -5;

    private static volatile VeloceInstaller sInstance;

    public static VeloceInstaller getInstance() {
        if (sInstance == null) {
            synchronized (VeloceInstaller.class) {
                if (sInstance == null) {
                    sInstance = new VeloceInstaller();
                }
            }
        }
        return sInstance;
    }

    /**
     * Installs the APK at apkPath; the callback gets VeloceCore's result, or
     * INSTALL_FAILED_WRONG_PACKAGE when the APK is not packageName.
     */
    public void installApk(final String packageName, String apkPath, final IVeloceInstallCallback callback) {
        VeloceCore.getInstance().install(apkPath, 0, new IAppInstallCallback.Stub() {
            @Override
            public void onInstallFinished(int result) throws RemoteException {
                // A success code alone is not trusted: if the APK installed some other package,
                // packageName is still absent and the caller gets INSTALL_FAILED_WRONG_PACKAGE
                // (-5) instead.
                if (result == VeloceCore.INSTALL_SUCCEEDED && !VeloceCore.isAppInstalled(packageName)) {
                    result = INSTALL_FAILED_WRONG_PACKAGE;
                }
                VeloceLog.info(TAG, "installApk " + packageName + " result=" + result);
                if (callback != null) {
                    callback.onInstallFinished(result);
                }
            }
        });
    }

    /**
     * Downloads the app's zip from the URL into its download folder, records it as waiting to be
     * installed (with the MD5 that the caller recorded for it, if any, which the install checks),
     * and installs it through VeloceInstallManager; the callback gets the install's progress and
     * its result (1 done, 0 failed, 2 bad download).
     */
    public void install(Context context, final String packageName, final String url, boolean option,
            final OnVeloceAppInstallCallback callback) {
        // The application context is used so the background task does not hold the caller's
        // activity; the caller's own context is the fallback when there is none.
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        TaskExecutor.runInBackground(new Runnable() {
            @Override
            public void run() {
                // The file name is the lowercase hex MD5 of the package name's bytes plus ".zip",
                // so a package always downloads to the same file and a new download overwrites the
                // old one.
                File zip = new File(InstallFileUtils.getPackageDownloadDir(app, packageName),
                        HashUtils.md5Hex(packageName.getBytes(), false) + ".zip");
                String md5 = download(url, zip);
                VeloceLog.info(TAG, "install " + packageName + " from " + url + " md5=" + md5);
                // A failed download ends here with result 2, before the database or the install
                // manager is touched.
                if (md5 == null) {
                    finish(callback, 2);
                    return;
                }
                PackageDatabase database = PackageDatabase.getInstance();
                // An existing row keeps its other columns; a package without a row gets a fresh
                // one whose state is NOT_INSTALLED.
                VeloceAppInfo2 info = database.getAppInfo(app, packageName);
                if (info == null) {
                    info = new VeloceAppInfo2();
                    info.packageName = packageName;
                }
                // The pending flag is saved before the manager starts, so isAppRecorded reports
                // the download as waiting to be installed.
                info.setPending(true);
                database.saveAppInfo(app, info);
                VeloceInstallManager manager = VeloceInstallManager.getInstance();
                // These are fields on the manager object, and each call to install overwrites
                // them, replacing the callback and resetting the progress.
                manager.installCallback = callback;
                manager.installProgress = 0;
                manager.setState(VeloceInstallManager.InstallState.STATE_INSTALLING);
                // The progress task first runs 200 ms later, after the state has been set to
                // installing.
                TaskExecutor.postDelayed(manager.progressRunnable, 200);
                manager.installApp(app, packageName, new IVeloceInstallCallback.Stub() {
                    @Override
                    public void onInstallFinished(int result) {
                        finish(callback, result);
                    }
                });
            }
        });
    }

    /**
     * Reports to a possibly null callback; a RemoteException from it is logged and swallowed, so
     * it cannot escape the background task or the install stub.
     */
    private static void finish(OnVeloceAppInstallCallback callback, int result) {
        try {
            if (callback != null) {
                callback.onInstallFinished(result);
            }
        } catch (RemoteException e) {
            VeloceLog.logException(TAG, e);
        }
    }

    /**
     * @return the MD5 of what was downloaded, or null when the download failed
     */
    private static String download(String url, File dest) {
        HttpURLConnection connection = null;
        try {
            // getResponseCode sends the request; any status other than 200 counts as failure and
            // leaves dest untouched.
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // The MD5 is updated as the bytes are written, so the data is read only once;
            // try-with-resources closes both streams before the digest is taken.
            try (InputStream in = new DigestInputStream(connection.getInputStream(), digest);
                 OutputStream out = new FileOutputStream(dest)) {
                byte[] buffer = new byte[8192];
                for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                    out.write(buffer, 0, n);
                }
            }
            return HashUtils.hex(digest.digest(), false);
        } catch (Exception e) {
            VeloceLog.error(TAG, "download " + url + " failed", e);
            // A partly written file is removed so a broken download is not left in the download
            // folder.
            FileUtil.deleteRecursively(dest);
            return null;
        } finally {
            // Disconnect runs on every path, including the early return for a non-200 status.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
