/*
 * Keeps APK downloads as rows of the app's content provider and runs each one as a dispatcher
 * task, with one cached DownloadInfo per row id so that readers and listeners share the same
 * object. start inserts or reuses a row and calls run, which enqueues a task and records it in
 * running. TaskListener then writes sizes and states back through setState, which updates the row
 * and tells the per-download and global listeners. pause, delete and completion remove the id from
 * running, and TaskListener ignores callbacks while no task is registered for its id. Every change
 * to running is followed by a broadcast of the running count.
 */
package com.daldato.download.core;

import android.content.ContentProviderClient;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.download.DownloadDispatcher;
import app.download.DownloadListener;
import app.download.Stoppable;

import com.daldato.download.api.DownloadProvider;
import com.daldato.download.api.UrlProcessor;
import com.daldato.library.network.NetworkRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The APK downloads: each is a row of the app's DownloadProvider and runs as a file download of
 * app.download's dispatcher, into files/apk/{package}.apk. A pause stops the task and keeps the
 * part written; a resume goes on from there. Listeners hear a download's progress and states;
 * "android.intent.action.APP_DOWNLOADING_COUNT" tells the number of running downloads.
 */
public class DownloadManager {

    /**
     * Hears one download, or every download when added without one.
     */
    public interface Listener {
        /**
         * Called on the dispatcher's thread, outside the manager's lock; total is the size the
         * request expected, and bytesPerSec is recomputed at most once a second.
         */
        void onProgress(DownloadInfo info, long current, long total, int bytesPerSec);

        /**
         * Called while the manager's lock is held, on whichever thread made the change; on delete,
         * state is STATE_DELETED and the info leaves the cache right after.
         */
        void onStateChanged(DownloadInfo info, int state);
    }

    /**
     * Sent only to this app's own package, with the count in the "extra.appsCount" extra.
     */
    public static final String ACTION_DOWNLOADING_COUNT = "android.intent.action.APP_DOWNLOADING_COUNT";

    private static DownloadManager sInstance;

    private final Context context;
    /**
     * Live dispatcher tasks by row id; an entry's presence is what TaskListener.mine checks, so
     * removing it mutes a task's later callbacks.
     */
    private final Map<Long, Stoppable> running = new HashMap<>();
    /**
     * Cache that makes read return the same object for the same id, overwriting its fields from
     * the row each time.
     */
    private final Map<Long, DownloadInfo> infos = new HashMap<>();
    /**
     * Copy-on-write lists, so notifying can iterate while listeners are added or removed.
     */
    private final Map<Long, List<Listener>> listeners = new HashMap<>();
    private final List<Listener> globalListeners = new CopyOnWriteArrayList<>();

    private DownloadManager(Context context) {
        this.context = context;
    }

    /**
     * The application context is kept when there is one; the first caller's context builds the
     * single instance.
     */
    public static synchronized DownloadManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DownloadManager(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return sInstance;
    }

