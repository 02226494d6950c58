/*
 * Wraps the FileDownloader library to download app packages into the app's external cache
 * directory, reporting every task's state through one LiveData stream. The library identifies a
 * task by its URL and target path, and the path is derived from the package name and install
 * package type. Status, byte counts, pause and delete all recompute that id from these values
 * rather than storing it. startDownload attaches a listener that copies library status and byte
 * counts into the DownloadApp carried as the task tag, then republishes that same object. One
 * shared instance is created by with(), and its constructor sets up FileDownloader.
 */
package com.baidu.gamebooster.boosterengine.booster.download;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import android.content.Context;
import androidx.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.baidu.gamebooster.boosterengine.booster.data.bean.DownloadApp;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.FileDownloadServiceProxy;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import org.zeroturnaround.zip.commons.FileUtils;

public class Downloader {


    /**
     * Created by the first with() call. Later calls ignore their context argument.
     */
    private static Downloader instance;

    /**
     * Emits whichever DownloadApp just changed. Every task reports to this one stream, so
     * observers must check which app arrived.
     */
    private final MutableLiveData<DownloadApp> _downloadAppStates = new MutableLiveData<>();

    private final Context context;

    private Downloader(Context context) {
        this.context = context;

        // The library is set up before any FileDownloader.getImpl() call in this class, and the
        // network thread pool is capped at 5.
        FileDownloader.setup(context);
        FileDownloader.getImpl().setMaxNetworkThreadCount(5);
    }

    public static Downloader with(Context context) {
        if (instance == null) {
            instance = new Downloader(context);
        }
        return instance;
    }

    public String getFilePath(DownloadApp app) {
        // Example: package com.example.game with an install type whose toString is APK gives the
        // cache directory path followed by /com.example.game.apk.
        return getDownloadDir() + File.separator + app.packageName + "." + app.installPkgType.toString().toLowerCase();
    }

    /**
     * Returns an empty string when there is no context or no external cache directory is
     * available.
     */
    public String getDownloadDir() {
        if (context != null) {
            File file = context.getExternalCacheDir();
            if (file != null) {
                return file != null ? file.getPath() : "";
            }
        }
        return "";
    }


