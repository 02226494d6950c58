package com.baidu.veloce;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.os.RemoteException;
import android.text.TextUtils;

import com.baidu.searchbox.veloce.api.VeloceCoreCallback;
import com.baidu.searchbox.veloce.common.db.PackageDatabase;
import com.baidu.searchbox.veloce.common.db.VeloceAppInfo2;
import com.baidu.searchbox.veloce.common.runtime.VeloceRuntime;
import com.baidu.searchbox.veloce.common.util.ProcessUtils;
import com.baidu.searchbox.veloce.common.util.TaskExecutor;
import com.baidu.searchbox.veloce.common.util.log.VeloceLog;
import com.baidu.veloce.core.PluginContextFactory;
import com.baidu.veloce.hook.base.HookManager;
import com.baidu.veloce.pm.AppManagerClient;
import com.baidu.veloce.pm.IAppInstallCallback;
import com.baidu.veloce.pm.apk.zip.EocdReader;
import com.baidu.veloce.util.FileUtil;
import com.baidu.veloce.util.VeloceDirs;
import com.baidu.veloce.veloceapp.manifest.ManifestInfo;
import com.baidu.veloce.veloceapp.manifest.ManifestParser;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * The runtime's core in the host's main process: its context, and the install and removal of
 * plugin apps (APK checked as a ZIP, its manifest parsed, its files laid out under VeloceDirs, its
 * row kept in the package database).
 */
public class VeloceCore {
    public static final String TAG = "VeloceCore";

    /** Install results, as IAppInstallCallback.onInstallFinished gets them. */
    public static final int INSTALL_SUCCEEDED = 1;
    public static final int INSTALL_FAILED_INVALID_APK = -2;
    public static final int INSTALL_FAILED_PARSE = -3;
    public static final int INSTALL_FAILED_COPY = -4;

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private static volatile VeloceCore sInstance;

    private Context mContext;
    private VeloceListener mListener;
    private volatile VeloceCoreCallback mCallback;

    public static VeloceCore getInstance() {
        if (sInstance == null) {
            synchronized (VeloceCore.class) {
                if (sInstance == null) {
                    sInstance = new VeloceCore();
                }
            }
        }
        return sInstance;
    }

    public synchronized void init(Context context) {
        if (mContext != null) {
            return;
        }
        Context app = context.getApplicationContext();
        mContext = app != null ? app : context;
        if (VeloceRuntime.getHostContext() == null) {
            VeloceRuntime.initHostContext(mContext);
        }
        // Every process of the host talks to the app-manager server in the main process.
        AppManagerClient.getInstance().attach(mContext);
        // A stub process runs plugin components: they go through the runtime's Instrumentation
        // and its hooked system services.
        if (ProcessUtils.isStubProcess(mContext, ProcessUtils.getProcessName(mContext))) {
            HookManager.getInstance().installAll(mContext);
        }
    }

    public boolean isInitialized() {
        return mContext != null;
    }

    /** The core is ready once it has its context and the app-manager server is connected. */
    public boolean isReady() {
        return isInitialized() && AppManagerClient.getInstance().isConnected();
    }

    public Context getContext() {
        return mContext;
    }

    /** The host's application context: the core runs in the host. */
    public Context getHostContext() {
        return mContext;
    }

    /** Plugins run once the core has its context on a release that supports them. */
    public boolean isEnabled() {
        return isInitialized() && VeloceRuntime.isRomSupportVeloce();
    }

    public VeloceListener getListener() {
        return mListener;
    }

    /** The API layer's callback, told of the plugin apps that the core launches. */
    public void setCallback(VeloceCoreCallback callback) {
        mCallback = callback;
    }

    /**
     * Tells the API layer whether the app's first screen was started, once the launch in progress
     * on this thread has returned.
     */
    public void onAppLaunched(final String packageName, final boolean started) {
        final VeloceCoreCallback callback = mCallback;
        if (callback != null) {
            TaskExecutor.postDelayed(new Runnable() {
                @Override
                public void run() {
                    callback.onAppLaunched(packageName, started);
                }
            }, 0);
        }
    }

    /** @return the plugin app that runs in this (stub) process, or null */
    public String getCurrentProcessPackage() {
        return PluginContextFactory.hasInitialApplication()
                ? PluginContextFactory.getApplication().getPackageName() : null;
    }

    public String getHostPackageName() {
        return mContext != null ? mContext.getPackageName() : null;
    }

    public String getPackageName() {
        return getHostPackageName();
    }

    public static boolean isAppInstalled(String packageName) {
        Context context = getInstance().getContext();
        return context != null && !TextUtils.isEmpty(packageName)
                && PackageDatabase.getInstance().isAppExist(context, packageName);
    }

