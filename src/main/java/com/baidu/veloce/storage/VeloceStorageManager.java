/*
 * Frees disk space used by installed plugin apps. Three paths share one eviction sequence:
 * uninstall the plugin, mark the database record NOT_INSTALLED and save it, then delete the app's
 * transferred files. Expiry evicts apps unused for over seven days. Trimming evicts the least
 * recently used apps until the app directory drops below a configurable size. freeSpace evicts
 * until free device space exceeds three times a requested size. One reserved package name is
 * exempt from all three paths. A separate one-time task clears archive and temporary files from
 * the download directory, guarded by a preference flag.
 */
package com.baidu.veloce.storage;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.searchbox.veloce.common.VeloceCommonConfig;
import com.baidu.searchbox.veloce.common.util.MemoryUtils;
import com.baidu.searchbox.veloce.common.util.TaskExecutor;
import com.baidu.searchbox.veloce.common.util.log.VeloceLog;
import com.baidu.searchbox.veloce.common.db.PackageDatabase;
import com.baidu.searchbox.veloce.common.db.VeloceAppInfo2;
import com.baidu.veloce.VeloceCore;
import com.baidu.veloce.ipc.VeloceIpcPrefs;
import com.baidu.veloce.util.FileUtil;
import com.baidu.veloce.util.VeloceDirs;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Deletes unused veloce apps to free storage.
 */
public class VeloceStorageManager {

    public static final boolean DEBUG = VeloceCommonConfig.DEBUG;

    /**
     * Created on first use by getInstance.
     */
    public static VeloceStorageManager instance;

    public static VeloceStorageManager getInstance() {
        if (instance == null) {
            // The lock and second null check make concurrent first callers share one instance.
            synchronized (VeloceStorageManager.class) {
                if (instance == null) {
                    instance = new VeloceStorageManager();
                }
            }
        }
        return instance;
    }


