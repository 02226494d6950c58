/*
 * Binder server that acts as a package manager for plugin apps. It takes PackageInfo from
 * VeloceCore for packages that PackageDatabase records as installed, rewrites their paths to the
 * plugin directories, and answers component, intent, permission and signature queries from that
 * data. Intent matching reads each APK's binary AndroidManifest.xml once into the mManifests
 * cache, which every successful install clears. Stub selection and process records go to
 * VeloceActivityManagerImpl, and lifecycle events go to ActivityLifecycleRegistry. Clients block
 * in waitForReady until onCreate has set mReady.
 */
package com.baidu.veloce.pm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteException;
import android.text.TextUtils;

import com.baidu.searchbox.veloce.common.db.PackageDatabase;
import com.baidu.searchbox.veloce.common.db.VeloceAppInfo2;
import com.baidu.searchbox.veloce.common.util.log.VeloceLog;
import com.baidu.veloce.VeloceCore;
import com.baidu.veloce.client.IVeloceAppClient;
import com.baidu.veloce.client.lifecycle.ActivityComponent;
import com.baidu.veloce.process.ProcessRecord;
import com.baidu.veloce.process.RunningProcessManager;
import com.baidu.veloce.process.VeloceActivityManagerImpl;
import com.baidu.veloce.server.lifecycle.ActivityLifecycleRegistry;
import com.baidu.veloce.util.FileUtil;
import com.baidu.veloce.util.VeloceDirs;
import com.baidu.veloce.veloceapp.manifest.ManifestParser;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app-manager server in the host's main process: answers the plugin apps' package, component
 * and intent queries from the installed APKs (VeloceCore), installs and removes them, and maps
 * their components onto stubs through the activity manager, which keeps the stub processes.
 */
public class VeloceAppManagerImpl extends IVeloceAppManager.Stub {
    private static final String TAG = "VeloceAppManagerImpl";
    /**
     * getAttributeValue matches attributes by namespace URI, not by prefix, so every android:
     * attribute read in manifest and addData goes through this URI.
     */
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    /**
     * Library name that needApacheClientLib looks for among the uses-library entries of a plugin's
     * manifest.
     */
    private static final String APACHE_HTTP_LEGACY = "org.apache.http.legacy";
    private static final int COMPONENT_FLAGS = PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES
            | PackageManager.GET_RECEIVERS | PackageManager.GET_PROVIDERS;

    private final Context mContext;
    private final VeloceActivityManagerImpl mActivityManager;
    private final Object mReadyLock = new Object();
    /**
     * Guarded by mReadyLock; only onCreate sets it, and only to true.
     */
    private boolean mReady;
    /** Package, then its components' intent filters (by class name) as its manifest declares them. */
    private final Map<String, Manifest> mManifests = new ConcurrentHashMap<String, Manifest>();
    /** Packages whose APK changed since their class loader was made. */
    private final Map<String, Boolean> mClassLoaderUpdates = new ConcurrentHashMap<String, Boolean>();

    /**
     * A parsed manifest: lists of filters keyed by fully qualified component class name, each list
     * in manifest order, plus the uses-library names.
     */
    private static class Manifest {
        final Map<String, List<IntentFilter>> filters = new HashMap<String, List<IntentFilter>>();
        final List<String> libraries = new ArrayList<String>();
    }

    public VeloceAppManagerImpl(Context context) {
        mContext = context;
        // The activity manager is created here but only initialized in onCreate, after VeloceCore.
        mActivityManager = new VeloceActivityManagerImpl(context);
    }

    /**
     * Loads the stub table; calls waiting in waitForReady go on once it is done.
     */
    public void onCreate() {
        // The init call is guarded so that a VeloceCore the host has already initialized is not
        // initialized a second time.
        if (!VeloceCore.getInstance().isInitialized()) {
            VeloceCore.getInstance().init(mContext);
        }
        // A missing stub table is only logged: mReady is set either way, so waitForReady callers
        // are released even when the activity manager failed to initialize.
        try {
            mActivityManager.init(this);
        } catch (PackageManager.NameNotFoundException e) {
            VeloceLog.error(TAG, "no stub table", e);
        }
        synchronized (mReadyLock) {
            // The flag is set under the same lock the waiters hold while they check it, so a
            // waiter cannot check, miss this notifyAll and then sleep forever.
            mReady = true;
            mReadyLock.notifyAll();
        }
    }

    public void onDestroy() {
        mActivityManager.onDestroy();
    }