    /**
     * Installs the APK in the background and reports the result to the callback.
     */
    public void install(final String apkPath, final int flags, final IAppInstallCallback callback) {
        TaskExecutor.runInBackground(new Runnable() {
            @Override
            public void run() {
                int result = installSync(apkPath);
                VeloceLog.info(TAG, "install " + apkPath + " flags=" + flags + " result=" + result);
                if (callback != null) {
                    try {
                        callback.onInstallFinished(result);
                    } catch (RemoteException e) {
                        VeloceLog.logException(TAG, e);
                    }
                }
            }
        });
    }

    int installSync(String apkPath) {
        File apk = new File(apkPath);
        if (!isZip(apk)) {
            return INSTALL_FAILED_INVALID_APK;
        }
        PackageInfo packageInfo = mContext.getPackageManager().getPackageArchiveInfo(apkPath,
                PackageManager.GET_ACTIVITIES);
        if (packageInfo == null) {
            return INSTALL_FAILED_PARSE;
        }
        String launcher;
        try {
            ManifestParser parser = new ManifestParser(mContext, apkPath);
            ManifestInfo manifest;
            try (XmlResourceParser xml = openManifest(parser)) {
                manifest = parser.parseManifest(xml, false);
            }
            if (!packageInfo.packageName.equals(manifest.getPackageName())) {
                return INSTALL_FAILED_PARSE;
            }
            try (XmlResourceParser xml = openManifest(parser)) {
                launcher = findLauncherActivity(xml, manifest.getPackageName());
            }
        } catch (Exception e) {
            VeloceLog.error(TAG, "bad manifest in " + apkPath, e);
            return INSTALL_FAILED_PARSE;
        }
        String pkg = packageInfo.packageName;
        File dest = new File(VeloceDirs.getBaseApkPath(pkg));
        VeloceDirs.ensureDirExists(dest.getParent());
        VeloceDirs.ensureDirExists(VeloceDirs.getFilesPath(pkg));
        FileUtil.copyFile(apk, dest);
        if (dest.length() != apk.length()) {
            return INSTALL_FAILED_COPY;
        }
        VeloceAppInfo2 info = new VeloceAppInfo2();
        info.packageName = pkg;
        info.versionName = packageInfo.versionName;
        info.versionCode = packageInfo.versionCode;
        info.size = dest.length();
        info.apkPath = dest.getPath();
        info.launcherActivity = launcher;
        info.lastUsedTime = System.currentTimeMillis();
        info.setInstallState(VeloceAppInfo2.InstallState.INSTALLED);
        PackageDatabase.getInstance().saveAppInfo(mContext, info);
        return INSTALL_SUCCEEDED;
    }

    /**
     * @return the installed app's package with its activities, or null
     */
    public PackageInfo getPackageInfo(String packageName, int flags) {
        VeloceAppInfo2 info = PackageDatabase.getInstance().getAppInfo(mContext, packageName);
        if (info == null || info.state != VeloceAppInfo2.InstallState.INSTALLED) {
            return null;
        }
        return mContext.getPackageManager().getPackageArchiveInfo(info.apkPath, flags);
    }

    /**
     * Removes the app's files and its row.
     *
     * @return 1 when the app was installed, 0 when it was not
     */
    public int uninstallPackage(String packageName) {
        if (!isAppInstalled(packageName)) {
            return 0;
        }
        uninstallPlugin(packageName);
        return 1;
    }

    public void uninstallPlugin(String packageName) {
        FileUtil.deleteRecursively(new File(VeloceDirs.getAppRootPath(packageName)));
        PackageDatabase.getInstance().deleteApp(mContext, packageName);
    }

    private static boolean isZip(File apk) {
        try (RandomAccessFile f = new RandomAccessFile(apk, "r")) {
            return EocdReader.findEocd(f) != null;
        } catch (Exception e) {
            return false;
        }
    }

    private static XmlResourceParser openManifest(ManifestParser parser) throws Exception {
        return parser.resources.getAssets().openXmlResourceParser("AndroidManifest.xml");
    }

    /**
     * The first activity with an ACTION_MAIN/CATEGORY_LAUNCHER filter, with its full class name.
     */
    static String findLauncherActivity(XmlPullParser parser, String pkg) throws Exception {
        String activity = null;
        boolean main = false;
        boolean launcher = false;
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            String tag = parser.getName();
            if (event == XmlPullParser.START_TAG) {
                if ("activity".equals(tag) || "activity-alias".equals(tag)) {
                    activity = parser.getAttributeValue(ANDROID_NS, "name");
                } else if ("intent-filter".equals(tag)) {
                    main = false;
                    launcher = false;
                } else if ("action".equals(tag)) {
                    main |= "android.intent.action.MAIN".equals(parser.getAttributeValue(ANDROID_NS, "name"));
                } else if ("category".equals(tag)) {
                    launcher |= "android.intent.category.LAUNCHER".equals(parser.getAttributeValue(ANDROID_NS, "name"));
                }
            } else if (event == XmlPullParser.END_TAG && "intent-filter".equals(tag)
                    && activity != null && main && launcher) {
                return activity.startsWith(".") ? pkg + activity
                        : activity.contains(".") ? activity : pkg + "." + activity;
            }
        }
        return null;
    }
}
