/*
 * Unpacks a downloaded app archive and passes the APK inside it to VeloceCore for installation,
 * reporting a result code to the caller and keeping a coarse install state in one shared instance.
 * installApp does its work on TaskExecutor. It checks for an existing install and a database
 * record, verifies the zip md5 and unzips into an md5-named folder through unzipFile2. For the
 * swan package it checks the signature, then installs the first APK it finds. Outcomes are
 * reported through finishInstall, which calls the callback and sets state. Success also updates
 * PackageDatabase through markInstalled, and the failure paths through handleInstallFailure clear
 * the cached files. progressRunnable pushes simulated progress to installCallback.
 */
package com.baidu.searchbox.veloce.api.launch;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import com.baidu.searchbox.veloce.api.SwanHelper;
import com.baidu.searchbox.veloce.api.inner.VeloceStatistic;
import com.baidu.searchbox.veloce.common.VeloceCommonConfig;
import com.baidu.searchbox.veloce.common.VeloceDebug;
import com.baidu.searchbox.veloce.common.util.HashUtils;
import com.baidu.searchbox.veloce.common.util.SignatureChecker;
import com.baidu.searchbox.veloce.common.util.TaskExecutor;
import com.baidu.searchbox.veloce.common.util.log.VeloceLog;
import com.baidu.searchbox.veloce.common.db.PackageDatabase;
import com.baidu.searchbox.veloce.common.db.VeloceAppInfo2;
import com.baidu.searchbox.veloce.interfaces.download.OnVeloceAppInstallCallback;
import com.baidu.veloce.VeloceCore;
import com.baidu.veloce.install.IVeloceInstallCallback;
import com.baidu.veloce.pm.IAppInstallCallback;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * app/swan安装管理器
 */
public class VeloceInstallManager {
    public static boolean DEBUG = VeloceCommonConfig.DEBUG;

    /**
     * finishInstall only sets STATE_INSTALL_FINISHED or STATE_UNINSTALLED; the other states are
     * reached only through setState.
     */
    public InstallState state = InstallState.STATE_UNINSTALLED;

    /**
     * Created lazily by getInstance.
     */
    public static VeloceInstallManager instance;

    /**
     * Receives the values from progressRunnable; when null, progress is still computed but not
     * delivered.
     */
    public OnVeloceAppInstallCallback installCallback;

    /**
     * Simulated percentage advanced by progressRunnable, which never raises it to 100.
     */
    public int installProgress;

