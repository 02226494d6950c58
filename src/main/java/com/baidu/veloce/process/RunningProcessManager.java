/*
 * Tracks which stub processes from a preloaded stub table host which target app processes, and
 * kills stub processes to keep free slots available. selectStubProcess2 reserves an idle stub and
 * stores a record keyed by target process name. onProcessStart2 moves that record into the
 * pid-keyed map and marks the stub USED. The bind and update methods change the activity and
 * service sets on the pid record, and onProcessDied2 removes it, marks the stub IDLE and runs
 * runGc. recentApps orders main-process apps by use; once it holds three or more, the oldest app's
 * process is force-killed. Both maps and the list are static, so every instance shares them; init
 * must run first so mContext and the stub table are set.
 */
package com.baidu.veloce.process;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.os.RemoteException;
import android.text.TextUtils;

import com.baidu.searchbox.veloce.common.util.ProcessUtils;
import com.baidu.searchbox.veloce.common.util.TaskExecutor;
import com.baidu.searchbox.veloce.common.util.log.VeloceLog;
import com.baidu.veloce.VeloceCore;
import com.baidu.veloce.client.lifecycle.ActivityComponent;
import com.baidu.veloce.server.lifecycle.ActivityLifecycleRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @description: 管理当前正在使用的坑位进程和组件信息
 */
public class RunningProcessManager {

    private static final String TAG = "RunningProcessManager";

    /**
     * Reservations keyed by target process name, added by addProcessRecord before the process has
     * a pid and removed by onProcessStart2 once it starts.
     */
    public static ConcurrentHashMap<String, ProcessRecord>
            processRecordsByName = new ConcurrentHashMap();

    /**
     * Records for running stub processes keyed by pid, filled by onProcessStart2, putRecord,
     * bindActivity and bindService and pruned by onRecordDied and removeStaleRecords.
     */
    public static ConcurrentHashMap<Integer, ProcessRecord>
            processRecordsByPid = new ConcurrentHashMap(12);

    /**
     * Apps in order of use, oldest first. The oldest one is recycled once three apps are tracked.
     */
    public static List<AppEntry> recentApps = Collections.synchronizedList(new ArrayList<AppEntry>());

    /**
     * Set by init; runGc returns early while it is null, but checkLowMemory2 and the stub table
     * calls pass it on directly, so init has to come first.
     */
    public Context mContext;

    /**
     * Stub process table; its per-stub states move through SELECTED (reserved), USED (started) and
     * IDLE (died) as this class calls setState.
     */
    public ProcessTable stubPool = new ProcessTable();

    /**
     * Index 0 is the oldest because addApp appends new and pushed entries at the end; null on an
     * empty list.
     */
    private AppEntry getOldestApp() {
        if (!recentApps.isEmpty()) {
            return recentApps.get(0);
        }

        return null;
    }

    /**
     * Linear scan returning the first entry with this package; addApp keeps packages unique, so
     * there is at most one.
     */
    private AppEntry findApp(String packageName) {
        if (!recentApps.isEmpty()) {
            for (int index = 0; index < recentApps.size(); index++) {
                AppEntry appEntry = recentApps.get(index);

                if (appEntry.packageName.equals(packageName)) {
                    return appEntry;
                }
            }
        }

        return null;
    }

    /**
     * Returns -1 when absent, which addApp reads as "append" and removeApp as "nothing to remove".
     */
    private int indexOfApp(String packageName) {
        if (!recentApps.isEmpty()) {

            for (int index = 0; index < recentApps.size(); index ++) {
                AppEntry appEntry = recentApps.get(index);

                if (appEntry.packageName.equals(packageName)) {
                    return index;
                }
            }
        }

        return -1;
    }

    private boolean containsApp(String packageName) {
        return indexOfApp(packageName) != -1;
    }

    /**
     * When the last tracked app goes, no app is left to own the pid records, so they are dropped,
     * used stubs are released and runGc runs; runGc then counts only name-map reservations.
     */
    private synchronized void removeApp(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        int index = indexOfApp(packageName);

        if (index != -1) {
            recentApps.remove(index);
        }

        if (recentApps.isEmpty()) {
            processRecordsByPid.clear();
            this.stubPool.releaseUsed();
            runGc();
        }
    }