    public void startDownload(@NonNull final DownloadApp app) {


        // Only the progress status counts as downloading, so a task that is pending, connecting,
        // paused or failed passes this check. For such a task, a new task is created for the same
        // URL and path.
        if (isDownloading(app) || isDownloaded(app)) {
            return;
        }
        BaseDownloadTask task = FileDownloader.getImpl().create(app.url)
                .setPath(getFilePath(app))
                .setListener(new FileDownloadLargeFileListener() {

                    // Time of the last error toast for this listener, -1 until one is shown. Each
                    // startDownload call creates its own listener, so this throttle works per
                    // task.
                    private long mEventTime = -1;

                    @Override
                    protected void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                        // The tag is the DownloadApp set just before start(), so each callback
                        // mutates and republishes the caller's own object.
                        DownloadApp downloadApp = (DownloadApp) task.getTag();
                        downloadApp.downloadStatus = task.getStatus();

                        // This callback uses postValue; the others use setValue, which LiveData
                        // only allows on the main thread.
                        _downloadAppStates.postValue(downloadApp);

                        Log.d("######", "downloader:" + downloadApp.name + ":pending:" + getStringState(downloadApp.downloadStatus));
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {

                        DownloadApp downloadApp = (DownloadApp) task.getTag();
                        downloadApp.soFarBytes = soFarBytes;
                        downloadApp.totalBytes = totalBytes;
                        // Takes the library's measured speed. The paused callback resets it to 0,
                        // so a stopped task shows no speed.
                        downloadApp.speedBytes = task.getSpeed();
                        downloadApp.downloadStatus = task.getStatus();


                        _downloadAppStates.setValue(downloadApp);

                        Log.d("######", "downloader:" + downloadApp.name + ":progress:" + soFarBytes + "/" + totalBytes + ":" + getStringState(downloadApp.downloadStatus));
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                        DownloadApp downloadApp = (DownloadApp) task.getTag();
                        downloadApp.soFarBytes = soFarBytes;
                        downloadApp.totalBytes = totalBytes;
                        downloadApp.speedBytes = 0;
                        downloadApp.downloadStatus = task.getStatus();
                        _downloadAppStates.setValue(downloadApp);
                        Log.d("######", "downloader:" + downloadApp.name + ":paused:" + getStringState(downloadApp.downloadStatus));
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        DownloadApp downloadApp = (DownloadApp) task.getTag();
                        downloadApp.downloadStatus = task.getStatus();
                        _downloadAppStates.setValue(downloadApp);

                        Log.d("######", "downloader:" + downloadApp.name + ":completed:" + getStringState(downloadApp.downloadStatus));
                        Log.d("######", "downloader:" + isDownloadedByCheckFile(downloadApp));
                        // Asks the download service to clear its data for this task id once the
                        // download has completed.
                        FileDownloadServiceProxy.getImpl().clearTaskData(task.getId());

                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        DownloadApp downloadApp = (DownloadApp) task.getTag();
                        downloadApp.downloadStatus = task.getStatus();

                        _downloadAppStates.setValue(downloadApp);


                        // Shows at most one toast per 500 ms for this task. For example, errors at
                        // 1000, 1300 and 1600 ms give toasts at 1000 and 1600 only, because 1600
                        // minus 1000 exceeds 500.
                        if (mEventTime < 0 || System.currentTimeMillis() - mEventTime > 500) {
                            Toast.makeText(context, "网络异常，下载失败", Toast.LENGTH_LONG).show();
                            mEventTime = System.currentTimeMillis();
                        }

                        Log.d("######", "downloader:" + downloadApp.name + ":error:" + e);
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {


                        DownloadApp downloadApp = (DownloadApp) task.getTag();
                        downloadApp.downloadStatus = task.getStatus();
                        _downloadAppStates.setValue(downloadApp);

                        Log.d("######", "downloader:" + downloadApp.name + ":warn:" + getStringState(downloadApp.downloadStatus));
                    }
                });

        task.setTag(app).start();
    }

    /**
     * Maps a FileDownloadStatus byte to its constant name for logging. Unknown values give an
     * empty string.
     */
    public String getStringState(byte status) {

        if (status == FileDownloadStatus.INVALID_STATUS)
            return "INVALID_STATUS";
        if (status == FileDownloadStatus.error)
            return "error";
        if (status == FileDownloadStatus.paused)
            return "paused";
        if (status == FileDownloadStatus.completed)
            return "completed";
        if (status == FileDownloadStatus.warn)
            return "warn";
        if (status == FileDownloadStatus.pending)
            return "pending";
        if (status == FileDownloadStatus.connected)
            return "connected";
        if (status == FileDownloadStatus.progress)
            return "progress";
        if (status == FileDownloadStatus.retry)
            return "retry";
        if (status == FileDownloadStatus.started)
            return "started";


        return "";
    }


    public void pauseDownload(DownloadApp app) {
        // The id is the one the library derives from the URL and file path, so it matches the task
        // that startDownload created for this app.
        int id = getDownloadAppID(app);
        FileDownloader.getImpl().pause(id);
    }


    public void updateDownloadApp(DownloadApp app) {

        // Refreshes the app's id, status and byte counts from the library. Each of the getters
        // below recomputes the id from the URL and path.
        app.downloadTaskID = getDownloadAppID(app);
        app.downloadStatus = getDownloadAppStatus(app);
        app.soFarBytes = getDownloadAppSoFar(app);
        app.totalBytes = getDownloadAppTotal(app);

    }

    public List<DownloadApp> pauseAll(List<DownloadApp> pauseApps) {
        List<DownloadApp> downloadingApps = new ArrayList<>();

        for (DownloadApp app : pauseApps) {
            // Reads the stored downloadStatus field, not the live status, and returns the apps
            // with a positive value so the caller can restart them with startAll. The library then
            // pauses every running task, not only those in the list.
            if (app.downloadStatus > 0) {
                downloadingApps.add(app);
            }
        }

        FileDownloader.getImpl().pauseAll();
        return downloadingApps;
    }

    public void startAll(List<DownloadApp> startApps) {
        for (DownloadApp app : startApps) {
            // Each app goes through startDownload's checks, so finished or in-progress tasks are
            // skipped.
            startDownload(app);
        }
    }

    /**
     * 获取正在下载的数目
     */
    public int getDownloadingCount(List<DownloadApp> apps) {
        int count = 0;
        for (DownloadApp app : apps) {
            // Counts only the stored progress status, not pending or connected, and does not query
            // the library.
            if (app.downloadStatus == FileDownloadStatus.progress) {
                count++;
            }
        }
        return count;
    }


    public byte getDownloadAppStatus(DownloadApp app) {
        // Asks the library for the status it holds for this URL and path pair.
        return FileDownloader.getImpl().getStatus(app.url, getFilePath(app));
    }


    public long getDownloadAppSoFar(DownloadApp app) {
        int id = getDownloadAppID(app);
        return FileDownloader.getImpl().getSoFar(id);
    }

    public long getDownloadAppTotal(DownloadApp app) {
        long totalBytes = 0;
        byte status = getDownloadAppStatus(app);

        // For a completed task the size comes from the file on disk; File.length gives 0 if the
        // file is missing. Otherwise the library's recorded total is used.
        if (status == FileDownloadStatus.completed) {
            totalBytes = new File(getFilePath(app)).length();
        } else {
            int id = getDownloadAppID(app);
            long total = FileDownloader.getImpl().getTotal(id);
            totalBytes = total;
        }

        return totalBytes;
    }

    public boolean isDownloading(DownloadApp app) {
        if (getDownloadAppStatus(app) == FileDownloadStatus.progress) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Unlike the single-app overload, this reads each app's stored downloadStatus and treats any
     * positive value as active.
     */
    public boolean isDownloading(List<DownloadApp> apps) {

        for (DownloadApp app : apps) {
            if (app.downloadStatus > 0) {
                return true;
            }
        }

        return false;
    }

    public int getDownloadAppID(DownloadApp app) {
        return FileDownloadUtils.generateId(app.url, getFilePath(app));
    }

    public boolean isDownloaded(DownloadApp app) {
        if (getDownloadAppStatus(app) == FileDownloadStatus.completed) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 删除下载完成的包
     */
    public void delDownloadTask(DownloadApp app) {
        // clear drops the task's data and the file at the path. The status is re-read even when
        // nothing was deleted, but observers are notified only when clear succeeded.
        boolean deleted = FileDownloader.getImpl().clear(getDownloadAppID(app), getFilePath(app));
        app.downloadStatus = getDownloadAppStatus(app);
        if (deleted) {
            _downloadAppStates.setValue(app);
        }
    }


    /**
     * 删除安装包以及临时文件
     */
    public void delDownloadFilesByPackageName(String packageName) {

        // Deletes the directory named after the package and the files with each of the three
        // package extensions, each checked separately. An exception is printed and skips the
        // deletions after it.
        try {

            File tempDir = new File(getDownloadDir() + File.separator + packageName);
            File apkFile = new File(getDownloadDir() + File.separator + packageName + ".apk");
            File apksFile = new File(getDownloadDir() + File.separator + packageName + ".apks");
            File xapkFile = new File(getDownloadDir() + File.separator + packageName + ".xapk");

            if (tempDir.exists() && tempDir.isDirectory()) {
                FileUtils.deleteDirectory(tempDir);
            }

            if (apkFile.exists()) {
                apkFile.delete();
            }

            if (apksFile.exists()) {
                apksFile.delete();
            }

            if (xapkFile.exists()) {
                xapkFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public LiveData<DownloadApp> observeDownloadAppState() {
        return _downloadAppStates;
    }


    /**
     * Reads the first four bytes as a big-endian int. A missing or shorter file throws and leaves
     * the result false. Its only caller is the log line in completed.
     */
    private boolean isDownloadedByCheckFile(DownloadApp app) {


        boolean result = false;
        try (RandomAccessFile aFile = new RandomAccessFile(getFilePath(app), "r")) {
            long value = aFile.readInt();
            aFile.close();
            // ZIP local file header signature
            if (value == 0x504B0304) {
                result = true;
            }
        } catch (Exception e) {
        }

        return result;
    }

}
