/*
 * Picks a writable cache root on the device, builds the shared download folder beneath it, and
 * deletes a package's downloaded archive and unpacked folder. resolveCacheRoot chooses the root
 * from a stored custom directory, external storage or the internal cache. getPackageDownloadDir
 * appends DOWNLOADS_DIR to that root and creates the folder. clearPackageCache then locates the
 * md5-named zip and folder inside it and removes them. The custom directory written by
 * setCustomCacheDir is kept in VeloceIpcPrefs, and customCacheDir holds the root resolved most
 * recently.
 */
package com.baidu.searchbox.veloce.api.launch;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.baidu.searchbox.veloce.common.util.HashUtils;
import com.baidu.searchbox.veloce.common.runtime.VeloceRuntime;
import com.baidu.veloce.ipc.VeloceIpcPrefs;

import java.io.File;

public class InstallFileUtils {

    /**
     * Overwritten on every getPackageDownloadDir call, so it holds whichever root was resolved
     * last, whatever the package.
     */
    public static String customCacheDir;

    public static final String DOWNLOADS_DIR = "/baidu/veloce/downloads/" + VeloceRuntime.getHostPkg();

    /**
     * Null or empty input is ignored, so a stored directory can't be cleared here; a stored value
     * is only used later if it is an existing writable directory.
     */
    public static void setCustomCacheDir(Context context, String customCacheDir) {
        if (TextUtils.isEmpty(customCacheDir)) {
            return;
        }
        VeloceIpcPrefs.putString("custom_cache_dir", customCacheDir);
    }

    /**
     * 找到可用的存储位置，然后在此基础上组装出下载目录
     */
    public static String getPackageDownloadDir(Context context, String packageName) {
        customCacheDir = resolveCacheRoot(context, packageName);

        // Example: a root of /data/x/cache gives /data/x/cache followed by DOWNLOADS_DIR; the
        // package name only affects which root is chosen, so packages resolving to the same root
        // share one folder.
        String downloadDir = customCacheDir + DOWNLOADS_DIR;
        ensureDirectory(downloadDir);

        return downloadDir;
    }

    /**
     * 清除之前下载的app安装包以及解压文件
     */
    public static void clearPackageCache(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        // The archive and the unpacked folder are both named by the md5 hex of the package name,
        // matching the names installApp builds.
        String appFileNameBase = HashUtils.md5Hex(packageName.getBytes(), false);
        // Each getPackageDownloadDir call resolves the root again and creates the download folder
        // if it is missing.
        String appFileName = InstallFileUtils.getPackageDownloadDir(context, packageName) + File.separator + appFileNameBase + ".zip";
        deletePath(appFileName);
        String versionDir = InstallFileUtils.getPackageDownloadDir(context, packageName) + File.separator + appFileNameBase;
        File versionDirFile = new File(versionDir);
        if (versionDirFile.exists()) {
            // 删除原有的解压缩文件
            InstallFileUtils.deleteRecursively(new File(versionDir));
        }
    }

    /**
     * Preference order: the stored custom directory if it is an existing writable directory;
     * otherwise, with external storage mounted, the app's external cache (for the hard-coded swan
     * name, or when sp_use_external_storage is false) or the external storage root; otherwise the
     * internal cache.
     */
    public static String resolveCacheRoot(Context context, String packageName) {
        // From SP:
        String spUserCacheDir = VeloceIpcPrefs.getString("custom_cache_dir", "");
        // 如果设置了外部目录，则做合法性判断
        if (!TextUtils.isEmpty(spUserCacheDir)) {
            File userCacheDir = new File(spUserCacheDir);
            // 如果目录存在并且可写，则返回此目录
            if (userCacheDir.isDirectory() && userCacheDir.canWrite()) {
                return spUserCacheDir;
            }
        }

        // 自动检测可用
        File targetDir = null;
        if (TextUtils.equals(packageName, "com.baidu.swan")) {
            if (isExternalStorageMounted()) {
                targetDir = context.getExternalCacheDir();
            }
        } else {
            if (isExternalStorageMounted()) {
                boolean externalStorage = VeloceIpcPrefs.getBoolean("sp_use_external_storage", false);
                if (externalStorage) {
                    targetDir = Environment.getExternalStorageDirectory();
                } else {
                    targetDir = context.getExternalCacheDir();
                }
            }
        }

        // getExternalCacheDir can return null, and that case also falls back to the internal
        // cache.
        if (targetDir != null) {
            return targetDir.getPath();
        } else {
            // 如果外部目录优化分支没命中或者无法获取外部目录，则返回默认的内建目录
            return context.getCacheDir().getPath();
        }
    }

    public static boolean isExternalStorageMounted() {
        String sdcardState = Environment.getExternalStorageState();
        return sdcardState.equals(Environment.MEDIA_MOUNTED);
    }

    public static void ensureDirectory(String path) {
        if (!TextUtils.isEmpty(path)) {
            File cachePath = new File(path);
            if (!cachePath.exists()) {
                cachePath.mkdirs();
            }
        }
    }

    /**
     * 删除指定的目录或文件，这会删除实际的内容
     *
     * @param pathToDelete 要删除的目录或文件路径
     * @return true - 删除成功，false - 删除失败
     */
    public static boolean deletePath(String pathToDelete) {

        boolean isSucceeded = false;

        // A null or empty path returns false without touching the file system.
        if (TextUtils.isEmpty(pathToDelete)) {
            return isSucceeded;
        }

        File targetFile = new File(pathToDelete);

        isSucceeded = deleteRecursively(targetFile);

        return isSucceeded;
    }

    /**
     * 删除目录（文件夹）以及目录下的文件
     *
     * @param path 被删除目录的文件路径
     * @return 目录删除成功返回true，否则返回false
     */
    public static boolean deleteRecursively(File path) {
        // Children are deleted depth first; the first child that fails stops the walk and returns
        // false, leaving the remaining entries in place. A null listing skips straight to the
        // direct delete.
        if (path.isDirectory()) {
            String[] children = path.list();
            if (children != null) {
                for (String child : children) {
                    boolean success = deleteRecursively(new File(path, child));
                    if (!success) {
                        return false;
                    }
                }
            }
        }

        // File.delete returns false for a path that doesn't exist, so a missing target reports
        // failure.
        return path.delete();
    }
}