    /**
     * The app's DownloadProvider, created when it is not yet: the manifest names it.
     */
    @Nullable
    private DownloadProvider provider() {
        // A non-null instance from DownloadProvider.getInstance is used as it is; otherwise the
        // manifest is searched.
        DownloadProvider provider = DownloadProvider.getInstance();
        if (provider != null) {
            return provider;
        }
        try {
            PackageInfo pkg = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PROVIDERS);
            // Each provider declared in the app's manifest is loaded by class name; acquiring a
            // client for one that extends DownloadProvider yields the in-process object, which
            // stays usable after the client is closed.
            for (ProviderInfo info : pkg.providers != null ? pkg.providers : new ProviderInfo[0]) {
                if (DownloadProvider.class.isAssignableFrom(Class.forName(info.name))) {
                    ContentProviderClient client = context.getContentResolver()
                            .acquireContentProviderClient(info.authority);
                    if (client != null) {
                        provider = (DownloadProvider) client.getLocalContentProvider();
                        client.close();
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            // A missing package or provider class gives null, which getDownloads and update check
            // for.
            return null;
        }
        return provider;
    }

    private Uri contentUri() {
        return provider().getContentUri();
    }

    /**
     * Every download, newest first.
     */
    public synchronized List<DownloadInfo> getDownloads() {
        List<DownloadInfo> result = new ArrayList<>();
        if (provider() == null) {
            return result;
        }
        Cursor cursor = context.getContentResolver().query(contentUri(), null, null, null, "_id DESC");
        if (cursor == null) {
            return result;
        }
        try {
            while (cursor.moveToNext()) {
                result.add(read(cursor));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * The download of that package, null when there is none.
     */
    @Nullable
    public synchronized DownloadInfo find(String pkg) {
        // Reads the whole table on every call; rows come newest first, so when one package has
        // several rows, the newest one is returned.
        for (DownloadInfo info : getDownloads()) {
            if (info.pkgName != null && info.pkgName.equals(pkg)) {
                return info;
            }
        }
        return null;
    }

    private DownloadInfo read(Cursor cursor) {
        long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        // Reusing the cached object keeps listeners that hold it in step with the row.
        DownloadInfo info = infos.get(id);
        if (info == null) {
            info = new DownloadInfo();
            info.id = id;
            infos.put(id, info);
        }
        info.url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
        info.pkgName = cursor.getString(cursor.getColumnIndexOrThrow("pkg"));
        info.appName = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        info.category = cursor.getString(cursor.getColumnIndexOrThrow("category"));
        info.versionName = cursor.getString(cursor.getColumnIndexOrThrow("version_name"));
        info.filePath = cursor.getString(cursor.getColumnIndexOrThrow("file"));
        info.totalSize = cursor.getLong(cursor.getColumnIndexOrThrow("total"));
        info.currentSize = cursor.getLong(cursor.getColumnIndexOrThrow("current"));
        info.state = cursor.getInt(cursor.getColumnIndexOrThrow("state"));
        info.installState = cursor.getInt(cursor.getColumnIndexOrThrow("install_state"));
        info.updateTime = cursor.getLong(cursor.getColumnIndexOrThrow("update_time"));
        // A download that was running when the process ended is paused now.
        if ((info.state == DownloadInfo.STATE_RUNNING || info.state == DownloadInfo.STATE_PENDING)
                && !running.containsKey(id)) {
            // Only the object changes here; the row keeps its old state until the next setState
            // writes it.
            info.state = DownloadInfo.STATE_PAUSED;
        }
        if (info.state == DownloadInfo.STATE_DONE && info.packageInfo == null && info.filePath != null) {
            // Parsed once per cached object and with flags 0, so without the signatures that
            // onComplete asks for.
            info.packageInfo = context.getPackageManager().getPackageArchiveInfo(info.filePath, 0);
        }
        return info;
    }

    /**
     * Starts the download of a package's APK (or resumes the one there is).
     */
    public synchronized DownloadInfo start(String url, String pkg, String appName, String category,
                                           String versionName) {
        // An unfinished download of the package is resumed, and the url and names passed now are
        // ignored; a finished one is deleted with its file, and a fresh row is inserted.
        DownloadInfo info = find(pkg);
        if (info != null && info.state != DownloadInfo.STATE_DONE) {
            resume(info);
            return info;
        }
        if (info != null) {
            delete(info);
        }
        File dir = new File(context.getFilesDir(), "apk");
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("pkg", pkg);
        values.put("title", appName);
        values.put("category", category);
        values.put("version_name", versionName);
        // Each package gets the fixed path files/apk/<pkg>.apk, so a new download of the same
        // package reuses that file name.
        values.put("file", new File(dir, pkg + ".apk").getPath());
        values.put("total", 0L);
        values.put("current", 0L);
        values.put("state", DownloadInfo.STATE_PENDING);
        values.put("install_state", DownloadInfo.INSTALL_NONE);
        values.put("update_time", System.currentTimeMillis());
        Uri row = context.getContentResolver().insert(contentUri(), values);
        // Reading the row back yields its id and the cached object; a failed insert returns null
        // without starting anything.
        info = find(pkg);
        if (row == null || info == null) {
            return null;
        }
        run(info);
        return info;
    }

    public synchronized void pause(DownloadInfo info) {
        // The id is removed before stop, so any callback that arrives during or after stop finds
        // mine() false.
        Stoppable task = running.remove(info.id);
        if (task != null) {
            task.stop();
        }
        setState(info, DownloadInfo.STATE_PAUSED);
        sendCount();
    }

    public synchronized void resume(DownloadInfo info) {
        // Nothing happens when a task is already registered or the download is done; a paused or
        // failed download is enqueued again.
        if (running.containsKey(info.id) || info.state == DownloadInfo.STATE_DONE) {
            return;
        }
        run(info);
    }

    /**
     * Stops the download, drops its files and its row.
     */
    public synchronized void delete(DownloadInfo info) {
        Stoppable task = running.remove(info.id);
        if (task != null) {
            task.stop();
        }
        if (info.filePath != null) {
            // Both the APK and the sibling ".tmp" file are removed before the row is.
            new File(info.filePath).delete();
            new File(info.filePath + ".tmp").delete();
        }
        context.getContentResolver().delete(ContentUris.withAppendedId(contentUri(), info.id), null, null);
        // The state is set directly because the row is already gone; listeners hear STATE_DELETED,
        // then the cache and listeners are dropped, so a later read builds a fresh object.
        info.state = DownloadInfo.STATE_DELETED;
        notifyState(info);
        infos.remove(info.id);
        listeners.remove(info.id);
        sendCount();
    }

    /**
     * Records the install state of a done download.
     */
    public synchronized void setInstallState(DownloadInfo info, int installState) {
        // Writes only install_state and update_time to the row; no listener is told.
        info.installState = installState;
        ContentValues values = new ContentValues();
        values.put("install_state", installState);
        update(info, values);
    }

    public synchronized void addListener(DownloadInfo info, Listener listener) {
        List<Listener> list = listeners.get(info.id);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            listeners.put(info.id, list);
        }
        // Adding the same listener twice for one download keeps a single entry.
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public synchronized void removeListener(DownloadInfo info, Listener listener) {
        List<Listener> list = listeners.get(info.id);
        if (list != null) {
            list.remove(listener);
        }
    }

    /**
     * Not synchronized; the global list is copy-on-write, so adding may run while notifications
     * iterate.
     */
    public void addListener(Listener listener) {
        globalListeners.add(listener);
    }

    public void removeListener(Listener listener) {
        globalListeners.remove(listener);
    }

    public synchronized int getRunningCount() {
        return running.size();
    }

    private void run(final DownloadInfo info) {
        // The processor runs on every start and resume, so each run fetches a freshly processed
        // url while the row keeps the raw one.
        UrlProcessor processor = provider().getUrlProcessor();
        String url = processor != null ? processor.process(context, info.url) : info.url;
        // PENDING is written and announced first; the task's onStart later moves it to RUNNING.
        setState(info, DownloadInfo.STATE_PENDING);
        Stoppable task = DownloadDispatcher.getInstance().enqueueDownload(context, 0, url, "DXDownload",
                info.filePath, info.totalSize, -1, new TaskListener(info), false, 0);
        // The task is registered under the row id; from here on, its callbacks pass mine().
        running.put(info.id, task);
        sendCount();
    }

    private void update(DownloadInfo info, ContentValues values) {
        // The same timestamp is stored on the object and in the row; the row write is skipped when
        // no provider is found.
        values.put("update_time", info.updateTime = System.currentTimeMillis());
        if (provider() != null) {
            context.getContentResolver().update(ContentUris.withAppendedId(contentUri(), info.id), values,
                    null, null);
        }
    }

    /**
     * Sizes are written with every state, so the row keeps the last known progress for read after
     * a restart.
     */
    private void setState(DownloadInfo info, int state) {
        info.state = state;
        ContentValues values = new ContentValues();
        values.put("state", state);
        values.put("total", info.totalSize);
        values.put("current", info.currentSize);
        update(info, values);
        notifyState(info);
    }

    private void notifyState(DownloadInfo info) {
        List<Listener> list = listeners.get(info.id);
        if (list != null) {
            for (Listener listener : list) {
                listener.onStateChanged(info, info.state);
            }
        }
        for (Listener listener : globalListeners) {
            listener.onStateChanged(info, info.state);
        }
    }

    private void sendCount() {
        Intent intent = new Intent(ACTION_DOWNLOADING_COUNT);
        intent.setPackage(context.getPackageName());
        intent.putExtra("extra.appsCount", running.size());
        context.sendBroadcast(intent);
    }

    /**
     * Takes the dispatcher's callbacks of one download (on its queue thread).
     */
    private final class TaskListener implements DownloadListener {
        /**
         * lastTime and lastSize mark the start of the current speed window; speed holds the last
         * computed rate between windows.
         */
        private final DownloadInfo info;
        private long lastTime;
        private long lastSize;
        private int speed;

        TaskListener(DownloadInfo info) {
            this.info = info;
        }

        /**
         * True while any task is registered for this id.
         */
        private boolean mine() {
            return running.get(info.id) != null;
        }

        @Override
        public void onStart(@NonNull Context context, @NonNull NetworkRequest request, long previousTransferredSize) {
            synchronized (DownloadManager.this) {
                if (!mine()) {
                    return;
                }
                // The expected size becomes the total, and the bytes already transferred become
                // both the current size and the start of a new speed window.
                info.totalSize = request.expectedSize;
                info.currentSize = previousTransferredSize;
                lastTime = SystemClock.elapsedRealtime();
                lastSize = previousTransferredSize;
                setState(info, DownloadInfo.STATE_RUNNING);
            }
        }

        @Override
        public void onProgress(@NonNull Context context, @NonNull NetworkRequest request, long currentTransferredSize) {
            List<Listener> list;
            synchronized (DownloadManager.this) {
                if (!mine()) {
                    return;
                }
                info.currentSize = currentTransferredSize;
                long now = SystemClock.elapsedRealtime();
                // The speed is recomputed only after at least 1000 ms: 600000 bytes more over 1500
                // ms gives 600000*1000/1500 = 400000 bytes/s; shorter gaps keep reporting the last
                // rate.
                if (now - lastTime >= 1000) {
                    speed = (int) ((currentTransferredSize - lastSize) * 1000 / (now - lastTime));
                    lastTime = now;
                    lastSize = currentTransferredSize;
                }
                // The list is taken under the lock, but listeners are called after it is released,
                // so they do not hold up the manager's other methods.
                list = listeners.get(info.id);
            }
            if (list != null) {
                for (Listener listener : list) {
                    listener.onProgress(info, currentTransferredSize, info.totalSize, speed);
                }
            }
            for (Listener listener : globalListeners) {
                listener.onProgress(info, currentTransferredSize, info.totalSize, speed);
            }
        }

        @Override
        public void onComplete(@NonNull Context context, @NonNull NetworkRequest request, @Nullable byte[] data) {
            synchronized (DownloadManager.this) {
                if (!mine()) {
                    return;
                }
                // Removed before setState, so listeners told of DONE or FAILED already see the
                // lower getRunningCount.
                running.remove(info.id);
                // On result 200, the file's length replaces both sizes and the package info is
                // parsed with signatures; any other code marks the download failed, and the row
                // keeps its sizes for a later resume.
                if (request.resultCode == 200) {
                    info.currentSize = info.totalSize = new File(info.filePath).length();
                    info.packageInfo = context.getPackageManager().getPackageArchiveInfo(info.filePath,
                            PackageManager.GET_SIGNATURES);
                    setState(info, DownloadInfo.STATE_DONE);
                } else {
                    setState(info, DownloadInfo.STATE_FAILED);
                }
                sendCount();
            }
        }
    }
}
