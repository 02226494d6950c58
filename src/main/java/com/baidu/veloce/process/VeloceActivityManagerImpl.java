/*
 * Maps plugin components onto host stub components and forwards lifecycle events from stub
 * processes to a RunningProcessManager. Each select method picks a stub process for the plugin's
 * package and process name through processManager, then returns a stub activity, service or
 * provider declared in that process. Callbacks for process start and death, activity and service
 * creation and info updates are passed to processManager so it can record which plugin runs in
 * which stub; several call the BaseActivityManager version first. init must run before any
 * selection so ProcessConfig and processManager are loaded. The select methods are synchronized on
 * this instance, so selections run one at a time.
 */
package com.baidu.veloce.process;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.os.RemoteException;
import android.text.TextUtils;

import com.baidu.searchbox.veloce.common.util.log.VeloceLog;
import com.baidu.veloce.VeloceCore;
import com.baidu.veloce.client.lifecycle.ActivityComponent;
import com.baidu.veloce.pm.IApplicationCallback;
import com.baidu.veloce.pm.VeloceAppManagerImpl;
import com.baidu.veloce.stub.ActivityStub;
import com.baidu.veloce.util.DisplayUtil2;

import java.util.ArrayList;
import java.util.List;

public class VeloceActivityManagerImpl extends BaseActivityManager {

    private static final String TAG = "VeloceActivityManagerService";

    /**
     * All process and stub bookkeeping for this manager lives here.
     */
    public RunningProcessManager processManager = new RunningProcessManager();

    public VeloceActivityManagerImpl(Context context) {
        super(context);
    }

    @Override
    public void init(VeloceAppManagerImpl appManager) throws PackageManager.NameNotFoundException {
        // The base init runs first, then the static ProcessConfig is loaded before processManager
        // is initialised with the same context.
        super.init(appManager);
        //init processConfig
        ProcessConfig.init(context);
        processManager.init(context);
    }

    @Override
    public void onProcessStart(int callingUid, int callingPid, String appPackage, String appProcess, String stubProcessName) {
        super.onProcessStart(callingUid, callingPid, appPackage, appProcess, stubProcessName);
        // Note the argument order differs from this method's: stub process comes before app
        // process and package.
        processManager.onProcessStart2(callingUid, callingPid, stubProcessName, appProcess, appPackage);
    }

    @Override
    public String getStubProcessName(int callingPid) {
        return processManager.getStubProcessName(callingPid);
    }

    @Override
    public ProcessRecord getProcessRecordByPid(int pid) {
        return processManager.getRecordByPid(pid);
    }

    @Override
    public void putProcessRecord(int callingUid, int callingPid, String appPackage, String appProcess, String stubProcessName) {
        // putRecord takes the pid before the uid, the reverse of this method's parameters.
        processManager.putRecord(callingPid, callingUid, stubProcessName, appPackage, appProcess);
    }

    @Override
    public void killProcess(int callingPid) {
        super.killProcess(callingPid);
        processManager.killProcessDelayed(callingPid, false);
    }

    @Override
    public ProcessRecord getProcessRecordByName(String processName) {
        return processManager.getRecordByName(processName);
    }

    @Override
    public void onDestroy() {
        // Records are cleared before runGc and before the base class tears down.
        processManager.clearAll();
        processManager.runGc();
        super.onDestroy();
    }

    @Override
    public void onBackgroundToForeground(ActivityComponent activityComponent) {
        // A null component is ignored; only the package name is passed on.
        if (activityComponent != null) {
            processManager.onBackgroundToForeground2(activityComponent.packageName);
        }
    }

    @Override
    public void reportProcess(int callingUid, int callingPid, String appPackage, String appProcess, String stubProcessName) {

    }

