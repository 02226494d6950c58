package com.baidu.veloce.pm;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import com.baidu.veloce.client.lifecycle.ActivityComponent;
import com.baidu.veloce.pm.IAppInstallCallback;
import com.baidu.veloce.pm.IApplicationCallback;
import com.baidu.veloce.pm.IPackageDataObserver;

/**
 * The app-manager server (VeloceAppManagerService, host main process): plugin packages, their
 * components mapped onto stubs, and the stub processes that run them.
 */
interface IVeloceAppManager {
    void waitForReady();
    boolean registerApplicationCallback(IApplicationCallback callback);

    ActivityInfo selectStubActivityInfo(in ActivityInfo info, in Intent intent, boolean isDialog, boolean keepProcess);
    ServiceInfo selectStubServiceInfo(in ServiceInfo info);
    ServiceInfo selectStubServiceInfoByIntent(in Intent intent);
    ProviderInfo selectStubProviderInfo(String authority);
    ProviderInfo selectStubProviderInfoForProcessName(String processName);
    Intent getPendingTargetActivityIntent(in ActivityInfo stubInfo);

    ActivityInfo getActivityInfo(in ComponentName componentName, int flags);
    ServiceInfo getServiceInfo(in ComponentName componentName, int flags);
    ProviderInfo getProviderInfo(in ComponentName componentName, int flags);
    ActivityInfo getReceiverInfo(in ComponentName componentName, int flags);
    List<ResolveInfo> queryIntentActivities(in Intent intent, String resolvedType, int flags);
    List<ResolveInfo> queryIntentServices(in Intent intent, String resolvedType, int flags);
    List<ResolveInfo> queryIntentReceivers(in Intent intent, String resolvedType, int flags);
    List<ResolveInfo> queryIntentContentProviders(in Intent intent, String resolvedType, int flags);
    ResolveInfo resolveIntent(in Intent intent, String resolvedType, int flags);
    ResolveInfo resolveService(in Intent intent, String resolvedType, int flags);
    ProviderInfo resolveContentProvider(String authority, int flags);
    Intent getMatchingActivity(String packageName);

    ApplicationInfo getApplicationInfo(String packageName, int flags);
    PackageInfo getPackageInfo(String packageName, int flags);
    List<PackageInfo> getInstalledPackages(int flags);
    List<ApplicationInfo> getInstalledApplications(int flags);
    List<ActivityInfo> getReceivers(String packageName, int flags);
    List<IntentFilter> getReceiverIntentFilter(in ActivityInfo info);
    PermissionInfo getPermissionInfo(String name, int flags);
    PermissionGroupInfo getPermissionGroupInfo(String name, int flags);
    List<PermissionGroupInfo> getAllPermissionGroups(int flags);
    List<PermissionInfo> queryPermissionsByGroup(String group, int flags);
    int checkSignatures(String packageName1, String packageName2);
    boolean isVeloceAppPackage(String packageName);

    void installPackage(String packagePath, int flags, IAppInstallCallback callback);
    int deletePackage(String packageName, int flags);
    void clearApplicationUserData(String packageName, IPackageDataObserver observer);
    void deleteApplicationCacheFiles(String packageName, IPackageDataObserver observer);

    void killBackgroundProcesses(String packageName);
    void forceStopPackage(String packageName);
    boolean killApplicationProcess(String packageName);
    void killProcess(int pid);
    int initProcess(String packageName, String processName);
    void processStarted(String processName, String realProcessName);
    void reportMyProcessName(String packageName, String processName, String stubProcessName);
    String getStubProcessName(String processName);
    String getProcessNameByPid(int pid);
    List<String> getPackageNameByPid(int pid);
    List<ProviderInfo> queryContentProviders(String processName);
    List<ProviderInfo> queryContentProvidersByProcess(String processName, String stubProcessName);
    boolean isNoRunningVeloceApp();
    boolean hasRunningVeloceActivity();
    IBinder acquireProviderClient(in ProviderInfo info);

    void onActivityCreated(in ActivityInfo info, in ActivityInfo stubInfo);
    void onActivityDestory(in ActivityInfo info, in ActivityInfo stubInfo);
    void onActivtyOnNewIntent(in ActivityInfo info, in ActivityInfo stubInfo, in Intent intent);
    void onServiceCreated(in ServiceInfo info, in ServiceInfo stubInfo);
    void onServiceDestory(in ServiceInfo info, in ServiceInfo stubInfo);

    void dispatchActivityCreated(in ActivityComponent component, in Bundle savedInstanceState);
    void dispatchActivityStarted(in ActivityComponent component);
    void dispatchActivityResumed(in ActivityComponent component);
    void dispatchActivityPaused(in ActivityComponent component);
    void dispatchActivityStopped(in ActivityComponent component);
    void dispatchActivitySaveInstanceState(in ActivityComponent component, in Bundle outState);
    void dispatchActivityDestroyed(in ActivityComponent component);
    void dispatchBackgroundToForeground(in ActivityComponent component);
    void dispatchForegroundToBackground(in ActivityComponent component);

    String getAppClassLoaderPath(String packageName);
    List<String> getAppAllApkPath(String packageName);
    boolean hasUpdateClassLoader(String packageName);
    void updateClassLoaderState(String packageName, boolean isRefresh);
    boolean needApacheClientLib(String packageName);
}
