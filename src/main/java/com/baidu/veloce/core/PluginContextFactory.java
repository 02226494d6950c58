package com.baidu.veloce.core;

import android.app.Application;
import android.app.Instrumentation;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.searchbox.veloce.common.util.log.VeloceLog;
import com.baidu.veloce.VeloceCore;
import com.baidu.veloce.compat.app.ActivityThreadCompat;
import com.baidu.veloce.pm.AppManagerClient;
import com.baidu.veloce.util.VeloceDirs;

import java.io.File;
import java.util.List;
import java.util.HashMap;
import java.util.Map;

import dalvik.system.DexClassLoader;
import reflect.system.android.app.ActivityThread;

/**
 * The plugin app of a stub process: its Application, made over the installed APK (a class loader
 * and resources read from the APK, the plugin's own files and cache directories under VeloceDirs)
 * and started through the process's Instrumentation, and the process's main-thread handler.
 */
public class PluginContextFactory {
    private static final String TAG = "PluginContextFactory";

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private static volatile Application sApplication;
    private static final Map<String, ClassLoader> sClassLoaders = new HashMap<>();

    public static Handler getMainHandler() {
        return sMainHandler;
    }

    /** Whether this process already runs a plugin's Application. */
    public static boolean hasInitialApplication() {
        return sApplication != null;
    }

    /** @return the plugin's Application in this process, or null before attachApplication */
    public static Application getApplication() {
        return sApplication;
    }

    /**
     * Creates the Application of the plugin that owns the provider and runs its onCreate, once a
     * process. Runs on the main thread, as an app's Application does.
     *
     * @param context the host's context in this process (null: the process's first application)
     * @throws PackageManager.NameNotFoundException when the plugin is not installed
     */
    public static synchronized void attachApplication(Context context, ProviderInfo provider) throws Exception {
        if (sApplication != null) {
            return;
        }
        Context host = context != null ? context : ActivityThread.getInitialApplication();
        if (host == null) {
            throw new IllegalStateException("no host context in this process");
        }
        // The core's context lays out the plugin's directories (VeloceDirs) in this process too.
        VeloceCore.getInstance().init(host);
        String packageName = provider.packageName;
        ApplicationInfo appInfo = getApplicationInfo(host, packageName);
        ClassLoader classLoader = new DexClassLoader(appInfo.sourceDir, VeloceDirs.getOptDir(packageName),
                appInfo.nativeLibraryDir, Context.class.getClassLoader());
        Resources resources = host.getPackageManager().getResourcesForApplication(appInfo);
        PluginContext pluginContext = new PluginContext(host, appInfo, classLoader, resources);

        String className = TextUtils.isEmpty(appInfo.className) ? Application.class.getName() : appInfo.className;
        Instrumentation instrumentation = getInstrumentation();
        Application application = instrumentation.newApplication(classLoader, className, pluginContext);
        sApplication = application;
        VeloceLog.info(TAG, "attachApplication " + packageName + " " + className);
        instrumentation.callApplicationOnCreate(application);
    }

    /**
     * The class loader of an installed plugin's code: the running plugin Application's, or one made
     * over the installed APK (kept for the process).
     *
     * @throws PackageManager.NameNotFoundException when the plugin is not installed
     */
    public static ClassLoader getClassLoader(String packageName) throws PackageManager.NameNotFoundException {
        Application application = sApplication;
        if (application != null && packageName.equals(application.getPackageName())) {
            return application.getClassLoader();
        }
        synchronized (sClassLoaders) {
            ClassLoader classLoader = sClassLoaders.get(packageName);
            if (classLoader == null) {
                ApplicationInfo appInfo = getApplicationInfo(hostContext(), packageName);
                classLoader = new DexClassLoader(appInfo.sourceDir, VeloceDirs.getOptDir(packageName),
                        appInfo.nativeLibraryDir, Context.class.getClassLoader());
                sClassLoaders.put(packageName, classLoader);
            }
            return classLoader;
        }
    }

    /**
     * A context of an installed plugin (its code, resources and files over the host's context), as
     * a shortcut's icon is read from it.
     *
     * @throws PackageManager.NameNotFoundException when the plugin is not installed
     */
    public static Context createPluginContext(String packageName) throws PackageManager.NameNotFoundException {
        Application application = sApplication;
        if (application != null && packageName.equals(application.getPackageName())) {
            return application;
        }
        Context host = hostContext();
        ApplicationInfo appInfo = getApplicationInfo(host, packageName);
        Resources resources = host.getPackageManager().getResourcesForApplication(appInfo);
        return new PluginContext(host, appInfo, getClassLoader(packageName), resources);
    }

    private static Context hostContext() {
        Context host = VeloceCore.getInstance().getContext();
        return host != null ? host : ActivityThread.getInitialApplication();
    }