    @Override
    public synchronized ActivityInfo selectStubActivityInfo(int callingPid, int callingUid, ActivityInfo originalInfo, final Intent intent, final boolean isDialog, final boolean keepProcess) throws RemoteException {
        VeloceLog.info(TAG, "@ProcM:selectStubActivityInfo():callingUid=" + callingUid + " callingStubPid=" + callingPid
                + " appPacakge=" + originalInfo.packageName + " targetActvity=" + originalInfo.name
                + " targetProcess=" + originalInfo.processName
                + " targetActivityScreenOrientation " + originalInfo.screenOrientation);

        // For these two entry activities of this one package, the NoHistoryActivity stub is
        // returned without choosing a process or calling onActivityStart; if its lookup fails, the
        // normal path below runs.
        if ("com.baidu.swan".equals(originalInfo.packageName)) {
            if ("com.baidu.swan.activity.SwanEntryActivity".equals(originalInfo.name) || "com.baidu.swan.apps.SwanAppLauncherActivity".equals(originalInfo.name)) {
                ComponentName componentName = new ComponentName(VeloceCore.getInstance().getContext(), ActivityStub.P00.NoHistoryActivity.class);
                try {
                    return VeloceCore.getInstance().getContext().getPackageManager().getActivityInfo(componentName, 0);
                } catch (Exception e) {
                    VeloceLog.logThrowable(TAG, e);
                }
            }
        }

        String appProcess = originalInfo.processName;
        // With keepProcess the caller's current stub process is reused; when it has none, or
        // keepProcess is false, selectStubProcess2 chooses one.
        String selectStubProcess = keepProcess ? processManager.getStubProcessName(callingPid) : "";
        if (TextUtils.isEmpty(selectStubProcess)) {
            selectStubProcess = processManager.selectStubProcess2(originalInfo.packageName, appProcess);
        }

        VeloceLog.info(TAG, "@ProcM:selectStubActivityInfo():selectStubProcess=" + selectStubProcess);

        // These match ActivityInfo's SCREEN_ORIENTATION_LANDSCAPE (0) and
        // SCREEN_ORIENTATION_PORTRAIT (1); the default -1 equals SCREEN_ORIENTATION_UNSPECIFIED,
        // so such a plugin prefers unspecified stubs.
        final int landscape = 0;
        final int portrait = 1;
        int screenOrientation = -1;
        if (DisplayUtil2.isLandscape(originalInfo)) {
            screenOrientation = landscape;
        } else if (DisplayUtil2.isPortrait(originalInfo)) {
            screenOrientation = portrait;
        }

        if (TextUtils.isEmpty(selectStubProcess)) {
            throw createException("Opps! No available process");
        }

        List<ActivityInfo> stubActivities = processManager.getActivities(selectStubProcess, isDialog);
        List<ActivityInfo> toBeReuseActivitys = new ArrayList<ActivityInfo>();
        // Screen orientation priority
        for (ActivityInfo info : stubActivities) {
            // Example: a standard portrait plugin with stubs [standard landscape, standard
            // portrait] gets the second at once; with only the landscape one it is collected and
            // used below.
            if (info.launchMode == originalInfo.launchMode) { // launchMode check
                if (info.launchMode == ActivityInfo.LAUNCH_MULTIPLE) { // standard
                    if (info.screenOrientation == screenOrientation) {
                        processManager.onActivityStart(selectStubProcess, appProcess, info, originalInfo, intent);
                        return info;
                    }
                    toBeReuseActivitys.add(info);
                } else { // single
                    // Single-type stubs are only candidates when processManager allows reuse for
                    // this plugin activity.
                    if (processManager.canReuseActivity(info, originalInfo)) {
                        if (info.screenOrientation == screenOrientation) {
                            processManager.onActivityStart(selectStubProcess, appProcess, info, originalInfo, intent);
                            return info;
                        }
                        toBeReuseActivitys.add(info);
                    }
                }
            }
        }

        // Fallback ignores orientation and takes the first compatible stub in list order.
        if (toBeReuseActivitys.size() > 0) {
            processManager.onActivityStart(selectStubProcess, appProcess, toBeReuseActivitys.get(0), originalInfo, intent);
            return toBeReuseActivitys.get(0);
        }

        // Reached when no stub shares the launch mode or every single-type stub was refused.
        throw createException("Opps! No available stub!");
    }

    @Override
    public ServiceInfo findStubServiceInfo(int callingUid, int callingPid, ServiceInfo originalInfo) {
        return null;
    }

    @Override
    public synchronized ServiceInfo selectStubServiceInfo(int callingPid, int callingUid, ServiceInfo originalInfo) throws RemoteException {
        VeloceLog.info(TAG, "@ProcM:selectStubServiceInfo():callingUid=" + callingUid + " stubPid=" + callingPid
                + " appPacakge=" + originalInfo.packageName + " targetService=" + originalInfo.name
                + " targetProcess=" + originalInfo.processName);

        String appProcess = originalInfo.processName;
        String selectStubProcess = processManager.selectStubProcess2(originalInfo.packageName, appProcess);
        VeloceLog.info(TAG, "@ProcM:selectStubServiceInfo():selectStubProcess=" + selectStubProcess);

        if (TextUtils.isEmpty(selectStubProcess)) {
            throw createException("Opps! No available process");
        }

        List<ServiceInfo> stubServices = processManager.getServices(selectStubProcess);
        if (stubServices.isEmpty()) {
            throw createException("Opps! No available stub!");
        }

        return stubServices.get(0);
    }

    @Override
    public synchronized ProviderInfo selectStubProviderInfo(int callingPid, int callingUid, String targetPackageName, String targetProcessName) throws RemoteException {
        VeloceLog.info(TAG, "@ProcM:selectStubProviderInfo():callingUid=" + callingUid + " stubPid=" + callingPid
                + " targetPackageName=" + targetPackageName + " targetProcessName=" + targetProcessName);

        String selectStubProcess = processManager.selectStubProcess2(targetPackageName, targetProcessName);
        VeloceLog.info(TAG, "@ProcM:selectStubProviderInfo():selectStubProcess=" + selectStubProcess);

        if (TextUtils.isEmpty(selectStubProcess)) {
            throw createException("Opps! No available process");
        }

        List<ProviderInfo> stubProviders = processManager.getProviders(selectStubProcess);
        if (stubProviders.isEmpty()) {
            throw createException("Opps! No available stub!");
        }

        return stubProviders.get(0);
    }