    public void deleteOldVersionFiles(final Context context) {
        // The flag is set only at the end of a completed run, and once set this method does
        // nothing.
        if (VeloceIpcPrefs.getBoolean("delete_old_version_veloce_app_zip", false)) {
            return;
        }
        // The work runs on the executor with a delay argument of 1000, and context is not used.
        TaskExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                String downloadPath = VeloceDirs.getDownloadDir();
                if (TextUtils.isEmpty(downloadPath)) {
                    // Returning here leaves the flag unset, so a later call tries again.
                    return;
                }
                File downloadFile = new File(downloadPath);
                if (!downloadFile.exists() || !downloadFile.isDirectory()) {
                    return;
                }
                for (File filePath : downloadFile.listFiles()) { // check all files in download dir
                    String fileName = filePath.getName();
                    if (TextUtils.isEmpty(fileName)) {
                        continue;
                    }
                    if (!filePath.isFile()) {
                        continue;
                    }
                    // Only regular files ending in .zip or .tmp are removed, and other entries are
                    // left alone.
                    if (!(fileName.endsWith(".zip") || fileName.endsWith(".tmp"))) {
                        continue;
                    }
                    VeloceLog.info("VeloceStorageManager", "deleteOldVersionExternalFile " + fileName);
                    filePath.delete();
                    // also remove the directory named like the archive without its extension
                    File packageName = new File(downloadFile, fileName.substring(0, fileName.lastIndexOf(".")));
                    if (packageName.exists()) {
                        FileUtil.deleteRecursively(packageName);
                    }
                }
                // Set even if some deletes failed, since their results are ignored.
                VeloceIpcPrefs.putBoolean("delete_old_version_veloce_app_zip", true);
            }
        }, 1000L);
    }

    /**
     * Delete an installed veloce App
     */
    public void deleteApp2(Context context, String packageName) {
        VeloceLog.debug("VeloceStorageManager", "deleteApp():delete veloce App!");
        try {
            PackageDatabase database = PackageDatabase.getInstance();
            VeloceAppInfo2 appInfo = database.getAppInfo(context, packageName);
            // A missing record is skipped, and the plugin is still uninstalled and its files
            // deleted.
            if (appInfo != null) {
                appInfo.setInstallState(VeloceAppInfo2.InstallState.NOT_INSTALLED);
                database.saveAppInfo(context, appInfo);
            }
            VeloceCore.getInstance().uninstallPlugin(packageName);
            deleteTransferredFiles(packageName);
        } catch (Exception e) {
            if (DEBUG) {
                e.printStackTrace();
            }
        }
    }

    /**
     * delete the transferred files
     */
    public boolean deleteTransferredFiles(String packageName) {
        long currentTime = System.currentTimeMillis();
        // The package name is appended directly to the root path with no separator added.
        String rootPath = VeloceDirs.ensureExternalDir("/.veloce/");
        StringBuilder builder = new StringBuilder();
        builder.append(rootPath).append(packageName);
        boolean suc = FileUtil.deleteByPath(builder.toString());
        // Returns true only when deleteByPath reports success, and only then logs the elapsed
        // milliseconds.
        if (suc) {
            VeloceLog.info("VeloceStorageManager",
                    "delete transferred files cost=" + (System.currentTimeMillis() - currentTime) + "ms");
            return true;
        }
        return false;
    }

    /**
     * Make sure we have 3 times space than veloce app size
     */
    public void freeSpace(Context context, long veloceAppSize) {
        // A zero request needs no space, so the method returns before touching the database.
        if (veloceAppSize == 0) {
            return;
        }
        PackageDatabase database = PackageDatabase.getInstance();
        // This list is shrunk by one entry on each pass below.
        List<VeloceAppInfo2> apps = database.getAllApps(context);
        // Each pass takes one app off the list and evicts it. The loop ends once free space exceeds
        // three times the request, or when no app is left that frees space.
        while (!hasEnoughSpace(veloceAppSize)) {
            VeloceAppInfo2 appToDelete;
            // With no candidates left the loop stops, even though space may still be short.
            if (apps == null || apps.isEmpty()) {
                VeloceLog.info("VeloceStorageManager", "Need to clear phone space");
                break;
            }
            // If no app is larger than the request, the largest is evicted, otherwise the least
            // recently used of all apps. For example, with a 50 MB request and apps of 80 MB and
            // 10 MB, the 80 MB app makes the filter non-empty, so whichever app was used earliest
            // goes first.
            if (filterLargerApps(veloceAppSize, apps).isEmpty()) {
                appToDelete = findLargestApp(apps);
            } else {
                appToDelete = findOldestApp(apps);
            }
            // findLargestApp returns null when every size is zero or less.
            if (appToDelete == null) {
                break;
            }
            // Removed before the exemption check, so the exempt package cannot be picked again and
            // each pass shortens the list.
            apps.remove(appToDelete);
            // The exempt package uses up a pass without being evicted.
            if (!TextUtils.equals(appToDelete.getPackageName(), "com.baidu.swan")) {
                uninstallApp(appToDelete);
                appToDelete.setInstallState(VeloceAppInfo2.InstallState.NOT_INSTALLED);
                database.saveAppInfo(context, appToDelete);
                deleteTransferredFiles(appToDelete.getPackageName());
            }
        }

    }

    private long getAvailableSpace() {
        return MemoryUtils.getAvailableBytes();
    }

    private VeloceAppInfo2 findLargestApp(List<VeloceAppInfo2> apps) {
        // Starting at 0 means apps of size zero or less are never chosen. On ties the first app
        // seen wins.
        long maxSize = 0;
        VeloceAppInfo2 result = null;
        for (VeloceAppInfo2 app : apps) {
            long size = app.getSize();
            if (size > maxSize) {
                maxSize = size;
                result = app;
            }
        }
        return result;
    }

    private VeloceAppInfo2 findOldestApp(List<VeloceAppInfo2> apps) {
        int length = apps.size();
        VeloceAppInfo2 appToDelete = null;
        // The first element seeds the minimum and a strict comparison keeps the earliest on ties.
        // An empty list gives null.
        long minTime = 0;
        long time;
        for (int index = 0; index < length; index++) {
            time = apps.get(index).getLastUsedTime();
            if (index == 0) {
                minTime = time;
                appToDelete = apps.get(index);
            } else if (time < minTime) {
                minTime = time;
                appToDelete = apps.get(index);
            }
        }
        return appToDelete;
    }

    private List<VeloceAppInfo2> filterLargerApps(long size, List<VeloceAppInfo2> apps) {
        List<VeloceAppInfo2> largerApps = new ArrayList<>();
        for (VeloceAppInfo2 app : apps) {
            // Strictly larger, so an app exactly the requested size is not counted.
            if (app.getSize() > size) {
                largerApps.add(app);
            }
        }
        return largerApps;
    }

    /**
     * return true if we have that much space available
     */
    private boolean hasEnoughSpace(long appSize) {
        // True only when free space strictly exceeds three times the request, so a 100 MB app
        // needs more than 300 MB free. The product is computed as a float.
        return !(getAvailableSpace() <= appSize * 3.0F);
    }

    private void uninstallApp(VeloceAppInfo2 app) {
        // A null app or empty package name is logged and skipped.
        if (app == null || TextUtils.isEmpty(app.getPackageName())) {
            VeloceLog.info("VeloceStorageManager", "package is null");
            return;
        }
        if (DEBUG) {
            VeloceLog.info("VeloceStorageManager", "Begin to delete unused veloce app");
        }
        VeloceCore.getInstance().uninstallPlugin(app.getPackageName());
    }

    /**
     * Static entry point that delegates the decision to isExpired.
     */
    public static boolean shouldUninstall(VeloceStorageManager storageManager, VeloceAppInfo2 app) {
        return storageManager.isExpired(app);
    }

    private boolean isExpired(VeloceAppInfo2 app) {
        if (app == null) {
            // A null app, or the exempt package, never expires.
            return false;
        }
        if (TextUtils.equals(app.getPackageName(), "com.baidu.swan")) {
            return false;
        }
        long lastUsedTime = app.getLastUsedTime();
        long currentTime = System.currentTimeMillis();
        // The interval is compared with 604,800,000 ms, which is 7 × 24 × 3600 × 1000. A last-used
        // time in the future gives a negative interval and counts as not expired.
        long intervalTime = currentTime - lastUsedTime;
        // unused for more than seven days
        if (intervalTime > 604800000L) {
            return true;
        }
        return false;
    }

    public void uninstallExpiredApps(final Context context) {
        // Runs on the executor with a delay argument of 1000.
        TaskExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                PackageDatabase database = PackageDatabase.getInstance();
                List<VeloceAppInfo2> apps = database.getAllApps(context);
                if (apps == null || apps.isEmpty()) {
                    return;
                }
                for (VeloceAppInfo2 app : apps) {
                    if (app == null) {
                        continue;
                    }
                    if (shouldUninstall(VeloceStorageManager.this, app)) {
                        VeloceLog.info("VeloceStorageManager", "Begin to uninstall veloce app: " + app.getPackageName());
                        VeloceCore.getInstance().uninstallPlugin(app.getPackageName());
                        app.setInstallState(VeloceAppInfo2.InstallState.NOT_INSTALLED);
                        database.saveAppInfo(context, app);
                        deleteTransferredFiles(app.getPackageName());
                    }
                }
                // The size trim runs after the expiry pass, on the same task, and reads the
                // database again.
                trimToSizeThreshold(context);
            }
        }, 1000L);
    }

    private void sortByTime(List<VeloceAppInfo2> apps) {
        if (apps != null) {
            Collections.sort(apps, new Comparator<VeloceAppInfo2>() {
                @Override
                public int compare(VeloceAppInfo2 app1, VeloceAppInfo2 app2) {
                    // Sorts in ascending last-used time, so the least recently used app comes
                    // first.
                    return Long.compare(app1.getLastUsedTime(), app2.getLastUsedTime());
                }
            });
        }
    }

    private long getSizeThreshold(Context context) {
        int sizeThresholdMB = VeloceIpcPrefs.getInt("velove_dir_size_threshold", 200);
        // The 1024L operand forces long arithmetic so a large megabyte value cannot overflow int.
        // The default 200 gives 209,715,200 bytes.
        return sizeThresholdMB * 1024L * 1024; // MB -> Byte
    }

    public void trimToSizeThreshold(Context context) {
        // Nothing is trimmed while the core reports itself disabled.
        if (!VeloceCore.getInstance().isEnabled()) {
            return; // veloce disable, not need to trim
        }
        PackageDatabase database = PackageDatabase.getInstance();
        List<VeloceAppInfo2> apps = database.getAllApps(context);
        try {
            // The app directory is "veloceapp" inside the parent of the cache directory.
            File veloceDir = new File(VeloceCore.getInstance().getHostContext().getCacheDir().getParentFile(),
                    "veloceapp");
            if (!veloceDir.exists()) {
                return;
            }
            long totalSize = FileUtil.getDirSize(veloceDir);
            long sizeThreshold = getSizeThreshold(context);
            // A total at or above the threshold triggers trimming.
            if (totalSize < sizeThreshold) {
                return; // too small
            }
            if (apps == null || apps.size() <= 0) {
                return;
            }
            // The list is sorted in place so eviction starts from the least recently used app.
            sortByTime(apps);
            for (VeloceAppInfo2 app : apps) {
                if (TextUtils.equals(app.getPackageName(), "com.baidu.swan")) {
                    continue; // skip swan
                }
                // The size is measured before uninstalling, so subtracting it estimates the bytes
                // freed. For example, a total of 250 MB with a 200 MB threshold drops to 220 after
                // a 30 MB app, then to 180 after a 40 MB app, where the loop stops.
                long packageSize = FileUtil.getDirSize(new File(veloceDir, app.getPackageName()));
                if (DEBUG) {
                    VeloceLog.info("VeloceStorageManager", "We delete: " + app.getPackageName());
                }
                // delete
                VeloceCore.getInstance().uninstallPlugin(app.getPackageName());
                app.setInstallState(VeloceAppInfo2.InstallState.NOT_INSTALLED);
                database.saveAppInfo(context, app);
                deleteTransferredFiles(app.getPackageName());
                totalSize -= packageSize;
                if (totalSize < sizeThreshold) {
                    break; // has reached trim target
                }
            }
        } catch (Exception e) {
            if (DEBUG) {
                e.printStackTrace();
            }
        }
    }

}