    /**
     * The installed plugin's application, from the app-manager server, or read from the installed
     * APK the same way while this process is not connected to it yet.
     */
    private static ApplicationInfo getApplicationInfo(Context host, String packageName)
            throws PackageManager.NameNotFoundException {
        ApplicationInfo appInfo = AppManagerClient.getInstance().getApplicationInfo(packageName, 0);
        if (appInfo != null) {
            return appInfo;
        }
        String apkPath = VeloceDirs.getBaseApkPath(packageName);
        PackageInfo packageInfo = new File(apkPath).isFile()
                ? host.getPackageManager().getPackageArchiveInfo(apkPath, 0) : null;
        if (packageInfo == null || packageInfo.applicationInfo == null
                || !packageName.equals(packageInfo.packageName)) {
            throw new PackageManager.NameNotFoundException(packageName);
        }
        appInfo = packageInfo.applicationInfo;
        appInfo.sourceDir = appInfo.publicSourceDir = apkPath;
        appInfo.dataDir = VeloceDirs.getAppRootPath(packageName);
        appInfo.nativeLibraryDir = VeloceDirs.getLibDir(packageName);
        return appInfo;
    }

    /**
     * Registers the plugin's manifest receivers on its Application, each under its filters from the
     * app-manager server, since the system knows none of them. A receiver class that cannot be
     * made is logged and skipped.
     */
    public static void registerStaticReceivers(Application app, ApplicationInfo appInfo, ClassLoader classLoader) {
        List<ActivityInfo> receivers = AppManagerClient.getInstance().getReceivers(appInfo.packageName, 0);
        if (receivers == null) {
            return;
        }
        for (ActivityInfo info : receivers) {
            List<IntentFilter> filters = AppManagerClient.getInstance().getReceiverIntentFilter(info);
            if (filters == null || filters.isEmpty()) {
                continue;
            }
            try {
                BroadcastReceiver receiver = (BroadcastReceiver) classLoader.loadClass(info.name)
                        .getDeclaredConstructor().newInstance();
                for (IntentFilter filter : filters) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        app.registerReceiver(receiver, filter,
                                info.exported ? Context.RECEIVER_EXPORTED : Context.RECEIVER_NOT_EXPORTED);
                    } else {
                        app.registerReceiver(receiver, filter);
                    }
                }
            } catch (ReflectiveOperationException | ClassCastException e) {
                VeloceLog.error(TAG, "registerStaticReceivers " + info.name, e);
            }
        }
    }

    /** The process's Instrumentation (the runtime's own once it is swapped in), or a plain one. */
    private static Instrumentation getInstrumentation() {
        Object thread = ActivityThreadCompat.getActivityThread();
        Instrumentation instrumentation = null;
        if (thread != null && ActivityThread.getInstrumentation != null) {
            try {
                instrumentation = ActivityThread.getInstrumentation.call(thread);
            } catch (RuntimeException e) {
                VeloceLog.warn(TAG, "getInstrumentation", e);
            }
        }
        return instrumentation != null ? instrumentation : new Instrumentation();
    }

    /** The plugin's base context: the host's context with the plugin's code, resources and files. */
    static class PluginContext extends ContextWrapper {
        private final ApplicationInfo appInfo;
        private final ClassLoader classLoader;
        private final Resources resources;
        private Resources.Theme theme;

        PluginContext(Context base, ApplicationInfo appInfo, ClassLoader classLoader, Resources resources) {
            super(base);
            this.appInfo = appInfo;
            this.classLoader = classLoader;
            this.resources = resources;
        }

        @Override
        public ClassLoader getClassLoader() {
            return classLoader;
        }

        @Override
        public Resources getResources() {
            return resources;
        }

        @Override
        public AssetManager getAssets() {
            return resources.getAssets();
        }

        @Override
        public synchronized Resources.Theme getTheme() {
            if (theme == null) {
                theme = resources.newTheme();
                theme.applyStyle(appInfo.theme != 0 ? appInfo.theme : android.R.style.Theme_DeviceDefault, true);
            }
            return theme;
        }

        @Override
        public String getPackageName() {
            return appInfo.packageName;
        }

        @Override
        public ApplicationInfo getApplicationInfo() {
            return appInfo;
        }

        @Override
        public Context getApplicationContext() {
            Application application = sApplication;
            return application != null && appInfo.packageName.equals(application.getPackageName())
                    ? application : this;
        }

        @Override
        public File getFilesDir() {
            return ensure(VeloceDirs.getFilesPath(appInfo.packageName));
        }

        @Override
        public File getCacheDir() {
            return ensure(VeloceDirs.getCachePath(appInfo.packageName));
        }

        private static File ensure(String path) {
            File dir = new File(path);
            dir.mkdirs();
            return dir;
        }
    }
}
