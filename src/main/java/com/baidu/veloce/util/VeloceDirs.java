/*
 * Builds per-app paths under a private "veloceapp" folder that sits beside the app's cache
 * directory, plus external-storage, download, apk, opt and signature locations. Every method
 * shares the static veloceDir: the static initializer sets it from VeloceCore's context when the
 * class first loads, and several getters call initVeloceDir again. Some getters create the
 * directory through FileUtil.ensureDirectory, while others only return a string. The "synced"
 * getters first run migrateLegacyFiles, which moves the old data/ contents up into the app root
 * and renames libs to lib.
 */
package com.baidu.veloce.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.system.Os;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.baidu.searchbox.veloce.common.DebugConfig;
import com.baidu.searchbox.veloce.common.util.log.VeloceLog;
import com.baidu.veloce.VeloceCore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VeloceDirs {
    /**
     * Tag used when logging the resolved veloceDir path.
     */
    public static final String logTag = "k";
    /**
     * Set once by initVeloceDir. Getters that skip initVeloceDir (getRootPath, getLibDir,
     * getPackageDir and others) depend on the static initializer having already set it.
     */
    public static File veloceDir;

    /**
     * Names linked by createZeusSymlinks from the host's zeus libs folder into an app's lib
     * directory.
     */
    public static final String[] nativeLibNames = {
            "libzeusplat_support.so",
            "libcom.baidu.zeus.so",
            "oat"
    };

    static {
        // Runs on the first use of the class, so VeloceCore must already hold a context. A null
        // context would throw from getCacheDir during class initialization.
        Context baseContext = VeloceCore.getInstance()
                .getContext();
        VeloceDirs.initVeloceDir(baseContext);
    }

    public static String getParentDirPath() {
        // The parent of veloceDir, that is the directory that also holds the cache folder. It is
        // created if missing.
        File base = new File(VeloceDirs.veloceDir.getParent());
        return FileUtil.ensureDirectory(base);
    }

    public static String getPackageFilesPath(String packageName) {
        Context baseContext = VeloceCore.getInstance()
                .getContext();
        initVeloceDir(baseContext);
        // Example: "com.baidu.swan" gives <veloceDir>/com.baidu.swan/files. The folder is not
        // created here.
        return veloceDir.getAbsolutePath() + "/" + packageName + "/" + "files";
    }

    public static String getBaseApkPath(String appId) {
        // The file name is always "base-1.apk" inside the app's apk folder. Neither the file nor
        // the folder is created.
        return new File(getApkDir(appId), "base-1.apk").getPath();
    }

    public static void initVeloceDir(Context base) {
        // The null check makes repeated calls cheap, and the first context passed in decides the
        // location.
        if (veloceDir == null) {
            veloceDir = new File(base.getCacheDir()
                    .getParentFile(), "veloceapp");
            FileUtil.ensureDirectory(veloceDir);
            VeloceLog.log(logTag, veloceDir.getAbsolutePath());

        }
    }

    public static String getFilesPath(String appId) {
        // Goes through getSyncedRootPath, so legacy migration runs before the path is returned.
        // The files folder itself is not created.
        File filesDir = new File(getSyncedRootPath(appId), "files");
        return filesDir.getPath();
    }

    public static String getCachePath(String appId) {
        File cachePath = new File(getSyncedRootPath(appId), "cache");
        return cachePath.getPath();
    }

    public static String getDatabasesPath(String appId) {
        File cachePath = new File(getSyncedRootPath(appId), "databases");
        return cachePath.getPath();
    }

    public static String getDalvikCachePath(String appId) {
        // Unlike files, cache and databases, this folder is created.
        File cachePath = new File(getAppRootPath(appId), "dalvik-cache");
        return FileUtil.ensureDirectory(cachePath);
    }

    public static String getSyncedLibPath(String appId) {
        // Migration runs first, so an old libs folder has already become lib by the time this path
        // is used.
        migrateLegacyFiles(appId);
        return getLibDir(appId);
    }

    public static String getSyncedRootPath(String appId) {
        migrateLegacyFiles(appId);
        return getPackageDir(appId);
    }

    public static String getRootPath(String appId) {
        // Same result as getPackageDir and getAppRootPath, but without initializing veloceDir.
        return veloceDir.getAbsolutePath() + "/" + appId;
    }

    public static String getSignatureDir(String appId) {
        return FileUtil.ensureDirectory(new File(getAppRootPath(appId), "Signature/"));
    }


    public static String getOptDir(String appId) {
        return FileUtil.ensureDirectory(new File(getAppRootPath(appId), "opt"));
    }

    public static File getOptDexFile(String appId) {
        return new File(getOptDir(appId), appId + "-1@base.apk" + "@classes.dex");
    }

    public static List<String> listSignatureFiles(String appId) {
        List<String> paths = new ArrayList<>();
        // Creates the Signature folder if it is missing, so an app with no signatures gets an
        // empty list.
        String signatureDir = getSignatureDir(appId);


        // Lists only direct entries, subfolders included, in whatever order listFiles returns. A
        // null result is treated like an empty folder.
        File[] files = new File(signatureDir).listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                paths.add(file.getPath());
            }
        }
        return paths;
    }

    public static String getAppRootPath(String appId) {
        initVeloceDir(VeloceCore.getInstance()
                .getContext());
        return veloceDir.getAbsolutePath() + "/" + appId;
    }

    public static void ensureDirExists(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            // The mkdirs result is ignored, and an existing plain file at this path is left as it
            // is.
            dir.mkdirs();
        }
    }

    /**
     * Path of the app's folder under the external "veloceapp" directory.
     */
    public static String getExternalVeloceDir(String appId) {
        // Places "veloceapp" beside the external cache folder, for example
        // <external>/Android/data/<package>/veloceapp/<appId>. Only the cache folder is ensured;
        // the returned folder is not created.
        File path = VeloceCore.getInstance()
                .getContext()
                .getExternalCacheDir();
        FileUtil.ensureDirectory(path);
        return path.getParent() + File.separator + "veloceapp" + File.separator + appId;
    }

    /**
     * Ensure a external directory exists
     *
     * @param path The path relative to external root folder
     *             sdcard/Android/data
     * @return path full path
     */
    public static String ensureExternalDir(String path) {
        Context context = VeloceCore.getInstance()
                .getContext();

        FileUtil.ensureDirectory(context.getExternalCacheDir());
        // Two parents above the external cache folder is the Android/data root. The path is
        // appended with no separator, so it must start with "/". Example: "/foo" gives
        // .../Android/data/foo, which is then created.
        String fullPath = context.getExternalCacheDir()
                .getParentFile()
                .getParentFile()
                .getAbsolutePath() + path;
        ensureDirExists(fullPath);
        return fullPath;
    }

    public static String getLibDir(String appId) {
        // "lib" is the current name. The older "libs" folder (getLibsDir) is renamed to this by
        // migrateLegacyFiles.
        return veloceDir.getAbsolutePath() + "/" + appId + "/lib";
    }

    public static String getPackageDir(String appId) {
        return veloceDir.getAbsolutePath() + "/" + appId;
    }

    public static String getLibsDir(String appId) {
        return veloceDir.getAbsolutePath() + "/" + appId + "/libs";
    }

    public static String getDataDir(String appId) {
        return veloceDir.getAbsolutePath() + "/" + appId + "/data";
    }


    public static void migrateLegacyFiles(String appId) {
        // Moves each entry of data/ into the app root under the same name, then renames libs to
        // lib. Rename results are ignored, so an entry that fails to move stays where it is, and
        // missing sources count as done.
        String packageDir = getPackageDir(appId);
        String dataDir = getDataDir(appId);
        File data = new File(dataDir);
        if (data.exists() && data.isDirectory()) {
            String[] items = data.list();
            for (String item : items) {
                File file = new File(data, item);
                renameFile(file.getAbsolutePath(), packageDir + File.separator + file.getName());
            }
        }
        String libsDir = getLibsDir(appId);
        String libDir = getLibDir(appId);
        renameFile(libsDir, libDir);
    }

    /**
     * Returns veloceDir itself, whereas the no-argument getParentDirPath returns its parent.
     */
    public static String getParentDirPath(Context context) {
        initVeloceDir(context);
        return veloceDir.getAbsolutePath();
    }

    public static void createZeusSymlinks(Context context) {
        // Os.symlink needs API 21, so older releases do nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        try {

            String oldDir = new StringBuilder(context.getFilesDir()
                    .getAbsolutePath()).append(File.separator)
                    .append("zeus")
                    .append(File.separator)
                    .append("libs")
                    .toString();
            // Target folder for the webview library: the "com.baidu.swan" files path plus
            // zeus/libs. It is not created here.
            String newDir = new StringBuilder(VeloceDirs.getPackageFilesPath("com.baidu.swan")).append(File.separator)
                    .append("zeus")
                    .append(File.separator)
                    .append("libs")
                    .toString();
            // The synced getter runs migration first, so links land in lib rather than the legacy
            // libs folder.
            String libDir = VeloceDirs.getSyncedLibPath("com.baidu.swan");

            boolean oldExists = new File(oldDir, "libzeuswebviewchromium.so").exists();
            boolean newExists = new File(newDir, "libzeuswebviewchromium.so").exists();
            // Links only when the host copy exists and the target does not, so existing files are
            // never replaced. An exception at any link ends the method, and the remaining links
            // are skipped.
            if (oldExists && !newExists) {
                Os.symlink(
                        oldDir + File.separator + "libzeuswebviewchromium.so",
                        newDir + File.separator + "libzeuswebviewchromium.so"
                );
            }

            // Same rule for each name in nativeLibNames, this time with the app's lib directory as
            // the target.
            for (String libName : nativeLibNames) {
                oldExists = new File(oldDir, libName).exists();
                newExists = new File(libDir, libName).exists();
                if (oldExists && !newExists) {
                    Os.symlink(
                            oldDir + File.separator + libName,
                            libDir + File.separator + libName
                    );
                }
            }

        } catch (Exception e) {
            if (DebugConfig.DEBUG) {
                e.printStackTrace();
            }
        }
    }

    public static String getDownloadDir() {
        // Shared-storage root plus a fixed subpath with a trailing slash. Nothing is created.
        return Environment.getExternalStorageDirectory()
                .getPath() + "/baidu/veloce/downloads/";
    }

    public static String getApkDir(String appId) {
        initVeloceDir(VeloceCore.getInstance()
                .getContext());
        return veloceDir.getAbsolutePath() + "/" + appId + "/apk";
    }


    public static String getDataPackageDir(Context context) {
        // Builds <data dir>/data/<package> from Environment.getDataDirectory instead of asking the
        // context for its own data directory.
        String packageDir = new File(Environment.getDataDirectory(), "data/").getPath();
        packageDir = new File(packageDir, context.getPackageName()).getPath();
        return packageDir;
    }

    public static String getSharedPrefsPath(String appId) {
        File filesDir = new File(getSyncedRootPath(appId), "shared_prefs");
        return filesDir.getPath();
    }

    public static String getSignatureKeyPath(String appId, int signatureId) {
        // Example: signatureId 3 gives Signature_3.key in the Signature folder, which is created.
        // %s renders the int in decimal.
        File keyPath = new File(getSignatureDir(appId), String.format("Signature_%s.key", signatureId));
        return keyPath.getPath();
    }

    /**
     * Rename a file from {@code from} to {@code to}.
     *
     * @return True if the source does not exist or was successfully renamed. Otherwise, False.
     */
    static public boolean renameFile(String from, String to) {
        File src = new File(from);
        // A missing source counts as success, so repeated migrations are harmless no-ops.
        if (!src.exists()) return true;
        return src.renameTo(new File(to));
    }

    /**
     * Size of a path under the veloce directory, or 0 if it does not exist.
     */
    public static long getPathSize(Context context, @NonNull String subpath) {
        // An empty subpath or a null context returns 0 before any file access.
        if (TextUtils.isEmpty(subpath) || context == null) {
            return 0;
        }
        // subpath is relative to veloceDir. For example, "x/cache" gives <veloceDir>/x/cache, and
        // FileUtil measures its size.
        String basicPath = VeloceDirs.getParentDirPath(context) + File.separator;
        String fullPath = basicPath + subpath;
        File file = new File(fullPath);
        return file.exists() ? FileUtil.getSizeByPath(fullPath) : 0;
    }
}