    @Override
    public void waitForReady() {
        synchronized (mReadyLock) {
            // The loop absorbs spurious wakeups. An interrupt returns at once without the flag
            // set, so that caller may go on before onCreate has finished.
            while (!mReady) {
                try {
                    mReadyLock.wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    @Override
    public boolean registerApplicationCallback(IApplicationCallback callback) {
        // Binder.getCallingPid and getCallingUid identify the client of the current transaction,
        // so they are read on this binder thread and passed along explicitly, as in the other
        // delegating calls below.
        return mActivityManager.registerApplicationCallback(Binder.getCallingPid(), Binder.getCallingUid(), callback);
    }

    // ---- stubs ----

    @Override
    public ActivityInfo selectStubActivityInfo(ActivityInfo info, Intent intent, boolean isDialog, boolean keepProcess) throws RemoteException {
        return mActivityManager.selectStubActivityInfo(Binder.getCallingPid(), Binder.getCallingUid(), info, intent, isDialog, keepProcess);
    }

    @Override
    public ServiceInfo selectStubServiceInfo(ServiceInfo info) throws RemoteException {
        return mActivityManager.selectStubServiceInfo(Binder.getCallingPid(), Binder.getCallingUid(), info);
    }

    @Override
    public ServiceInfo selectStubServiceInfoByIntent(Intent intent) throws RemoteException {
        // Picks a stub for the first plugin service that the intent resolves to; null when no
        // plugin service matches.
        ResolveInfo target = resolveService(intent, null, 0);
        return target != null ? selectStubServiceInfo(target.serviceInfo) : null;
    }

    @Override
    public ProviderInfo selectStubProviderInfo(String authority) throws RemoteException {
        // First finds which plugin declares the authority, then asks for a stub provider for that
        // plugin's package and process name; null for an authority that no plugin declares.
        ProviderInfo target = resolveContentProvider(authority, 0);
        return target != null ? mActivityManager.selectStubProviderInfo(Binder.getCallingPid(), Binder.getCallingUid(),
                target.packageName, target.processName) : null;
    }

    @Override
    public ProviderInfo selectStubProviderInfoForProcessName(String processName) {
        return mActivityManager.selectStubProviderInfoForProcessName(processName);
    }

    @Override
    public Intent getPendingTargetActivityIntent(ActivityInfo stubInfo) {
        // Gives the plugin activity intent that the activity manager recorded against this stub
        // activity.
        return mActivityManager.getActivityIntent(stubInfo);
    }

    // ---- components and intents ----

    @Override
    public ActivityInfo getActivityInfo(ComponentName componentName, int flags) {
        // Builds the package with only that component kind added to the flags, then scans by class
        // name; an unknown package or class gives null. The three getters below work the same way.
        return find(components(componentName.getPackageName(), PackageManager.GET_ACTIVITIES, flags), componentName);
    }

    @Override
    public ServiceInfo getServiceInfo(ComponentName componentName, int flags) {
        return find(components(componentName.getPackageName(), PackageManager.GET_SERVICES, flags), componentName);
    }

    @Override
    public ProviderInfo getProviderInfo(ComponentName componentName, int flags) {
        return find(components(componentName.getPackageName(), PackageManager.GET_PROVIDERS, flags), componentName);
    }

    @Override
    public ActivityInfo getReceiverInfo(ComponentName componentName, int flags) {
        return find(components(componentName.getPackageName(), PackageManager.GET_RECEIVERS, flags), componentName);
    }

    @Override
    public List<ResolveInfo> queryIntentActivities(Intent intent, String resolvedType, int flags) {
        return query(intent, resolvedType, flags, PackageManager.GET_ACTIVITIES);
    }

    @Override
    public List<ResolveInfo> queryIntentServices(Intent intent, String resolvedType, int flags) {
        return query(intent, resolvedType, flags, PackageManager.GET_SERVICES);
    }

    @Override
    public List<ResolveInfo> queryIntentReceivers(Intent intent, String resolvedType, int flags) {
        return query(intent, resolvedType, flags, PackageManager.GET_RECEIVERS);
    }

    @Override
    public List<ResolveInfo> queryIntentContentProviders(Intent intent, String resolvedType, int flags) {
        return query(intent, resolvedType, flags, PackageManager.GET_PROVIDERS);
    }

    @Override
    public ResolveInfo resolveIntent(Intent intent, String resolvedType, int flags) {
        // The first entry wins, and query adds no priority sort: matches come in package order,
        // then in the order of the components in the package.
        List<ResolveInfo> infos = queryIntentActivities(intent, resolvedType, flags);
        return infos.isEmpty() ? null : infos.get(0);
    }

    @Override
    public ResolveInfo resolveService(Intent intent, String resolvedType, int flags) {
        List<ResolveInfo> infos = queryIntentServices(intent, resolvedType, flags);
        return infos.isEmpty() ? null : infos.get(0);
    }

    @Override
    public ProviderInfo resolveContentProvider(String authority, int flags) {
        // An authority attribute may list several authorities separated by ';', each compared
        // exactly; e.g. "a.b;a.c" matches "a.c" but not "a". The first provider of the first
        // installed package that lists it is returned.
        for (PackageInfo pkg : getInstalledPackages(flags | PackageManager.GET_PROVIDERS)) {
            for (ProviderInfo provider : list(pkg.providers)) {
                if (provider.authority != null && Arrays.asList(provider.authority.split(";")).contains(authority)) {
                    return provider;
                }
            }
        }
        return null;
    }

    /**
     * @return the intent that starts the plugin app: its launcher activity
     */
    @Override
    public Intent getMatchingActivity(String packageName) {
        // Only a record in state INSTALLED that has a stored launcher activity gives an intent;
        // any other record, or none, gives null.
        VeloceAppInfo2 app = PackageDatabase.getInstance().getAppInfo(mContext, packageName);
        if (app == null || app.state != VeloceAppInfo2.InstallState.INSTALLED || app.launcherActivity == null) {
            return null;
        }
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(packageName, app.launcherActivity);
    }

    // ---- packages ----

    @Override
    public ApplicationInfo getApplicationInfo(String packageName, int flags) {
        PackageInfo info = getPackageInfo(packageName, flags);
        // Null when the package is unknown to VeloceCore.
        return info != null ? info.applicationInfo : null;
    }

    /**
     * The installed APK's package; its application and components point at the installed files.
     */
    @Override
    public PackageInfo getPackageInfo(String packageName, int flags) {
        // VeloceCore supplies the parsed package; the source, data and native-library paths are
        // then overwritten with the plugin directories from VeloceDirs.
        PackageInfo info = VeloceCore.getInstance().getPackageInfo(packageName, flags);
        if (info != null && info.applicationInfo != null) {
            ApplicationInfo app = info.applicationInfo;
            app.sourceDir = app.publicSourceDir = VeloceDirs.getBaseApkPath(packageName);
            app.dataDir = VeloceDirs.getAppRootPath(packageName);
            app.nativeLibraryDir = VeloceDirs.getLibDir(packageName);
            // An empty process name falls back to the package name, and components without one
            // take the application's, so each returned component has a process name that
            // queryContentProviders can compare.
            if (TextUtils.isEmpty(app.processName)) {
                app.processName = packageName;
            }
            // The four component arrays are walked together; list turns arrays that the flags left
            // null into empty lists.
            for (ComponentInfo[] components : new ComponentInfo[][] {info.activities, info.services, info.receivers, info.providers}) {
                for (ComponentInfo component : list(components)) {
                    // Every component shares the one rewritten ApplicationInfo object, so all of
                    // them see the same paths.
                    component.applicationInfo = app;
                    if (TextUtils.isEmpty(component.processName)) {
                        component.processName = app.processName;
                    }
                }
            }
        }
        return info;
    }

    @Override
    public List<PackageInfo> getInstalledPackages(int flags) {
        List<PackageInfo> result = new ArrayList<PackageInfo>();
        for (VeloceAppInfo2 app : PackageDatabase.getInstance().getAllApps(mContext)) {
            // Records in any other install state are skipped, and so are installed records for
            // which VeloceCore returns no PackageInfo.
            PackageInfo info = app.state == VeloceAppInfo2.InstallState.INSTALLED ? getPackageInfo(app.packageName, flags) : null;
            if (info != null) {
                result.add(info);
            }
        }
        return result;
    }

    @Override
    public List<ApplicationInfo> getInstalledApplications(int flags) {
        List<ApplicationInfo> result = new ArrayList<ApplicationInfo>();
        for (PackageInfo info : getInstalledPackages(flags)) {
            // Each entry is the rewritten ApplicationInfo that getPackageInfo attached to the
            // package.
            result.add(info.applicationInfo);
        }
        return result;
    }

    @Override
    public List<ActivityInfo> getReceivers(String packageName, int flags) {
        // The result is copied into an ArrayList because components may return a fixed-size
        // Arrays.asList view over the PackageInfo array.
        return new ArrayList<ActivityInfo>(this.<ActivityInfo>components(packageName, PackageManager.GET_RECEIVERS, flags));
    }

    @Override
    public List<IntentFilter> getReceiverIntentFilter(ActivityInfo info) {
        Manifest manifest = manifest(info.packageName);
        // A component without filters, or a package that is not an installed plugin, gives a new
        // empty list rather than null.
        List<IntentFilter> filters = manifest != null ? manifest.filters.get(info.name) : null;
        return filters != null ? filters : new ArrayList<IntentFilter>();
    }

    /** A permission a plugin app declares, else the system's. */
    @Override
    public PermissionInfo getPermissionInfo(String name, int flags) {
        // A permission declared by a plugin shadows a system permission of the same name. The scan
        // rebuilds every installed plugin's package on each call.
        for (PermissionInfo permission : pluginPermissions(flags)) {
            if (permission.name.equals(name)) {
                return permission;
            }
        }
        try {
            return mContext.getPackageManager().getPermissionInfo(name, flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    public PermissionGroupInfo getPermissionGroupInfo(String name, int flags) {
        try {
            return mContext.getPackageManager().getPermissionGroupInfo(name, flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    public List<PermissionGroupInfo> getAllPermissionGroups(int flags) {
        return mContext.getPackageManager().getAllPermissionGroups(flags);
    }

    @Override
    public List<PermissionInfo> queryPermissionsByGroup(String group, int flags) {
        List<PermissionInfo> result = new ArrayList<PermissionInfo>();
        // Matching plugin permissions come first and the system's follow; a group the system does
        // not know is only logged, so the plugin matches are still returned.
        for (PermissionInfo permission : pluginPermissions(flags)) {
            if (TextUtils.equals(permission.group, group)) {
                result.add(permission);
            }
        }
        try {
            result.addAll(mContext.getPackageManager().queryPermissionsByGroup(group, flags));
        } catch (PackageManager.NameNotFoundException e) {
            VeloceLog.debug(TAG, "no system group " + group);
        }
        return result;
    }

    /**
     * Compares a plugin's (or the system's) packages by their signing certificates.
     */
    @Override
    public int checkSignatures(String packageName1, String packageName2) {
        // signatures gives null for a package that is neither a plugin nor known to the system,
        // and an empty array for one without signatures.
        Signature[] first = signatures(packageName1);
        Signature[] second = signatures(packageName2);
        if (first == null || second == null) {
            return PackageManager.SIGNATURE_UNKNOWN_PACKAGE;
        }
        if (first.length == 0 || second.length == 0) {
            // When exactly one side is empty, the result names which side is unsigned; e.g.
            // lengths 0 and 2 give SIGNATURE_FIRST_NOT_SIGNED.
            return first.length == second.length ? PackageManager.SIGNATURE_NEITHER_SIGNED
                    : first.length == 0 ? PackageManager.SIGNATURE_FIRST_NOT_SIGNED : PackageManager.SIGNATURE_SECOND_NOT_SIGNED;
        }
        // Set equality ignores order and repeats: [A, B] matches [B, A], but [A] does not match
        // [A, B].
        return new java.util.HashSet<Signature>(Arrays.asList(first)).equals(new java.util.HashSet<Signature>(Arrays.asList(second)))
                ? PackageManager.SIGNATURE_MATCH : PackageManager.SIGNATURE_NO_MATCH;
    }

    @Override
    public boolean isVeloceAppPackage(String packageName) {
        return VeloceCore.isAppInstalled(packageName);
    }

    // ---- install and data ----

    @Override
    public void installPackage(String packagePath, int flags, final IAppInstallCallback callback) {
        // The caller's callback is wrapped so that the caches are reset before the caller hears
        // the result.
        VeloceCore.getInstance().install(packagePath, flags, new IAppInstallCallback.Stub() {
            @Override
            public void onInstallFinished(int result) throws RemoteException {
                if (result == VeloceCore.INSTALL_SUCCEEDED) {
                    // All cached manifests are dropped, not only this package's, so the next query
                    // re-parses the current APKs; every recorded package is marked, so
                    // hasUpdateClassLoader reports true for each until updateClassLoaderState
                    // stores false.
                    mManifests.clear();
                    for (VeloceAppInfo2 app : PackageDatabase.getInstance().getAllApps(mContext)) {
                        mClassLoaderUpdates.put(app.packageName, true);
                    }
                }
                // The caller's callback may be null; the caches are reset regardless.
                if (callback != null) {
                    callback.onInstallFinished(result);
                }
            }
        });
    }

    /**
     * Stops the app's processes, then removes its files and record.
     *
     * @return 1 when it was installed, 0 when not
     */
    @Override
    public int deletePackage(String packageName, int flags) {
        // The package's processes are told to stop first; then its cached manifest and
        // class-loader mark are dropped, and the return value comes from VeloceCore's uninstall.
        killApplicationProcess(packageName);
        mManifests.remove(packageName);
        mClassLoaderUpdates.remove(packageName);
        return VeloceCore.getInstance().uninstallPackage(packageName);
    }

    @Override
    public void clearApplicationUserData(String packageName, IPackageDataObserver observer) throws RemoteException {
        // For a package that is not a plugin nothing is deleted, and the observer receives false.
        boolean installed = isVeloceAppPackage(packageName);
        if (installed) {
            forceStopPackage(packageName);
            // The files, cache, databases and shared_prefs directories under the plugin's root are
            // deleted; other directories under the root are kept.
            for (String dir : new String[] {VeloceDirs.getFilesPath(packageName), VeloceDirs.getCachePath(packageName),
                    VeloceDirs.getDatabasesPath(packageName), VeloceDirs.getAppRootPath(packageName) + "/shared_prefs"}) {
                FileUtil.deleteRecursively(new File(dir));
            }
        }
        if (observer != null) {
            observer.onRemoveCompleted(packageName, installed);
        }
    }

    @Override
    public void deleteApplicationCacheFiles(String packageName, IPackageDataObserver observer) throws RemoteException {
        boolean installed = isVeloceAppPackage(packageName);
        if (installed) {
            // Only the cache directory is removed; the observer receives whether the package is a
            // plugin.
            FileUtil.deleteRecursively(new File(VeloceDirs.getCachePath(packageName)));
        }
        if (observer != null) {
            observer.onRemoveCompleted(packageName, installed);
        }
    }

    // ---- processes ----

    /** Kills the app's processes that have no activity or service left. */
    @Override
    public void killBackgroundProcesses(String packageName) {
        // Each of the package's process records is handed to a delayed kill with false; unlike
        // killApplicationProcess, no activities are finished first.
        for (ProcessRecord record : records(packageName)) {
            mActivityManager.processManager.killProcessDelayed(record.pid, false);
        }
    }

    @Override
    public void forceStopPackage(String packageName) {
        killApplicationProcess(packageName);
    }

    /** Finishes the app's activities in each of its processes and kills them. */
    @Override
    public boolean killApplicationProcess(String packageName) {
        // records returns a copy, so the loop runs over a snapshot while kills change the shared
        // map. The result is true when at least one process matched.
        List<ProcessRecord> records = records(packageName);
        for (ProcessRecord record : records) {
            mActivityManager.processManager.finishActivities(record.pid);
            // Activities are finished before the delayed kill is requested.
            mActivityManager.processManager.killProcessDelayed(record.pid, true);
        }
        return !records.isEmpty();
    }

    @Override
    public void killProcess(int pid) {
        mActivityManager.killProcess(pid);
    }

    /**
     * Starts the stub process that runs the plugin's process, by calling its stub provider, and
     * keeps its client.
     *
     * @return the stub process's pid, or -1
     */
    @Override
    public int initProcess(String packageName, String processName) {
        // A target process that already has a record with a valid pid is reused, so repeated calls
        // don't start a second stub.
        ProcessRecord record = mActivityManager.processManager.findRecordByTarget(processName);
        if (record != null && record.pid > 0) {
            return record.pid;
        }
        // Otherwise a stub process is picked for this plugin process; without a stub name or
        // without a provider declared in that stub, the result is -1.
        String stubProcess = mActivityManager.processManager.selectStubProcess2(packageName, processName);
        List<ProviderInfo> providers = TextUtils.isEmpty(stubProcess) ? null : mActivityManager.processManager.getProviders(stubProcess);
        if (providers == null || providers.isEmpty()) {
            return -1;
        }
        try {
            // Calling the stub's first provider makes the system start that stub process if it is
            // not running; the reply Bundle carries its pid and the binder of its client.
            Bundle result = mContext.getContentResolver().call(Uri.parse("content://" + providers.get(0).authority),
                    "stub_cp_call", null, null);
            if (result == null) {
                return -1;
            }
            int pid = result.getInt("stub_cp_pid", -1);
            // The record is stored first so that getProcessRecordByPid on the next line finds it,
            // and the client proxy is then attached to it.
            mActivityManager.putProcessRecord(Process.myUid(), pid, packageName, processName, stubProcess);
            mActivityManager.getProcessRecordByPid(pid).client = IVeloceAppClient.Stub.asInterface(result.getBinder("veloce_client_binder"));
            return pid;
        } catch (RuntimeException e) {
            // Any RuntimeException from the provider call is logged and reported as -1.
            VeloceLog.error(TAG, "initProcess " + processName, e);
            return -1;
        }
    }

    /** A stub process tells that it now runs the given plugin process. */
    @Override
    public void processStarted(String processName, String realProcessName) {
        // Only a process name that already has a record is registered, and the package comes from
        // that record; reportMyProcessName instead takes the package from the caller.
        ProcessRecord record = mActivityManager.getProcessRecordByName(processName);
        if (record != null) {
            mActivityManager.onProcessStart(Binder.getCallingUid(), Binder.getCallingPid(), record.packageName, processName, realProcessName);
        }
    }

    @Override
    public void reportMyProcessName(String packageName, String processName, String stubProcessName) {
        mActivityManager.onProcessStart(Binder.getCallingUid(), Binder.getCallingPid(), packageName, processName, stubProcessName);
    }

    @Override
    public String getStubProcessName(String processName) {
        ProcessRecord record = mActivityManager.processManager.findRecordByAnyName(processName);
        // Null when no record matches the name.
        return record != null ? record.stubProcess : null;
    }

    @Override
    public String getProcessNameByPid(int pid) {
        ProcessRecord record = mActivityManager.getProcessRecordByPid(pid);
        // The plugin process name recorded for that pid, or null for an unknown pid.
        return record != null ? record.targetProcess : null;
    }

    @Override
    public List<String> getPackageNameByPid(int pid) {
        // Delegates to the activity manager's per-pid record.
        return mActivityManager.getPackageNamesByPid(pid);
    }

    /** The plugin providers that run in the given plugin process. */
    @Override
    public List<ProviderInfo> queryContentProviders(String processName) {
        List<ProviderInfo> result = new ArrayList<ProviderInfo>();
        // The comparison uses process names after getPackageInfo filled in defaults, so a provider
        // without its own process name matches the application's process, or the package name.
        for (PackageInfo pkg : getInstalledPackages(PackageManager.GET_PROVIDERS)) {
            for (ProviderInfo provider : list(pkg.providers)) {
                if (TextUtils.equals(provider.processName, processName)) {
                    result.add(provider);
                }
            }
        }
        return result;
    }

    /** The same, while that plugin process runs in the given stub. */
    @Override
    public List<ProviderInfo> queryContentProvidersByProcess(String processName, String stubProcessName) {
        // Gives the providers only when the plugin process is recorded in exactly that stub;
        // TextUtils.equals also counts two nulls as equal, so with no record and a null stub name
        // the providers are returned too.
        return TextUtils.equals(getStubProcessName(processName), stubProcessName) ? queryContentProviders(processName)
                : new ArrayList<ProviderInfo>();
    }

    @Override
    public boolean isNoRunningVeloceApp() {
        // True when the activity manager holds no process records at all.
        return mActivityManager.hasNoProcessRecords();
    }

    @Override
    public boolean hasRunningVeloceActivity() {
        // Reads the static pid map shared with RunningProcessManager and returns true at the first
        // record that holds an activity.
        for (ProcessRecord record : RunningProcessManager.processRecordsByPid.values()) {
            if (!record.activities.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /** The plugin provider's binder, from the stub process that runs it (started if need be). */
    @Override
    public IBinder acquireProviderClient(ProviderInfo info) throws RemoteException {
        // initProcess returns the pid of an existing stub or starts one; null when it cannot be
        // started or no client binder was recorded for it.
        int pid = initProcess(info.packageName, info.processName);
        ProcessRecord record = pid > 0 ? mActivityManager.getProcessRecordByPid(pid) : null;
        return record != null && record.client != null ? record.client.acquireProviderClient(info) : null;
    }

    // ---- component callbacks ----

    @Override
    public void onActivityCreated(ActivityInfo info, ActivityInfo stubInfo) {
        // The calling uid and pid tie the activity to the stub process that reported it.
        mActivityManager.onActivityCreated(Binder.getCallingUid(), Binder.getCallingPid(), info, stubInfo);
    }

    @Override
    public void onActivityDestory(ActivityInfo info, ActivityInfo stubInfo) {
        // A destroyed activity is reported as an info update on the caller's record; the service
        // callback below works the same way.
        mActivityManager.onActivityInfoUpdated(Binder.getCallingUid(), Binder.getCallingPid(), info, stubInfo);
    }

    @Override
    public void onActivtyOnNewIntent(ActivityInfo info, ActivityInfo stubInfo, Intent intent) {
        // A new intent is only logged; no record changes.
        VeloceLog.info(TAG, "new intent for " + (info != null ? info.name : null));
    }

    @Override
    public void onServiceCreated(ServiceInfo info, ServiceInfo stubInfo) {
        mActivityManager.onServiceCreated(Binder.getCallingUid(), Binder.getCallingPid(), info, stubInfo);
    }

    @Override
    public void onServiceDestory(ServiceInfo info, ServiceInfo stubInfo) {
        mActivityManager.onServiceInfoUpdated(Binder.getCallingUid(), Binder.getCallingPid(), info, stubInfo);
    }

    // ---- lifecycle events ----

    @Override
    public void dispatchActivityCreated(ActivityComponent component, Bundle savedInstanceState) {
        ActivityLifecycleRegistry.dispatchActivityCreated(component, savedInstanceState);
    }

    @Override
    public void dispatchActivityStarted(ActivityComponent component) {
        ActivityLifecycleRegistry.dispatchActivityStarted(component);
    }

    @Override
    public void dispatchActivityResumed(ActivityComponent component) {
        ActivityLifecycleRegistry.dispatchActivityResumed(component);
    }

    @Override
    public void dispatchActivityPaused(ActivityComponent component) {
        ActivityLifecycleRegistry.dispatchActivityPaused(component);
    }

    @Override
    public void dispatchActivityStopped(ActivityComponent component) {
        ActivityLifecycleRegistry.dispatchActivityStopped(component);
    }

    @Override
    public void dispatchActivitySaveInstanceState(ActivityComponent component, Bundle outState) {
        ActivityLifecycleRegistry.dispatchActivitySaveInstanceState(component, outState);
    }

    @Override
    public void dispatchActivityDestroyed(ActivityComponent component) {
        ActivityLifecycleRegistry.dispatchActivityDestroyed(component);
    }

    @Override
    public void dispatchBackgroundToForeground(ActivityComponent component) {
        // The activity manager updates its process state before the registry's listeners hear of
        // the transition; the reverse transition below keeps the same order.
        mActivityManager.onBackgroundToForeground(component);
        ActivityLifecycleRegistry.dispatchBackgroundToForeground(component);
    }

    @Override
    public void dispatchForegroundToBackground(ActivityComponent component) {
        mActivityManager.onForegroundToBackground(component);
        ActivityLifecycleRegistry.dispatchForegroundToBackground(component);
    }

    // ---- class loaders ----

    @Override
    public String getAppClassLoaderPath(String packageName) {
        // Non-plugins give null, which getAppAllApkPath turns into an empty list; a plugin always
        // has exactly one path, its base APK.
        return isVeloceAppPackage(packageName) ? VeloceDirs.getBaseApkPath(packageName) : null;
    }

    @Override
    public List<String> getAppAllApkPath(String packageName) {
        String path = getAppClassLoaderPath(packageName);
        return path != null ? Collections.singletonList(path) : new ArrayList<String>();
    }

    @Override
    public boolean hasUpdateClassLoader(String packageName) {
        // A package without an entry reads as false.
        return Boolean.TRUE.equals(mClassLoaderUpdates.get(packageName));
    }

    @Override
    public void updateClassLoaderState(String packageName, boolean isRefresh) {
        // Overwrites the mark set by an install; storing false clears it.
        mClassLoaderUpdates.put(packageName, isRefresh);
    }

    /** Whether the plugin's manifest asks for the Apache HTTP library that API 28+ no longer gives. */
    @Override
    public boolean needApacheClientLib(String packageName) {
        Manifest manifest = manifest(packageName);
        // Looks up the uses-library names parsed from the manifest; a package that is not a plugin
        // gives false.
        return manifest != null && manifest.libraries.contains(APACHE_HTTP_LEGACY);
    }

    // ---- helpers ----

    private <T extends ComponentInfo> List<T> components(String packageName, int kind, int flags) {
        // Adding kind to the flags makes sure the wanted array is filled even when the caller's
        // flags leave it out; kind then picks the array, and any value other than the first three
        // selects providers.
        PackageInfo info = getPackageInfo(packageName, flags | kind);
        if (info == null) {
            return new ArrayList<T>();
        }
        ComponentInfo[] components = kind == PackageManager.GET_ACTIVITIES ? info.activities
                : kind == PackageManager.GET_SERVICES ? info.services
                : kind == PackageManager.GET_RECEIVERS ? info.receivers : info.providers;
        // The cast is unchecked: callers must pass a kind that matches T, e.g. GET_SERVICES with
        // ServiceInfo, or a ClassCastException surfaces where the element is used.
        @SuppressWarnings("unchecked")
        List<T> result = (List<T>) list(components);
        return result;
    }

    private static <T extends ComponentInfo> T find(List<T> components, ComponentName componentName) {
        for (T component : components) {
            // Only the class name is compared; components already fixed the package.
            if (component.name.equals(componentName.getClassName())) {
                return component;
            }
        }
        return null;
    }

    private static <T> List<T> list(T[] array) {
        // A null array becomes an empty list, and a non-null one becomes a fixed-size view that
        // callers must not add to.
        return array != null ? Arrays.asList(array) : Collections.<T>emptyList();
    }

    /**
     * An explicit intent gives its component; else each plugin component whose manifest filter
     * matches the intent.
     */
    private List<ResolveInfo> query(Intent intent, String resolvedType, int flags, int kind) {
        List<ResolveInfo> result = new ArrayList<ResolveInfo>();
        ComponentName component = intent.getComponent();
        List<String> packages = new ArrayList<String>();
        // An explicit component, or else a set package, narrows the search to that one package;
        // otherwise every package in PackageDatabase is scanned, whatever its install state.
        if (component != null || intent.getPackage() != null) {
            packages.add(component != null ? component.getPackageName() : intent.getPackage());
        } else {
            for (VeloceAppInfo2 app : PackageDatabase.getInstance().getAllApps(mContext)) {
                packages.add(app.packageName);
            }
        }
        for (String packageName : packages) {
            // Filters are needed only without a component, which includes the package-only case;
            // an explicit component matches by class name alone.
            Manifest manifest = component == null ? manifest(packageName) : null;
            for (ComponentInfo info : components(packageName, kind, flags)) {
                ResolveInfo resolved = new ResolveInfo();
                if (component != null) {
                    if (!info.name.equals(component.getClassName())) {
                        continue;
                    }
                } else {
                    List<IntentFilter> filters = manifest != null ? manifest.filters.get(info.name) : null;
                    IntentFilter matched = null;
                    for (IntentFilter filter : filters != null ? filters : Collections.<IntentFilter>emptyList()) {
                        // A passed resolvedType replaces the intent's own type. The first filter
                        // with a non-negative match code wins and its code is stored, so a
                        // component with two matching filters reports only the first.
                        int match = filter.match(intent.getAction(), resolvedType != null ? resolvedType : intent.getType(),
                                intent.getScheme(), intent.getData(), intent.getCategories(), TAG);
                        if (match >= 0) {
                            matched = filter;
                            resolved.match = match;
                            break;
                        }
                    }
                    if (matched == null) {
                        continue;
                    }
                    // The matched filter is attached only when GET_RESOLVED_FILTER is asked for.
                    if ((flags & PackageManager.GET_RESOLVED_FILTER) != 0) {
                        resolved.filter = matched;
                    }
                }
                // Receivers are ActivityInfo, so they land in activityInfo as activities do; any
                // other type is taken to be a provider.
                if (info instanceof ActivityInfo) {
                    resolved.activityInfo = (ActivityInfo) info;
                } else if (info instanceof ServiceInfo) {
                    resolved.serviceInfo = (ServiceInfo) info;
                } else {
                    resolved.providerInfo = (ProviderInfo) info;
                }
                result.add(resolved);
            }
        }
        return result;
    }

    private List<PermissionInfo> pluginPermissions(int flags) {
        List<PermissionInfo> result = new ArrayList<PermissionInfo>();
        // GET_PERMISSIONS is added so the permission arrays are filled; packages without
        // permissions add nothing.
        for (PackageInfo info : getInstalledPackages(flags | PackageManager.GET_PERMISSIONS)) {
            result.addAll(list(info.permissions));
        }
        return result;
    }

    private Signature[] signatures(String packageName) {
        // A plugin package wins over a system package of the same name. Null comes only when
        // neither knows it, and a missing signatures array reads as unsigned (empty).
        PackageInfo info = getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        if (info == null) {
            try {
                info = mContext.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
        return info.signatures != null ? info.signatures : new Signature[0];
    }

    private List<ProcessRecord> records(String packageName) {
        List<ProcessRecord> result = new ArrayList<ProcessRecord>();
        // Matches records by their stored package name in the shared static map, copying the
        // matches so callers can kill processes while they iterate.
        for (ProcessRecord record : RunningProcessManager.processRecordsByPid.values()) {
            if (TextUtils.equals(record.packageName, packageName)) {
                result.add(record);
            }
        }
        return result;
    }

    /**
     * The intent filters and used libraries that the installed APK's manifest declares, read once.
     */
    private Manifest manifest(String packageName) {
        // A cached manifest is returned at once; a package that is not a plugin gives null and is
        // not cached, so it is checked again on the next call.
        Manifest manifest = mManifests.get(packageName);
        if (manifest != null || !isVeloceAppPackage(packageName)) {
            return manifest;
        }
        manifest = new Manifest();
        XmlResourceParser xml = null;
        try {
            ManifestParser parser = new ManifestParser(mContext, VeloceDirs.getBaseApkPath(packageName));
            // ManifestParser's resources give the APK's AssetManager, which reads the compiled
            // binary AndroidManifest.xml as an XML resource parser.
            xml = parser.resources.getAssets().openXmlResourceParser("AndroidManifest.xml");
            String component = null;
            IntentFilter filter = null;
            // One pass keeps the current component and the current filter; when an intent-filter
            // end tag arrives, the filter is filed under the component seen last.
            for (int event = xml.next(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (event != XmlPullParser.START_TAG) {
                    // A filter whose component has no name attribute, so that component is null,
                    // is dropped.
                    if (event == XmlPullParser.END_TAG && "intent-filter".equals(xml.getName()) && component != null) {
                        List<IntentFilter> filters = manifest.filters.get(component);
                        if (filters == null) {
                            filters = new ArrayList<IntentFilter>();
                            manifest.filters.put(component, filters);
                        }
                        filters.add(filter);
                    }
                    continue;
                }
                String tag = xml.getName();
                String name = xml.getAttributeValue(ANDROID_NS, "name");
                if ("activity".equals(tag) || "activity-alias".equals(tag) || "service".equals(tag)
                        || "receiver".equals(tag) || "provider".equals(tag)) {
                    // Names are qualified against the package: ".Main" and "Main" in package com.x
                    // both become com.x.Main, while "a.b.Main" stays as it is.
                    component = name == null ? null : name.startsWith(".") ? packageName + name
                            : name.contains(".") ? name : packageName + "." + name;
                } else if ("intent-filter".equals(tag)) {
                    // Action, category and data tags go into the filter started most recently.
                    filter = new IntentFilter();
                } else if ("action".equals(tag) && filter != null) {
                    filter.addAction(name);
                } else if ("category".equals(tag) && filter != null) {
                    filter.addCategory(name);
                } else if ("data".equals(tag) && filter != null) {
                    addData(filter, xml);
                } else if ("uses-library".equals(tag)) {
                    manifest.libraries.add(name);
                }
            }
        } catch (Exception e) {
            // A failed parse is only logged; the partly filled Manifest is still cached below, so
            // the package is not parsed again until an install clears the cache.
            VeloceLog.error(TAG, "manifest of " + packageName, e);
        } finally {
            if (xml != null) {
                xml.close();
            }
        }
        mManifests.put(packageName, manifest);
        return manifest;
    }

    private static void addData(IntentFilter filter, XmlResourceParser xml) throws IntentFilter.MalformedMimeTypeException {
        // Each attribute of a data tag is added to the filter on its own, so a filter combines the
        // schemes, authorities, paths and types of all its data tags; a port is used only together
        // with a host.
        String scheme = xml.getAttributeValue(ANDROID_NS, "scheme");
        String host = xml.getAttributeValue(ANDROID_NS, "host");
        String path = xml.getAttributeValue(ANDROID_NS, "path");
        String prefix = xml.getAttributeValue(ANDROID_NS, "pathPrefix");
        String type = xml.getAttributeValue(ANDROID_NS, "mimeType");
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        if (host != null) {
            filter.addDataAuthority(host, xml.getAttributeValue(ANDROID_NS, "port"));
        }
        if (path != null) {
            filter.addDataPath(path, android.os.PatternMatcher.PATTERN_LITERAL);
        }
        if (prefix != null) {
            filter.addDataPath(prefix, android.os.PatternMatcher.PATTERN_PREFIX);
        }
        if (type != null) {
            // A malformed MIME type throws MalformedMimeTypeException, which ends the whole parse
            // through the caller's catch.
            filter.addDataType(type);
        }
    }
}