    /**
     * Any NameNotFoundException from loading the stub table propagates to the caller, leaving
     * mContext set but the table unloaded.
     */
    public void init(Context context) throws PackageManager.NameNotFoundException {
        this.mContext = context;
        this.stubPool.load(context);
    }

    /**
     * Finds only reservations; returns null once onProcessStart2 has removed the entry for this
     * target process.
     */
    public ProcessRecord getRecordByName(String targetProcess) {
        return processRecordsByName.get(targetProcess);
    }

    public boolean hasRecordForStub(String processName) {
        return findRecordByStubName(processName) != null;
    }

    /**
     * Searches reservations only; with several matches the result depends on the map's iteration
     * order.
     */
    public ProcessRecord findRecordByStubName(String stubProcess) {
        if (!processRecordsByName.isEmpty()) {
            for (ProcessRecord processRecord :  processRecordsByName.values()) {
                if (TextUtils.equals(processRecord.stubProcess, stubProcess)) {
                    return processRecord;
                }
            }
        }

        return null;
    }

    /**
     * Same search as findRecordByStubName but over started processes.
     */
    public ProcessRecord findPidRecordByStub(String stubProcess) {
        if (!processRecordsByPid.isEmpty()) {
            for (ProcessRecord processRecord : processRecordsByPid.values()) {
                if (TextUtils.equals(processRecord.stubProcess, stubProcess)) {
                    return processRecord;
                }
            }
        }

        return null;
    }

    /**
     * Matches on the target process name, not the stub name, among started processes.
     */
    public ProcessRecord findRecordByTarget(String targetProcess) {
        if (!processRecordsByPid.isEmpty()) {
            for (ProcessRecord processRecord : processRecordsByPid.values()) {
                if (TextUtils.equals(processRecord.targetProcess, targetProcess)) {
                    return processRecord;
                }
            }
        }

        return null;
    }

    /**
     * A started process's record wins over a reservation for the same stub.
     */
    public ProcessRecord findRecord(String processName) {
        ProcessRecord processRecord = findPidRecordByStub(processName);

        if (processRecord == null) {
            // 如果pid还没记上，则遍历PROCESS_NAME
            processRecord = findRecordByStubName(processName);

            if (processRecord == null) {
                return null;
            }
        }

        return processRecord;
    }

    // Returns at most the first record found for the package
    public List<ProcessRecord> findRecordsByPackage(String packageName) {
        // The loop breaks after the first match, so callers only learn whether the package has a
        // running process.
        List<ProcessRecord> records = new ArrayList();
        if (!processRecordsByPid.isEmpty()) {
            for (ProcessRecord processRecord : processRecordsByPid.values()) {
                if (TextUtils.equals(processRecord.packageName, packageName)) {
                    records.add(processRecord);
                    break;
                }
            }
        }
        return records;
    }

    /**
     * Only moves an app that is already tracked to the newest end; unknown packages are ignored,
     * and the move can recycle the oldest app through addApp.
     */
    public synchronized void onBackgroundToForeground2(String packageName) {
        VeloceLog.info(TAG, "@ProcM:onBackgroundToForeground():app=" + packageName);
        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        AppEntry appEntry = findApp(packageName);
        if (appEntry != null) {
            pushApp(appEntry);
        }
    }
    /**
     * True only after a pid record exists, not while the stub is merely reserved.
     */
    public boolean isStubRunning(String processName) {
        return findPidRecordByStub(processName) != null;
    }

    /**
     * True for any process name declared in the stub table, whether running or not.
     */
    public boolean isVeloceProcess(String processName) {
        return this.stubPool.processes.containsKey(processName);
    }

    public List<ServiceInfo> getServices(String processName) {
        return this.stubPool.getServices(processName);
    }

    public List<ProviderInfo> getProviders(String processName) {
        return this.stubPool.getProviders(processName);
    }

    public ProcessRecord getRecordByPid(int pid) {
        return processRecordsByPid.get(Integer.valueOf(pid));
    }

    public String getStubProcessName(int pid) {
        ProcessRecord processRecord = getRecordByPid(pid);
        return processRecord != null ? processRecord.stubProcess : null;
    }

