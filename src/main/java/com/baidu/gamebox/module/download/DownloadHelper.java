package com.baidu.gamebox.module.download;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.baidu.gamebox.common.base.NotificationHelper;
import com.daldato.download.core.DownloadInfo;
import com.daldato.download.core.DownloadManager;
import com.daldato.optimizer.event.EventCenter;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The app's side of the APK downloads: a finished download is installed (through the install
 * notification, or after InstallConfirmActivity when its certificate is not the installed app's),
 * and the install results go out as "com.baidu.yunapp.action.APK_INSTALL_BG_S" / "..._F".
 */
public final class DownloadHelper {

    public static final String ACTION_INSTALL_SUCCESS = "com.baidu.yunapp.action.APK_INSTALL_BG_S";
    public static final String ACTION_INSTALL_FAILURE = "com.baidu.yunapp.action.APK_INSTALL_BG_F";
    public static final String PROJECT = "apk";

    private static boolean sInited;
    /** Packages whose install was offered and whose result is awaited. */
    private static final Set<String> sAwaiting = new HashSet<>();

    private DownloadHelper() {
    }

    public static synchronized void init(Context context) {
        if (sInited) {
            return;
        }
        sInited = true;
        final Context app = context.getApplicationContext();
        getDownloadManager(app).addListener(new DownloadManager.Listener() {
            @Override
            public void onProgress(DownloadInfo info, long current, long total, int bytesPerSec) {
            }

            @Override
            public void onStateChanged(DownloadInfo info, int state) {
                if (state == DownloadInfo.STATE_DONE) {
                    install(app, info);
                }
            }
        });
        EventCenter.getInstance().register(new EventCenter.Listener() {
            @Override
            public void onEvent(EventCenter.Event event) {
                if (!(event instanceof EventCenter.PackageEvent) || event.type == EventCenter.TYPE_PACKAGE_REMOVED) {
                    return;
                }
                String pkg = ((EventCenter.PackageEvent) event).packageName;
                synchronized (DownloadHelper.class) {
                    if (!sAwaiting.remove(pkg)) {
                        return;
                    }
                }
                DownloadManager manager = getDownloadManager(app);
                DownloadInfo info = manager.find(pkg);
                if (info != null) {
                    manager.setInstallState(info, DownloadInfo.INSTALL_DONE);
                    sendInstallResult(app, (int) info.id, PROJECT, pkg, true);
                }
            }
        });
    }

    /**
     * Forgets the installs that wait for their result.
     */
    public static synchronized void reset() {
        sAwaiting.clear();
    }

    public static DownloadManager getDownloadManager(Context context) {
        return DownloadManager.getInstance(context);
    }

    /**
     * Offers the downloaded APK for install.
     */
    public static void install(Context context, DownloadInfo info) {
        synchronized (DownloadHelper.class) {
            sAwaiting.add(info.pkgName);
        }
        if (!sameCertificate(context, info)) {
            InstallConfirmActivity.start(context, PROJECT, info.pkgName, info.appName, info.filePath, (int) info.id);
        } else {
            NotificationHelper.show(context, info.pkgName, info.filePath, null,
                    installResultIntent(context, (int) info.id, PROJECT, info.pkgName));
        }
    }

    /**
     * Whether the APK may replace what is installed: nothing is installed under its package, or
     * the APK is signed as the installed app is. An APK whose certificate can't be read counts as
     * different.
     */
    static boolean sameCertificate(Context context, DownloadInfo info) {
        PackageInfo installed;
        try {
            installed = context.getPackageManager().getPackageInfo(info.pkgName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
        PackageInfo apk = info.packageInfo;
        if (apk == null || apk.signatures == null || installed.signatures == null) {
            return false;
        }
        return new HashSet<Signature>(Arrays.asList(apk.signatures))
                .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
    }

    public static void sendInstallResult(Context context, int id, String project, String pkg, boolean success) {
        Intent intent = success ? resultIntent(context, ACTION_INSTALL_SUCCESS, id, project, pkg)
                : installResultIntent(context, id, project, pkg);
        intent.putExtra("extra.success", success);
        context.sendBroadcast(intent);
    }

    /**
     * The result of an install that did not happen.
     */
    public static Intent installResultIntent(Context context, int id, String project, String pkg) {
        Intent intent = resultIntent(context, ACTION_INSTALL_FAILURE, id, project, pkg);
        intent.putExtra("extra.success", false);
        return intent;
    }

    private static Intent resultIntent(Context context, String action, int id, String project, String pkg) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        intent.putExtra("extra.id", id);
        intent.putExtra("extra.project", project);
        intent.putExtra("extra.pkg", pkg);
        return intent;
    }
}
