package com.baidu.gamebox.module.download;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.daldato.download.core.DownloadInfo;
import com.daldato.download.core.DownloadManager;
import com.daldato.optimizer.utils.PackageUtils;

import java.util.Comparator;

/**
 * One row of the download manager: a download and what the lists show of it. type 1 is a download
 * (ongoing tab), type 2 a finished APK (downloaded tab); a finished APK's status is 1 when it can
 * be installed and 3 when its app is installed.
 */
public class DownloadItem implements DownloadManager.Listener {

    public interface Listener {
        void onProgress(DownloadItem item, int percent);

        void onProgressAndSpeed(DownloadItem item, int percent, int bytesPerSec);

        /**
         * @param progress the percent done, or 5 when the download was deleted
         */
        void onStateChanged(DownloadItem item, boolean paused, int progress, int speed);
    }

    public static final int TYPE_DOWNLOAD = 1;
    public static final int TYPE_INSTALL = 2;
    public static final int STATUS_INSTALLABLE = 1;
    public static final int STATUS_INSTALLED = 3;

    public final DownloadInfo info;
    private final Listener listener;

    public String sizeText;
    public String versionText;
    public String label;
    public int type;
    public int status;
    public PackageUtils.PkgInfo installedInfo;
    public PackageInfo pkgInfo;
    public int progress;
    public int speed;
    public long updateTime;

    public DownloadItem(Context context, DownloadInfo info, Listener listener) {
        this.info = info;
        this.listener = listener;
        this.progress = info.getProgress();
        this.updateTime = info.updateTime;
        this.label = info.appName != null ? info.appName : info.pkgName;
    }

    /**
     * Reads what a finished APK says of itself.
     */
    public void prepare(Context context) {
        pkgInfo = info.packageInfo;
        if (pkgInfo == null && info.filePath != null) {
            pkgInfo = context.getPackageManager().getPackageArchiveInfo(info.filePath, 0);
        }
        if (pkgInfo != null && pkgInfo.applicationInfo != null) {
            pkgInfo.applicationInfo.sourceDir = info.filePath;
            pkgInfo.applicationInfo.publicSourceDir = info.filePath;
            CharSequence name = pkgInfo.applicationInfo.loadLabel(context.getPackageManager());
            if (name != null) {
                label = name.toString();
            }
        }
    }

    @Override
    public void onProgress(DownloadInfo info, long current, long total, int bytesPerSec) {
        int percent = total > 0 ? (int) (current * 100 / total) : 0;
        if (bytesPerSec > 0) {
            listener.onProgressAndSpeed(this, percent, bytesPerSec);
        } else {
            listener.onProgress(this, percent);
        }
    }

    @Override
    public void onStateChanged(DownloadInfo info, int state) {
        boolean paused = state == DownloadInfo.STATE_PAUSED || state == DownloadInfo.STATE_FAILED;
        int percent = state == DownloadInfo.STATE_DELETED ? 5 : info.getProgress();
        listener.onStateChanged(this, paused, percent, speed);
    }

    /**
     * Running downloads first, then the most recently changed.
     */
    public static class ItemComparator implements Comparator<DownloadItem> {
        @Override
        public int compare(DownloadItem a, DownloadItem b) {
            boolean runA = a.info.state == DownloadInfo.STATE_RUNNING || a.info.state == DownloadInfo.STATE_PENDING;
            boolean runB = b.info.state == DownloadInfo.STATE_RUNNING || b.info.state == DownloadInfo.STATE_PENDING;
            if (runA != runB) {
                return runA ? -1 : 1;
            }
            return Long.compare(b.updateTime, a.updateTime);
        }
    }

    /**
     * APKs to install first, then the installed ones; each the most recent first.
     */
    public static class InstallComparator implements Comparator<DownloadItem> {
        @Override
        public int compare(DownloadItem a, DownloadItem b) {
            if (a.status != b.status) {
                return a.status == STATUS_INSTALLABLE ? -1 : 1;
            }
            return Long.compare(b.updateTime, a.updateTime);
        }
    }
}