    /**
     * Low memory means free memory within 50 MB (52428800 bytes) of the system threshold, e.g.
     * threshold 200 MB and availMem 240 MB gives 240 <= 250, so true.
     */
    private boolean checkLowMemory2() {
        ActivityManager am = (ActivityManager) this.mContext.getSystemService(Context.ACTIVITY_SERVICE);

        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        VeloceLog.info(TAG, "checkLowMemory():availMem=" + memoryInfo.availMem / 1048576L + "M, memory_threshold =" + memoryInfo.threshold / 1048576L + "M");
        return memoryInfo.availMem <= 52428800L + memoryInfo.threshold;
    }

    /**
     * The last element is the most recently used app; null when nothing is tracked.
     */
    public AppEntry getLatestApp() {
        if (!recentApps.isEmpty()) {
            return recentApps.get(recentApps.size() - 1);
        }
        return null;
    }

    /**
     * Leaves reservations and recentApps untouched.
     */
    public synchronized void clearAll() {
        processRecordsByPid.clear();
        this.stubPool.clear();
    }

    /**
     * Looks up a started process by target name first, then a reservation keyed by the same name.
     */
    public ProcessRecord findRecordByAnyName(String processName) {
        ProcessRecord processRecord = findRecordByTarget(processName);

        if (processRecord == null) {
            processRecord = getRecordByName(processName);
            if (processRecord == null) return null;
        }
        return processRecord;
    }

    public boolean hasActiveServices() {
        for (ProcessRecord r : processRecordsByPid.values()) {
            if (r.services.size() > 0) {
                return true;
            }
        }
        return false;
    }
    public String getTargetProcess(int pid) {
        ProcessRecord record = getRecordByPid(pid);
        return record != null ? record.targetProcess : null;
    }

    public String getAppPackage(int pid) {
        ProcessRecord record = getRecordByPid(pid);
        return record != null ? record.packageName : null;
    }

    /**
     * Unknown pids count as zero activities, so killUnusedProcess and the delayed kill treat them
     * as idle.
     */
    public int getActivityCount(int pid) {
        ProcessRecord processRecord = getRecordByPid(pid);
        if (processRecord != null) return processRecord.activities.size();

        return 0;
    }

    /**
     * False on an empty list; compares against the pid stored for the newest app.
     */
    public boolean isTopApp(int pid) {
        AppEntry appEntry = getLatestApp();
        return appEntry != null && appEntry.pid == pid;
    }

    public int getServiceCount(int pid) {
        ProcessRecord processRecord = getRecordByPid(pid);
        if (processRecord != null) return processRecord.services.size();
        return 0;
    }

    /**
     * True only when the pid has a record and that record's package is still in recentApps.
     */
    private boolean isStubRecorded(int pid) {
        String pkg = getAppPackage(pid);
        if (!TextUtils.isEmpty(pkg)) {
            return containsApp(pkg);
        }
        return false;
    }

    /**
     * Drops pid records whose stub process no longer appears among running processes; removing
     * while iterating is allowed on a ConcurrentHashMap view and throws no
     * ConcurrentModificationException.
     */
    public synchronized void removeStaleRecords(Context context) {
        Iterator<ProcessRecord> iterator;
        ProcessRecord record;
        for (iterator = processRecordsByPid.values().iterator(); iterator.hasNext(); ) {
            record = iterator.next();
            boolean exist = isStubAvailable(context,record.stubProcess);
            if(!exist){
                processRecordsByPid.remove(Integer.valueOf(record.pid));
            }
        }
    }

    public boolean hasNoRecords() {
        return processRecordsByPid.isEmpty();
    }

    public List<String> getStubProcessNames() {
        return this.stubPool.getProcessNames();
    }

    // Once more than three records are tracked, kills idle stub processes of this app, least important first
    public synchronized void runGc() {
        // Before init there is no ActivityManager to query, so nothing is collected.
        if (mContext == null) {
            return;
        }
        // Counts started processes plus reservations, e.g. 2 running plus 1 reserved gives 3 and
        // returns, while 4 goes on to collect.
        int recordCount = processRecordsByPid.size() + processRecordsByName.size();

        if (recordCount <= 3) {
            return;
        }

        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);

        if (am == null) {
            return;
        }

        // A null or empty list from the system means nothing is collected.
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessList = am.getRunningAppProcesses();
        List<ActivityManager.RunningAppProcessInfo> recyclableProcesses = new ArrayList();

