/*
 * Keeps each calling pid's application callback and drops it when that callback's binder dies or
 * the manager is destroyed. Registration links a death recipient first and stores the callback
 * only if linking succeeds, so each stored callback has a recipient that will call onProcessDied.
 * The start, kill and foreground-to-background hooks only log here; subclasses override them and
 * supply all stub selection and process-record bookkeeping through the abstract methods.
 * appManager stays null until init runs, so code that reaches it must come after init.
 */
package com.baidu.veloce.process;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.RemoteException;

import com.baidu.searchbox.veloce.common.util.log.VeloceLog;
import com.baidu.veloce.client.lifecycle.ActivityComponent;
import com.baidu.veloce.pm.IApplicationCallback;
import com.baidu.veloce.pm.VeloceAppManagerImpl;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The server's activity manager: maps plugin components onto stubs and keeps the stub processes.
 * This base keeps each stub process's application callback; a callback's binder dying is that
 * process dying (onProcessDied).
 */
public abstract class BaseActivityManager {
    private static final String TAG = "BaseActivityManager";

    public Context context;
    /**
     * Null until init is called; the constructor leaves it unset.
     */
    public VeloceAppManagerImpl appManager;
    /** Pid of a stub process, then its callback. */
    public final Map<Integer, IApplicationCallback> applicationCallbacks = new ConcurrentHashMap<Integer, IApplicationCallback>();

    public BaseActivityManager(Context context) {
        this.context = context;
    }

    public void init(VeloceAppManagerImpl appManager) throws PackageManager.NameNotFoundException {
        this.appManager = appManager;
    }

    public void onProcessStart(int callingUid, int callingPid, String appPackage, String appProcess, String stubProcessName) {
        VeloceLog.info(TAG, "onProcessStart pid=" + callingPid + " app=" + appPackage + " process=" + appProcess + " stub=" + stubProcessName);
    }

    public void killProcess(int callingPid) {
        VeloceLog.info(TAG, "killProcess pid=" + callingPid);
    }

    public void onDestroy() {
        // Only empties the map; the death recipients linked at registration stay linked, so a
        // later binder death still calls onProcessDied, which then finds nothing to remove.
        applicationCallbacks.clear();
    }

    public void onForegroundToBackground(ActivityComponent activityComponent) {
        // A null component logs null instead of throwing.
        VeloceLog.info(TAG, "onForegroundToBackground " + (activityComponent != null ? activityComponent.packageName : null));
    }

    /**
     * Keeps the process's callback; when its binder dies the process is reported dead.
     */
    public boolean registerApplicationCallback(final int callingPid, final int callingUid, IApplicationCallback applicationCallback) {
        if (applicationCallback == null) {
            // A null callback is refused without linking or storing anything.
            return false;
        }
        try {
            // Linking before the put means a callback whose binder is already dead, which makes
            // linkToDeath throw RemoteException, is never stored.
            applicationCallback.asBinder().linkToDeath(new IBinder.DeathRecipient() {
                @Override
                public void binderDied() {
                    // binderDied runs on a binder thread rather than the main thread, which is why
                    // the map is a ConcurrentHashMap; overrides of onProcessDied run there too.
                    onProcessDied(callingUid, callingPid);
                }
            }, 0);
        } catch (RemoteException e) {
            return false;
        }
        // A second registration from the same pid replaces the earlier callback, while the earlier
        // recipient stays linked and removes this pid's entry when the old binder dies.
        applicationCallbacks.put(callingPid, applicationCallback);
        return true;
    }

    public void onProcessDied(int callingUid, int callingPid) {
        // Overrides that do not call super leave the pid's callback in the map.
        applicationCallbacks.remove(callingPid);
    }

    public abstract String getStubProcessName(int callingPid);

    public abstract ProcessRecord getProcessRecordByPid(int pid);

    public abstract void putProcessRecord(int callingUid, int callingPid, String appPackage, String appProcess, String stubProcessName);

    public abstract ProcessRecord getProcessRecordByName(String processName);

    public abstract void onBackgroundToForeground(ActivityComponent activityComponent);

    public abstract void reportProcess(int callingUid, int callingPid, String appPackage, String appProcess, String stubProcessName);

    public abstract ActivityInfo selectStubActivityInfo(int callingPid, int callingUid, ActivityInfo originalInfo, Intent intent, boolean isDialog, boolean keepProcess) throws RemoteException;

    public abstract ServiceInfo findStubServiceInfo(int callingUid, int callingPid, ServiceInfo originalInfo);

    public abstract ServiceInfo selectStubServiceInfo(int callingPid, int callingUid, ServiceInfo originalInfo) throws RemoteException;

    public abstract ProviderInfo selectStubProviderInfo(int callingPid, int callingUid, String targetPackageName, String targetProcessName) throws RemoteException;

    public abstract ProviderInfo selectStubProviderInfoForProcessName(String selectStubProcessName);

    public abstract void onActivityCreatedWithIntent(int callingUid, int callingPid, ActivityInfo activityInfo, ActivityInfo stubActivityInfo, Intent originalIntent);

    public abstract void onActivityCreated(int callingUid, int callingPid, ActivityInfo activityInfo, ActivityInfo stubActivityInfo);

    public abstract void onServiceInfoUpdated(int callingUid, int callingPid, ServiceInfo serviceInfo, ServiceInfo stubServiceInfo);

    public abstract void onActivityInfoUpdated(int callingUid, int callingPid, ActivityInfo activityInfo, ActivityInfo stubActivityInfo);

    public abstract void onServiceCreated(int callingUid, int callingPid, ServiceInfo serviceInfo, ServiceInfo stubServiceInfo);

    public abstract List<String> getPackageNamesByPid(int callingPid);

    public abstract Intent getActivityIntent(ActivityInfo activityInfo);

    public abstract boolean hasRunningServices();

    public abstract boolean hasNoProcessRecords();

    public abstract String selectIdleStubProcessName();
}