    @Override
    public ProviderInfo selectStubProviderInfoForProcessName(String selectStubProcessName) {
        // Returns a provider only for a named stub process that is already running and declares
        // providers; otherwise null, and no new process is selected.
        if (!TextUtils.isEmpty(selectStubProcessName) && processManager.isStubRunning(selectStubProcessName)) {
            VeloceLog.info(TAG, "@ProcM:selectStubProviderInfoForProcessName():selectStubProcessName=" + selectStubProcessName);
            List<ProviderInfo> stubProviders = processManager.getProviders(selectStubProcessName);
            if (!stubProviders.isEmpty()) {
                return stubProviders.get(0);
            }
        }
        return null;
    }

    @Override
    public void onActivityCreatedWithIntent(int callingUid, int callingPid, ActivityInfo activityInfo, ActivityInfo stubActivityInfo, Intent originalIntent) {
        // Both creation callbacks lead to the same bindActivity call; the intent is not used.
        processManager.bindActivity(callingPid, callingUid, stubActivityInfo, activityInfo);
    }

    @Override
    public void onActivityCreated(int callingUid, int callingPid, ActivityInfo activityInfo, ActivityInfo stubActivityInfo) {
        processManager.bindActivity(callingPid, callingUid, stubActivityInfo, activityInfo);
    }

    @Override
    public void onServiceInfoUpdated(int callingUid, int callingPid, ServiceInfo serviceInfo, ServiceInfo stubServiceInfo) {
        // processManager takes the pid before the uid here as well.
        processManager.updateServiceInfo(callingPid, callingUid, stubServiceInfo, serviceInfo);
    }

    @Override
    public void onActivityInfoUpdated(int callingUid, int callingPid, ActivityInfo activityInfo, ActivityInfo stubActivityInfo) {
        processManager.updateActivityInfo(callingPid, callingUid, stubActivityInfo, activityInfo);
    }

    @Override
    public void onServiceCreated(int callingUid, int callingPid, ServiceInfo serviceInfo, ServiceInfo stubServiceInfo) {
        processManager.bindService(callingPid, callingUid, stubServiceInfo, serviceInfo);
    }

    @Override
    public java.util.List<String> getPackageNamesByPid(int callingUid) {
        // The list always holds exactly one element, the package processManager reports for the
        // argument.
        java.util.List<String> list = new java.util.ArrayList<String>();
        list.add(processManager.getAppPackage(callingUid));
        return list;
    }

    @Override
    public void onForegroundToBackground(ActivityComponent activityComponent) {
        super.onForegroundToBackground(activityComponent);
    }

    @Override
    public boolean registerApplicationCallback(int callingPid, int callingUid, IApplicationCallback applicationCallback) {
        // Only logs; registration itself is done by the base class.
        VeloceLog.debug(TAG, "registerApplicationCallback():callingUid =" + callingUid + " callingPid=" + callingPid);


        return super.registerApplicationCallback(callingPid, callingUid, applicationCallback);
    }

    @Override
    public void onProcessDied(int callingUid, int callingPid) {
        // Base bookkeeping runs before processManager drops its own record.
        super.onProcessDied(callingUid, callingPid);
        processManager.onProcessDied2(callingUid, callingPid);
    }

    @Override
    public Intent getActivityIntent(ActivityInfo activityInfo) {
        return processManager.createActivityIntent(activityInfo);
    }

    @Override
    public boolean hasRunningServices() {
        return processManager.hasActiveServices();
    }

    @Override
    public boolean hasNoProcessRecords() {
        if (processManager != null) {
            return processManager.hasNoRecords();
        }
        return false;
    }

    @Override
    public String selectIdleStubProcessName() {
        // Returns the first stub process, in processManager's order, that is not running and whose
        // name does not end with ":Veloce"; null when none qualifies.
        List<String> stubProcessNames = processManager.getStubProcessNames();
        if (stubProcessNames != null) {
            for (String stubProcessName : stubProcessNames) {
                if (processManager != null && !processManager.isStubRunning(stubProcessName) && !stubProcessName.endsWith(":Veloce")) {
                    return stubProcessName;
                }
            }
        }
        return null;
    }

    private RemoteException createException(String message) {
        // The no-argument RemoteException has no message, so the text travels in a
        // RuntimeException cause; callers must read getCause() to see it.
        RemoteException exception = new RemoteException();
        exception.initCause(new RuntimeException(message));
        return exception;

    }

}