        if (runningAppProcessList != null && runningAppProcessList.size() != 0) {

            Iterator<ActivityManager.RunningAppProcessInfo> iterator = runningAppProcessList.iterator();

            // The inner do-while skips processes that fail isRecyclable; when the iterator runs
            // out, the collected ones are sorted, handled, and the method returns.
            while (true) {
                ActivityManager.RunningAppProcessInfo processInfo;
                do {
                    if (!iterator.hasNext()) {
                        // Sorting is by ascending numeric importance, so a 300 process is handled
                        // before a 1000 one.
                        Collections.sort(recyclableProcesses, importanceComparator);

                        for (ActivityManager.RunningAppProcessInfo processInfo2 : recyclableProcesses) {
                            // Only importance values 300, 400, 500 and 1000 are passed on; lower
                            // values, such as those of foreground and visible processes, are
                            // skipped.
                            if (processInfo2.importance == 1000 ||
                                    processInfo2.importance == 500 || processInfo2
                                    .importance == 400 ||
                                    processInfo2.importance == 300) {
                                killUnusedProcess(processInfo2);
                            }
                        }
                        return;
                    }
                    processInfo = iterator.next();
                    VeloceLog.info(TAG, String.format("runProcessGC:runningProcessList:process=%s, pid=%s", new Object[]{processInfo.processName, Integer.valueOf(processInfo.pid)}));
                } while (!isRecyclable(processInfo));

                recyclableProcesses.add(processInfo);
            }
        }
    }

    /**
     * New apps are appended; with fromLatest an existing entry is moved to the end, otherwise it
     * is replaced in place. E.g. [A,B] plus new C gives [A,B,C], and size 3 triggers recycling of
     * A. The entry stays listed until its process dies and onRecordDied removes it.
     */
    private synchronized void addApp(AppEntry app, boolean fromLatest) {
        if (app == null) {
            return;
        }

        int index = indexOfApp(app.packageName);

        if (index == -1) {
            recentApps.add(app);
        } else if (fromLatest) {
            recentApps.remove(index);
            recentApps.add(app);
        } else {
            recentApps.set(index, app);
        }

        if (recentApps.size() >= 3) {
            AppEntry oldestApp = getOldestApp();
            recycleOldestApp(oldestApp);
        }
    }

    /**
     * Asks the stub process over its binder to finish its activities before it is killed; skipped
     * when there is no client or the binder is dead, and remote failures are only logged.
     */
    public void finishActivities(int pid) {
        try {
            ProcessRecord processRecord = getRecordByPid(pid);
            if (processRecord != null && processRecord.client != null  && processRecord.client.asBinder().isBinderAlive()) {
                processRecord.client.finishProcessActivities();
            }
        } catch (RemoteException e) {
            VeloceLog.error(TAG, e.toString());
        }
    }

    /**
     * Does nothing when the oldest app is also the newest (e.g. a list holding only A), so the app
     * in use is never killed here; otherwise the package's running process, if any, is
     * force-killed.
     */
    private void recycleOldestApp(AppEntry oldestApp) {
        if (oldestApp == null || TextUtils.isEmpty(oldestApp.packageName)) {
            return;
        }

        AppEntry latestApp = getLatestApp();

        if (latestApp != null
                && !TextUtils.isEmpty(latestApp.packageName)
                && TextUtils.equals(latestApp.packageName, oldestApp.packageName)) {
            return;
        }
        VeloceLog.info(TAG, "@ProcM:recycleOldestAppProcess():app=" + oldestApp.packageName);

        List<ProcessRecord> records = findRecordsByPackage(oldestApp.packageName);
        if (records != null && records.size() > 0) {
            for (ProcessRecord r : records) {
                forceGc2(r.pid, r.stubProcess);
            }
        }
    }

    private synchronized void pushApp(AppEntry appEntry) {
        addApp(appEntry, true);
    }

    /**
     * Only a package's main process (target name equal to package) is tracked, so a process such
     * as "pkg:remote" never enters recentApps. An existing entry is reused and updated. A
     * foreground stub moves the app to the newest end, while a background one keeps its position.
     */
    public synchronized void recordApp(String packageName, String stubProcess, int pid, String targetProcess) {
        if ((TextUtils.isEmpty(packageName)) || (TextUtils.isEmpty(stubProcess)) || (TextUtils.isEmpty(targetProcess))) {
            return;
        }
        if (packageName.equals(targetProcess)) {
            AppEntry appEntry = findApp(packageName);

            if (appEntry == null) {
                appEntry = new AppEntry();
            }

            appEntry.packageName = packageName;
            appEntry.processName = stubProcess;
            appEntry.pid = pid;
            if (this.stubPool.isForeground(mContext, stubProcess)) {
                pushApp(appEntry);
            } else {
                addApp(appEntry, false);
            }
        }
    }

    /**
     * An empty processName is set to the package name, the same default bindActivity applies, so
     * the activity removed matches the one added.
     */
    public synchronized void updateActivityInfo(int pid, int uid, ActivityInfo stubInfo, ActivityInfo targetInfo) {
        ProcessRecord record = getRecordByPid(pid);
        if (TextUtils.isEmpty(targetInfo.processName)) {
            targetInfo.processName = targetInfo.packageName;
        }
        if (record != null) {
            record.removeActivity(stubInfo.name, targetInfo);
        }
    }

    /**
     * True only when the registry's top activity for that package and process has this name;
     * lookup errors are logged and treated as no match.
     */
    private boolean matchesComponent(String packageName, String processName,
                                     String activityName) {
        try {
            ActivityComponent c = ActivityLifecycleRegistry.getTopActivity(packageName, processName);
            if (c != null) {
                return TextUtils.equals(c.activityName, activityName);
            }
        } catch (Exception e) {
            VeloceLog.error(TAG, e.getMessage());
        }
        return false;
    }

    /**
     * 更新service
     */
    public synchronized void updateServiceInfo(int pid, int uid, ServiceInfo stubInfo,
                                               ServiceInfo targetInfo) {
        // Same defaulting as updateActivityInfo; a null stubInfo passes a null stub name to
        // removeService.
        ProcessRecord record = getRecordByPid(pid);
        if (TextUtils.isEmpty(targetInfo.processName)) {
            targetInfo.processName = targetInfo.packageName;
        }

        if (record != null) {
            if (stubInfo != null) {
                record.removeService(stubInfo.name, targetInfo);
            } else {
                record.removeService(null, targetInfo);
            }
        }
    }

    /**
     * Marks the stub SELECTED and reserves it for the target process; the return value is the
     * record that put replaced, or null, not the new one.
     */
    public ProcessRecord addProcessRecord(String appPackage,
                                               String stubProcess,
                                               String targetProcess) {

        this.stubPool.setState(mContext, stubProcess, ProcessTable.ProcessEntry.ProcessState.SELECTED);

        ProcessRecord record = new ProcessRecord();
        record.stubProcess = stubProcess;
        record.packageName = appPackage;
        record.targetProcess = targetProcess;
        return processRecordsByName.put(targetProcess, record);
    }

    /**
     * Reuses any record already stored for the pid and overwrites its names; an empty target
     * process defaults to the package name.
     */
    public synchronized void putRecord(int pid, int uid, String stubProcess, String appPackage, String targetProcess) {
        ProcessRecord record = processRecordsByPid.get(Integer.valueOf(pid));
        if (TextUtils.isEmpty(targetProcess)) {
            targetProcess = appPackage;
        }

        if (record == null) {
            record = new ProcessRecord();

            record.pid = pid;
            record.uid = uid;
            processRecordsByPid.put(Integer.valueOf(pid), record);
        }

        record.stubProcess = stubProcess;
        record.targetProcess = targetProcess;
        record.packageName = appPackage;
    }

    public void removeProcessRecord(String targetProcess) {
        processRecordsByName.remove(targetProcess);
    }

    /**
     * Prunes dead pid records and drops the reservation for this target. If the stub already had a
     * pid record, e.g. stub p1 under pid 100 restarting as pid 230, that record is moved from key
     * 100 to 230 with its component sets kept. It then marks the stub USED and updates recentApps.
     */
    public synchronized void onProcessStart2(int uid, int pid, String stubProcess, String targetProcess,
                                            String appPackage) {
        VeloceLog.info(TAG, String.format("@ProcM:onProcessStart():uid=%s, pid=%s, stubProcess=%s, targetProcess=%s, appPackage=%s",
                new Object[]{Integer.valueOf(uid), Integer.valueOf(pid), stubProcess,
                        targetProcess, appPackage}));
        if ((TextUtils.isEmpty(stubProcess)) || (TextUtils.isEmpty(targetProcess))) return;

        removeStaleRecords(mContext);
        removeProcessRecord(targetProcess);

        ProcessRecord record = findPidRecordByStub(stubProcess);
        if (record == null) {
            record = new ProcessRecord();
        } else {
            // Without removing the old key, the map would keep one record under both the old and
            // new pid.
            processRecordsByPid.remove(Integer.valueOf(record.pid));
        }
        record.pid = pid;
        record.uid = uid;
        processRecordsByPid.put(Integer.valueOf(pid), record);
        record.stubProcess = stubProcess;
        record.packageName = appPackage;
        record.targetProcess = targetProcess;
        this.stubPool.setState(mContext, stubProcess, ProcessTable.ProcessEntry.ProcessState.USED);
        recordApp(appPackage, record.stubProcess, pid, targetProcess);
    }

    /**
     * Orders by ascending importance value, returning 0 for ties; Collections.sort is stable, so
     * ties keep the running-process list order.
     */
    public static final Comparator<ActivityManager.RunningAppProcessInfo> importanceComparator = new Comparator() {
        public int compareImportance(ActivityManager.RunningAppProcessInfo o1, ActivityManager.RunningAppProcessInfo o2) {
            if (o1.importance == o2.importance) {
                return 0;
            }
            return o1.importance > o2.importance ? 1 : -1;
        }

        public int compare(Object o1, Object o2) {
            return compareImportance((ActivityManager.RunningAppProcessInfo) o1, (ActivityManager.RunningAppProcessInfo) o2);
        }

    };

    /**
     * Kills when the pid's package is not in recentApps, or when it is neither the newest app nor
     * holding activities or services. Example: a tracked, non-top pid with 0 activities and 1
     * service is spared. The delayed kill rechecks the counts after 500 ms.
     */
    private void killUnusedProcess(ActivityManager.RunningAppProcessInfo processInfo) {
        int pid = processInfo.pid;

        int activityCount = getActivityCount(pid);

        int serviceCount = getServiceCount(pid);

        if ((!isStubRecorded(pid)) || ((!isTopApp(pid)) && (activityCount <= 0) && (serviceCount <= 0))) {
            try {
                VeloceLog.error(TAG, String.format("@ProcM:doGc() kill process(pid=%s,uid=%s process=%s)", new Object[]{Integer.valueOf(processInfo.pid), Integer.valueOf(processInfo.uid), processInfo.processName}));


                finishActivities(processInfo.pid);

                killProcessDelayed(processInfo.pid, false);
            } catch (Throwable e) {
                VeloceLog.warn(TAG,"error on doGc", e);
            }
        }
    }

    /**
     * True when ProcessUtils finds a running process with this name.
     */
    public boolean isStubAvailable(Context context,String processName){
        return ProcessUtils.findProcessInfo(context,processName) != null;
    }

    /**
     * Unknown pids skip the bookkeeping, but runGc still runs because a process slot may have
     * freed.
     */
    public synchronized void onProcessDied2(int uid, int pid) {
        VeloceLog.info(TAG, String.format("@ProcM:onProcessDied():uid=%s, pid=%s", new Object[]{Integer.valueOf(uid), Integer.valueOf(pid)}));

        ProcessRecord record = getRecordByPid(pid);
        if (record != null) {
            onRecordDied(record);
        }
        runGc();
    }

    /**
     * If no other process of the package remains, the app leaves recentApps, and findApp then
     * returns null. If another process remains and the dead pid was the app's recorded one, the
     * entry is removed and the remaining process is force-killed through recycleOldestApp. The
     * stub is then marked IDLE for reuse.
     */
    private synchronized void onRecordDied(ProcessRecord record) {
        processRecordsByPid.remove(Integer.valueOf(record.pid));

        if (findRecordsByPackage(record.packageName).isEmpty()) {
            VeloceLog.info(TAG, "@ProcM:updateRunningProcessRecords():remove running app! appPackage=" + record.packageName);
            removeApp(record.packageName);
        }
        AppEntry appEntry = findApp(record.packageName);
        if ((appEntry != null) && (record.pid == appEntry.pid)) {
            removeApp(record.packageName);
            recycleOldestApp(appEntry);
        }
        this.stubPool.setState(mContext, record.stubProcess, ProcessTable.ProcessEntry.ProcessState.IDLE);
    }

    /**
     * Runs runGc, then tries three paths in order: the special package gets the host's own stub,
     * an already-recorded target process keeps its stub, and otherwise an idle stub is reserved
     * after freeing slots. The kills triggered here are posted with a 500 ms delay, so their
     * processes are still alive when findIdleProcess runs in this call.
     */
    public synchronized String selectStubProcess2(String packageName, String targetProcess) {
        runGc();

        // Only when the package is its own target process does it use the host package plus a
        // fixed suffix, a stub that isRecyclable always excludes.
        if (TextUtils.equals(packageName, "com.baidu.swan") && TextUtils.equals(packageName, targetProcess)) {
            String stubProcess = VeloceCore.getInstance().getHostPackageName() + ":Veloce";
            addProcessRecord(packageName, stubProcess, targetProcess);
            return stubProcess;
        }

        // Repeated launches of the same target process get the same stub, so one target never
        // spreads over two stubs.
        ProcessRecord processRecord = findRecordByAnyName(targetProcess);

        if (processRecord != null) {
            if (!TextUtils.isEmpty(processRecord.stubProcess)) {
                return processRecord.stubProcess;
            }
        }

        this.stubPool.releaseUnused(mContext);

        // Under memory pressure the oldest app is recycled even when idle stubs remain.
        if (checkLowMemory2()) {
            AppEntry oldestApp = getOldestApp();
            recycleOldestApp(oldestApp);
        }
        // 空闲坑位不多于3个时回收最早的应用；若最早的是宿主坑位里的swan应用，先把它移到最新
        if (this.stubPool.countIdle(mContext) <= 3) {
            // The host's own stub name is built the same way as in the special case above, so that
            // app can be recognised as oldest.
            String processName = VeloceCore.getInstance().getHostPackageName() + ":Veloce";
            AppEntry oldestApp = getOldestApp();

            if (oldestApp != null) {
                if (oldestApp.processName.equals(processName) && ("com.baidu.swan".equals(oldestApp.packageName))) {
                    pushApp(oldestApp);
                }
            }
            recycleOldestApp(getOldestApp());
        }
        // Whatever the table returns is reserved for the target process without a further check
        // here.
        String stubProcess = stubPool.findIdleProcess(mContext);
        VeloceLog.info(TAG, "@ProcM:selectStubProcess():find a free stubProcess! stubProcess=" + stubProcess);
        addProcessRecord(packageName, stubProcess, targetProcess);
        return stubProcess;
    }

    /**
     * Looked up by target process name; with no record the intent is dropped.
     */
    public synchronized void onActivityStart(String packageName, String processName, ActivityInfo stubInfo, ActivityInfo targetInfo, Intent intent) {
        ProcessRecord record = findRecordByAnyName(processName);

        if (record != null) {
            record.putLaunchIntent(stubInfo, targetInfo, intent);
        }
    }

    /**
     * Looks up by the stub's process name, so a record that is only reserved can still supply the
     * intent stored by onActivityStart.
     */
    public synchronized Intent createActivityIntent(ActivityInfo stubInfo) {
        if (stubInfo == null) return null;
        ProcessRecord record = findRecord(stubInfo.processName);

        if (record != null) {
            return record.getLaunchIntent(stubInfo);
        }

        return null;
    }

    /**
     * Creates the pid record on first bind. A FLAG_MULTIPROCESS activity does not overwrite the
     * recorded target process, while the stub and package are always overwritten.
     */
    public synchronized void bindActivity(int pid, int uid, ActivityInfo stubInfo, ActivityInfo targetInfo) {
        if (stubInfo == null || targetInfo == null) {
            return;
        }

        ProcessRecord record = getRecordByPid(pid);
        if (TextUtils.isEmpty(targetInfo.processName)) {
            targetInfo.processName = targetInfo.packageName;
        }

        if (record == null) {
            record = new ProcessRecord();
            record.pid = pid;
            record.uid = uid;
            processRecordsByPid.put(Integer.valueOf(pid), record);
        }

        record.stubProcess = stubInfo.processName;
        record.packageName = targetInfo.packageName;
        if ((targetInfo.flags & ActivityInfo.FLAG_MULTIPROCESS) == 0) {
            record.targetProcess = targetInfo.processName;
        }

        record.addActivity(stubInfo.name, targetInfo);
    }

    /**
     * Reuse is allowed when the stub has no started record or the stub activity hosts nothing. A
     * singleTask target also needs a live entry with the same name, package and task affinity, and
     * a singleTop one must in addition be the registry's top activity. Any other launch mode on an
     * occupied slot returns false.
     */
    public boolean canReuseActivity(ActivityInfo stubInfo, ActivityInfo targetInfo) {
        if (stubInfo == null) return false;
        if (targetInfo == null) return false;

        ProcessRecord record = findPidRecordByStub(stubInfo.processName);

        if (record == null) return true;
        Set<ActivityInfo> alives = record.stubActivities.get(stubInfo.name);

        if (alives == null || alives.size() <= 0) return true;

        if (targetInfo.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
            for (ActivityInfo info : alives) {
                if (TextUtils.equals(info.name, targetInfo.name)
                        && TextUtils.equals(info.packageName, targetInfo.packageName)
                        && TextUtils.equals(info.taskAffinity, targetInfo.taskAffinity)) {
                    return true;
                }
            }
        } else if (targetInfo.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP) {
            for (ActivityInfo info : alives) {
                if (TextUtils.equals(info.name, targetInfo.name)
                        && TextUtils.equals(info.packageName, targetInfo.packageName)
                        && TextUtils.equals(info.taskAffinity, targetInfo.taskAffinity)
                        && matchesComponent(targetInfo.packageName, targetInfo.processName, targetInfo.name)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Unlike bindActivity, the target process name is always overwritten, using the package name
     * when processName is empty.
     */
    public synchronized void bindService(int pid, int uid, ServiceInfo stubInfo, ServiceInfo targetInfo) {
        if (stubInfo == null || targetInfo == null) {
            return;
        }
        ProcessRecord record = processRecordsByPid.get(Integer.valueOf(pid));
        if (TextUtils.isEmpty(targetInfo.processName)) {
            targetInfo.processName = targetInfo.packageName;
        }
        if (record == null) {
            record = new ProcessRecord();
            record.pid = pid;
            record.uid = uid;
            processRecordsByPid.put(pid, record);
        }
        record.stubProcess = stubInfo.processName;
        record.targetProcess = targetInfo.processName;
        record.packageName = targetInfo.packageName;
        record.addService(stubInfo.name, targetInfo);
    }

    public List<ActivityInfo> getActivities(String packageName, boolean filterDialog) {
        return this.stubPool.getActivities(packageName, filterDialog);
    }

    /**
     * A process qualifies only if it shares this app's uid, is not the current process, is a
     * declared stub, has no pending reservation, and is not the host's fixed-suffix stub.
     */
    private boolean isRecyclable(ActivityManager.RunningAppProcessInfo processInfo) {
        return (processInfo.uid == android.os.Process.myUid()) && (processInfo.pid != android.os.Process.myPid()) && (isVeloceProcess(processInfo.processName)) && (!hasRecordForStub(processInfo.processName)) && (!processInfo.processName.endsWith(":Veloce"));
    }

    /**
     * Passes true so the delayed task kills even if components are still recorded for the pid.
     */
    private synchronized void forceGc2(final int pid, String processName) {
        try {
            VeloceLog.error(TAG, String.format("forceGc():force recycle process(pid=%s, processName=%s)", new Object[]{Integer.valueOf(pid), processName}));

            finishActivities(pid);
            killProcessDelayed(pid, true);
        } catch (Throwable e) {
            VeloceLog.warn(TAG, "error on forceGc", e);
        }
    }

    /**
     * After 500 ms the task rereads the counts; with the flag false, a process that gained
     * activities or services in the meantime survives, while with true it is killed regardless.
     */
    public void killProcessDelayed(final int pid, final boolean shouldCheckActive) {
        TaskExecutor.postDelayed(new Runnable() {
            public void run() {
                int activityCount = RunningProcessManager.this.getActivityCount(pid);
                int serviceCount = RunningProcessManager.this.getServiceCount(pid);

                if ((shouldCheckActive) || (activityCount <= 0 && serviceCount <= 0)) {
                    android.os.Process.killProcess(pid);
                }
            }
        }, 500L);
    }

    /**
     * One entry of recentApps: processName holds the stub process name passed to recordApp, and
     * pid the process isTopApp and onRecordDied compare against.
     */
    public static class AppEntry {
        public String packageName;
        public String processName;
        public int pid;

    }
}