    public Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // Adds a random step of 1 to 5. Example: at 97 a step of 4 gives 101, which is cut
            // back to 98; at 99 any step gives at least 100, the cut yields 100, and the run ends
            // without sending or rescheduling.
            int progress = installProgress + randomInRange(1, 5);
            if (installProgress < 100 && progress >= 100) {
                progress = installProgress + 1;
            }
            if (progress < 100) {
                // 安装完成之前的进度调整范围:[0, 100)
                installProgress = progress;
                sendProgress();
                // Keeps rescheduling every 200 ms until the state is STATE_INSTALL_FINISHED or a
                // step would reach 100.
                if (state != InstallState.STATE_INSTALL_FINISHED) {
                    // 安装完成后不继续调度
                    TaskExecutor.postDelayed(this, 200);
                }
            }
        }
    };

    private void sendProgress() {
        try {
            // A RemoteException from the callback is caught and only printed in debug, so progress
            // delivery never throws to the scheduler.
            if (installCallback != null) {
                installCallback.onInstallProgress(installProgress);
            }
        } catch (RemoteException e) {
            if (VeloceDebug.DEBUG) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 是否正在安装
     *
     * @see InstallState
     */
    public boolean isInstalling() {
        return state == InstallState.STATE_INSTALLING;
    }

    /**
     * 检查免安装应用是否安装完成
     *
     * @see InstallState
     */
    public boolean isInstallFinished() {
        return state == InstallState.STATE_INSTALL_FINISHED;
    }

    /**
     * 检查免安装应用是否正在下载中
     *
     * @see InstallState
     */
    public boolean isDownloading() {
        return state == InstallState.STATE_DOWNLOADING;
    }

    /**
     * 检查免安装应用是否下载完成等待覆盖安装
     *
     * @see InstallState
     */
    public boolean isDownloaded() {
        return state == InstallState.STATE_DOWNLOADED;
    }

    public static VeloceInstallManager getInstance() {
        // The whole check runs under the class lock, so concurrent first calls all get the same
        // object.
        synchronized (VeloceInstallManager.class) {
            if (instance == null) {
                synchronized (VeloceInstallManager.class) {
                    if (instance == null) {
                        instance = new VeloceInstallManager();
                    }
                }
            }
            return instance;
        }
    }

    private int randomInRange(int min, int max) {
        // Math.random() * (max - min) lies in [0, max - min), and rounding makes both ends
        // reachable: for (1, 5) the result is 1 to 5, with 1 and 5 each half as likely as 2, 3 or
        // 4.
        return (int) (min + Math.round(Math.random() * (max - min)));
    }

    /**
     * 安装App，安装在后台线程执行
     */
    public void installApp(final Context context, final String packageName, final IVeloceInstallCallback callback) {
        // Codes passed to finishInstall: 1 for success; 0 for invalid input, a missing record, a
        // failed signature check or a non-success install result; 2 for failures after which the
        // cached files are cleared.
        if (TextUtils.isEmpty(packageName)) {
            // 错误的包名
            VeloceStatistic.statError(3002, packageName, "packageName empty!");
            finishInstall(callback, 0);
            return;
        }

        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // An app already installed but absent from PackageDatabase is reported as success
                // at once; one that is installed and recorded goes through the full install again.
                if (VeloceCore.isAppInstalled(packageName)) {
                    // 之前已经安装过，直接返回安装成功
                    if (!PackageDatabase.getInstance().isAppRecorded(context, packageName)) {
                        finishInstall(callback, 1);
                        return;
                    }
                }

                String packageDownloadDir = InstallFileUtils.getPackageDownloadDir(context, packageName);
                final String appFileName = HashUtils.md5Hex(packageName.getBytes(), false) + ".zip";
                // Same md5-named zip path that clearPackageCache deletes; if no archive is there,
                // the md5 check or the unzip fails and the failure path runs.
                final String savePath = packageDownloadDir + "/" + appFileName;
                VeloceLog.log("VeloceDownloadInstallManager",
                        "installAppFileAsync():package=" + packageName + "filepath=" + savePath);

                VeloceAppInfo2 appInfo = PackageDatabase.getInstance().getAppInfo(context, packageName);
                if (appInfo == null) {
                    // 无效的免安装应用
                    finishInstall(callback, 0);
                    return;
                }

                // 校验zip文件md5
                String checkMd5 = appInfo.getMd5();
                // Verification is skipped when the stored md5 is empty.
                if (!TextUtils.isEmpty(checkMd5) && !HashUtils.checkMd5(new File(savePath), checkMd5)) {
                    // 下载的包校验md5不一致
                    VeloceLog.log("VeloceDownloadInstallManager", "Downloaded zip file check md5 not match!!!");
                    VeloceStatistic.statError(3005, packageName, "Downloaded zip file check md5 not match");
                    InstallFileUtils.clearPackageCache(context, packageName);
                    handleInstallFailure(context, packageName, callback);
                    return;
                }

                // 解压zip到以包名md5命名的目录
                String packageUnzipDir = packageDownloadDir + "/" + HashUtils.md5Hex(packageName.getBytes(), false);
                File file = new File(packageUnzipDir);
                // Old unpacked content is removed first, so files from an earlier archive can't be
                // picked up as the APK.
                if (file.exists()) {
                    // 删除原有的解压缩文件
                    InstallFileUtils.deleteRecursively(file);
                }
                file.mkdirs();
                boolean unzipSuccess = unzipFile2(packageName, savePath, packageUnzipDir);
                if (unzipSuccess) {
                    // Only top-level entries of the unzip folder are scanned; the first whose name
                    // contains .apk is installed and the method returns.
                    File filelist[] = file.listFiles();
                    if (filelist != null && filelist.length > 0) {
                        for (File f : filelist) {
                            if (f.getName().contains(".apk")) {
                                // 如果是swan安装包，则做一次证书校验
                                if (packageName.equals("com.baidu.swan")) {
                                    if (!SignatureChecker.checkSignature(f.getAbsolutePath())) {
                                        VeloceLog.log("VeloceDownloadInstallManager",
                                                "installAppFileAsync(): check swan's signature failed!");
                                        VeloceStatistic.statError(3007, packageName, "check swan's signature failed!");
                                        finishInstall(callback, 0);
                                        return;
                                    }
                                }

                                // 执行免安装应用的安装
                                VeloceLog.log("VeloceDownloadInstallManager",
                                        "installAppFileAsync(): check signature finish, install veloce app!");
                                // The install completes asynchronously and its result arrives in
                                // onInstallFinished, so this worker thread returns right after
                                // starting it.
                                VeloceCore.getInstance().install(
                                        f.getAbsolutePath(),
                                        2,
                                        new IAppInstallCallback.Stub() {
                                            @Override
                                            public void onInstallFinished(int installResult) throws RemoteException {
                                                VeloceLog.log("VeloceDownloadInstallManager",
                                                        "installAppFileAsync(): installResult=" + installResult);
                                                // Only a result of exactly 1 counts as success; any
                                                // other value is logged, reported as error 3008 and
                                                // passed on as code 0.
                                                boolean success = installResult == 1;
                                                if (success) {
                                                    // 标记安装成功
                                                    VeloceLog.log("VeloceDownloadInstallManager",
                                                            "installAppFileAsync(): install app success=" + success);
                                                    // markInstalled updates the record and also deletes
                                                    // the zip and unpacked folder once the APK has been
                                                    // installed.
                                                    markInstalled(context, packageName);
                                                } else {
                                                    VeloceLog.log("VeloceDownloadInstallManager", "installAppFileAsync():  failed! installResult=" + installResult);
                                                    VeloceStatistic.statError(3008, packageName, " installResult=" + installResult);
                                                }
                                                finishInstall(callback, success ? 1 : 0);
                                            }
                                        }
                                );
                                return;
                            }
                        }
                        // The zip held no APK.
                        VeloceStatistic.statError(3006, packageName, "zip without apk");
                        handleInstallFailure(context, packageName, callback);
                    } else {
                        // Reached when the unzip folder is empty or can't be listed; the logged
                        // count is 0 in both cases.
                        VeloceStatistic.statError(3006, packageName, "zip filelist=" + (filelist == null ? 0 : filelist.length));
                        handleInstallFailure(context, packageName, callback);
                    }
                } else {
                    VeloceLog.log("VeloceDownloadInstallManager", "installAppFileAsync(): unzipFile failed!");
                    VeloceStatistic.statError(3004, packageName, "unzipFile failed!");
                    handleInstallFailure(context, packageName, callback);
                }
            }
        });
    }

    /**
     * Marks the record INSTALLED and not pending. With no record nothing is saved, but the swan
     * notice and the cache cleanup still run.
     */
    private void markInstalled(Context context, String packageName) {
        VeloceAppInfo2 appInfo = PackageDatabase.getInstance().getAppInfo(context, packageName);
        if (appInfo != null) {
            appInfo.setState(VeloceAppInfo2.InstallState.INSTALLED);
            appInfo.setPending(false);
            PackageDatabase.getInstance().saveAppInfo(context, appInfo);
        }
        if (TextUtils.equals(packageName, "com.baidu.swan")) {
            SwanHelper.onSwanInstalled();
        }
        InstallFileUtils.clearPackageCache(context, packageName);
    }

    /**
     * Shared exit for failures after the download: it removes the zip and unpacked folder so a
     * later attempt starts from nothing, then reports code 2.
     */
    private void handleInstallFailure(Context context, String packageName, IVeloceInstallCallback callback) {
        VeloceLog.log("VeloceDownloadInstallManager", "installAppFileAsync(): unzipFile failed!");
        InstallFileUtils.clearPackageCache(context, packageName);
        finishInstall(callback, 2);
    }

    /**
     * The callback is told before the state changes; if the callback throws, the exception is
     * caught and the state is left unchanged.
     */
    private void finishInstall(IVeloceInstallCallback callback, int retCode) {
        try {
            if (callback != null) {
                callback.onInstallFinished(retCode);
            }

            if (retCode == 1) {
                setState(InstallState.STATE_INSTALL_FINISHED);
            } else {
                setState(InstallState.STATE_UNINSTALLED);
            }
        } catch (Exception e) {
            if (VeloceDebug.DEBUG) {
                e.printStackTrace();
            }
        }
    }

    public void setState(InstallState state) {
        this.state = state;
    }

    /**
     * 解压缩文件到指定目录，目标目录不存在的话会自动创建
     *
     * @param packageName 指定包名，可以为null
     * @param srcFileName 要解压缩的文件
     * @param destPath    要解压缩将文件放置的目标目录
     * @return 是否解压缩成功
     */
    public static boolean unzipFile2(String packageName, String srcFileName, String destPath) {
        // Feeds the duration logged in finally, which runs on both success and failure.
        long startTimeStamp = System.currentTimeMillis();

        if (srcFileName == null) {
            VeloceStatistic.statError(3003, packageName, "unzipFile(): srcFileName == null!");
            return false;
        }

        if (destPath == null) {
            // 如果目标目录为null，则放置到源文件所在文件夹路径即可。
            File sourceFile = new File(srcFileName);
            destPath = sourceFile.getParent();
        }

        boolean unzipSuccess = false;
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(srcFileName);
            Enumeration<?> entries = zipFile.entries();
            // 循环对压缩包里的每一个文件进行解压
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                // 判断是否包含文件路径越界
                if (entry.getName().contains("../")) {
                    continue;
                }

                // Entry names may contain subfolders; for file entries, createFileWithParents
                // builds any folders that were not created by an earlier folder entry.
                File destFile = new File(destPath + "/" + entry.getName());
                if (entry.isDirectory()) {
                    // 如果是文件夹，不存在时创建
                    if (!destFile.exists()) {
                        destFile.mkdirs();
                    }
                    continue;
                } else {
                    // 如果是文件，直接解压缩到指定路径
                    if (!destFile.exists()) {
                        createFileWithParents(destFile);
                    }
                    bis = new BufferedInputStream(zipFile.getInputStream(entry));
                    int count;
                    byte data[] = new byte[2048];
                    // FileOutputStream truncates an existing file, so each entry replaces earlier
                    // content; data is copied in 2048-byte chunks.
                    FileOutputStream fos = new FileOutputStream(destFile);
                    bos = new BufferedOutputStream(fos, 2048);
                    while ((count = bis.read(data, 0, 2048)) != -1) {
                        bos.write(data, 0, count);
                    }
                    bos.flush();
                    bos.close();
                    bis.close();
                }
            }
            zipFile.close();

            // True only when every entry was processed without an IOException; skipped ../ entries
            // don't count against success.
            unzipSuccess = true;
        } catch (IOException ex) {
            // 如果这里发生异常最终放回会返回false，不需要外层再catch
            VeloceLog.log("VeloceDownloadInstallManager", "unzipFile(): unzip io exception!", ex);
            VeloceStatistic.statError(3004, packageName, "unzip io exception! ex=" + ex.toString());
            ex.printStackTrace();
        } finally {
            // Closing here releases handles when an IOException interrupted the loop; a failure
            // while closing is logged but doesn't change the returned value.
            try {
                if (zipFile != null) {
                    zipFile.close();
                }
                if (bos != null) {
                    bos.close();
                }
                if (bis != null) {
                    bis.close();
                }
            } catch (Exception e) {
                VeloceLog.log("VeloceDownloadInstallManager", "unzipFile(): bos.close exception!", e);
                VeloceStatistic.statError(3004, packageName, "bos.close exception! ex=" + e.toString());
                e.printStackTrace();
            }

            long endTimeStamp = System.currentTimeMillis();

            VeloceLog.log("VeloceDownloadInstallManager", "unZip:" + srcFileName + " cost:" + (endTimeStamp - startTimeStamp) + "ms");
        }

        return unzipSuccess;
    }

    /**
     * 创建新文件，文件父目录会递归创建
     */
    public static boolean createFileWithParents(File file) {
        // Returns false for null or an existing file; an IOException from createNewFile is
        // swallowed and also yields false.
        if (file == null || file.exists()) {
            return false;
        }

        boolean success = false;
        File parent = file.getParentFile();
        if (parent != null) {
            if (!parent.exists()) {
                parent.mkdirs();
            }
        }

        try {
            success = file.createNewFile();
        } catch (IOException e) {
        }

        return success;
    }

    /**
     * Coarse lifecycle of the single install tracked by the shared instance; it starts at
     * STATE_UNINSTALLED.
     */
    public enum InstallState {
        STATE_UNINSTALLED,
        STATE_DOWNLOADING,
        STATE_DOWNLOADED,
        STATE_INSTALLING,
        STATE_INSTALL_FINISHED
    }
}
