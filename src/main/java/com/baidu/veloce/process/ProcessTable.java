/*
 * Builds a table of the host package's stub processes from its own manifest and tracks which of
 * them are free. load() gathers activities and services matched by four stub categories, plus
 * providers whose class names start with the ContentProviderStub prefix, and files each under a
 * ProcessEntry keyed by process name. Manifest processes holding none of these are listed
 * separately in processNames. Entries move between IDLE, SELECTED and USED through setState,
 * releaseUsed and releaseUnused, while findIdleProcess and countIdle scan in map order and ask
 * ProcessUtils whether each process is really running. load must run before the per-process
 * getters, which dereference the looked-up entry without a null check.
 */
package com.baidu.veloce.process;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;

import com.baidu.searchbox.veloce.common.util.ProcessUtils;
import com.baidu.veloce.stub.ActivityStub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ProcessTable {

    /**
     * Insertion order matters: findIdleProcess returns the first idle, non-running entry, and
     * setState moves a newly idle entry to the end, so recently released processes are picked
     * last.
     */
    public Map<String, ProcessEntry> processes = new LinkedHashMap<String, ProcessEntry>(12);  // use linked hash map because we need a order
    /**
     * Filled only by load, and never read by getProcessNames, which returns the keys of processes
     * instead.
     */
    public List<String> processNames = new ArrayList<String>();

    public void load(Context context) throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory("com.baidu.veloce.category.STUB0");
        intent.setPackage(context.getPackageName());

        // The same intent is reused for all four queries, and each earlier category is removed
        // first because an intent with two categories only matches components declaring both.
        queryComponents(pm, intent);
        intent.removeCategory("com.baidu.veloce.category.STUB0");
        intent.addCategory("com.baidu.veloce.category.STUB1");
        queryComponents(pm, intent);

        intent.removeCategory("com.baidu.veloce.category.STUB1");
        intent.addCategory("com.baidu.veloce.category.STUB2");
        queryComponents(pm, intent);

        intent.removeCategory("com.baidu.veloce.category.STUB2");
        intent.addCategory("com.baidu.veloce.category.STUB3");
        queryComponents(pm, intent);

        // Providers cannot be found through an intent query, so they are read from the package
        // info and filtered by class-name prefix.
        PackageInfo installedPackageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);

        ProviderInfo[] providerInfos = installedPackageInfo.providers;
        if (providerInfos != null && providerInfos.length > 0) {
            for (ProviderInfo providerInfo : providerInfos) {
                if (providerInfo.name != null && providerInfo.name.startsWith("com.baidu.veloce.stub.ContentProviderStub")) {
                    addProvider(providerInfo);
                }
            }
        }

        // A name is added only if it is not already listed and is not a stub process key, so each
        // non-stub process appears once, in order of first sighting across activities, receivers,
        // providers, then services.
        processNames.clear();
        PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES | PackageManager.GET_PROVIDERS | PackageManager.GET_RECEIVERS | PackageManager.GET_SERVICES);
        ActivityInfo[] activityInfos = packageInfo.activities;
        if (activityInfos != null) {
            for (ActivityInfo activityInfo : activityInfos) {
                if (!processNames.contains(activityInfo.processName) && !processes.containsKey(activityInfo.processName)) {
                    processNames.add(activityInfo.processName);
                }
            }
        }
        ActivityInfo[] receiverInfos = packageInfo.receivers;
        if (receiverInfos != null) {
            for (ActivityInfo receiverInfo : receiverInfos) {
                if (!processNames.contains(receiverInfo.processName) && !processes.containsKey(receiverInfo.processName)) {
                    processNames.add(receiverInfo.processName);
                }
            }
        }

        ProviderInfo[] providerInfoArr = packageInfo.providers;
        if (providerInfoArr != null) {
            for (ProviderInfo providerInfo : providerInfoArr) {
                if (!processNames.contains(providerInfo.processName) && !processes.containsKey(providerInfo.processName)) {
                    processNames.add(providerInfo.processName);
                }
            }
        }

        ServiceInfo[] serviceInfos = packageInfo.services;
        if (serviceInfos != null) {
            for (ServiceInfo serviceInfo : serviceInfos) {
                if (!processNames.contains(serviceInfo.processName) && !processes.containsKey(serviceInfo.processName)) {
                    processNames.add(serviceInfo.processName);
                }
            }
        }
    }

    /**
     * Activities are queried with GET_META_DATA so their infos carry metadata; services are
     * queried without flags.
     */
    private void queryComponents(PackageManager pm, Intent intent) {
        List<ResolveInfo> activities = pm.queryIntentActivities(intent, PackageManager.GET_META_DATA);
        for (ResolveInfo resolveInfo : activities) {
            addActivity(resolveInfo.activityInfo);
        }

        List<ResolveInfo> services = pm.queryIntentServices(intent, 0);
        for (ResolveInfo serviceInfo : services) {
            addService(serviceInfo.serviceInfo);
        }
    }

    /**
     * An empty processName falls back to packageName, the default process, and the info object
     * itself is modified so later readers see the filled value; the entry is created on first use.
     */
    private void addActivity(ActivityInfo activityInfo) {
        if (TextUtils.isEmpty(activityInfo.processName)) {
            activityInfo.processName = activityInfo.packageName;
        }
        ProcessEntry entry = processes.get(activityInfo.processName);
        if (entry == null) {
            entry = new ProcessEntry();
            entry.processName = activityInfo.processName;
            processes.put(entry.processName, entry);
        }
        entry.addActivity(activityInfo);
    }

    /**
     * Same fallback and lazy entry creation as addActivity, applied to a stub service.
     */
    private void addService(ServiceInfo serviceInfo) {
        if (TextUtils.isEmpty(serviceInfo.processName)) {
            serviceInfo.processName = serviceInfo.packageName;
        }
        ProcessEntry entry = processes.get(serviceInfo.processName);
        if (entry == null) {
            entry = new ProcessEntry();
            entry.processName = serviceInfo.processName;
            processes.put(entry.processName, entry);
        }
        entry.addService(serviceInfo);
    }

    /**
     * Same fallback and lazy entry creation as addActivity, applied to a stub provider.
     */
    private void addProvider(ProviderInfo providerInfo) {
        if (TextUtils.isEmpty(providerInfo.processName)) {
            providerInfo.processName = providerInfo.packageName;
        }
        ProcessEntry entry = processes.get(providerInfo.processName);
        if (entry == null) {
            entry = new ProcessEntry();
            entry.processName = providerInfo.processName;
            processes.put(entry.processName, entry);
        }
        entry.addProvider(providerInfo);
    }

    public List<String> getProcessNames() {
        // A copy of the keys, so callers cannot change the map through it; the order reflects
        // moves made by setState.
        return new ArrayList<String>(processes.keySet());
    }

    /**
     * An unknown process name throws NullPointerException, since the entry is not checked; the
     * returned list is the entry's own list, not a copy.
     */
    public List<ActivityInfo> getActivities(String processName, boolean isDialog) {
        ProcessEntry entry = processes.get(processName);
        return isDialog ? entry.dialogActivities : entry.activities;
    }

    public List<ServiceInfo> getServices(String processName) {
        ProcessEntry entry = processes.get(processName);
        return entry.services;
    }

    public List<ProviderInfo> getProviders(String processName) {
        ProcessEntry entry = processes.get(processName);
        return entry.providers;
    }

    public boolean isProcessRunning(Context context, String processName) {
        // A process counts as running whenever ProcessUtils finds it, whatever its importance.
        ActivityManager.RunningAppProcessInfo process = ProcessUtils.getRunningProcessInfo(context, processName);
        return process != null;
    }

    public boolean isForeground(Context context, String processName) {
        ActivityManager.RunningAppProcessInfo process = ProcessUtils.getRunningProcessInfo(context, processName);
        // True only for importance exactly IMPORTANCE_FOREGROUND; a visible but not foreground
        // process gives false.
        return process != null && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    /**
     * An unknown name changes nothing, but releaseUnused still runs. Re-putting an existing key
     * keeps its old position in a LinkedHashMap, hence the remove first: with order A, B, C,
     * setState(A, IDLE) gives B, C, A.
     */
    public void setState(Context context, String processName, ProcessEntry.ProcessState state) {
        ProcessEntry entry = processes.get(processName);
        if (entry != null) {
            entry.state = state;
            if (entry.state == ProcessEntry.ProcessState.IDLE) {
                // move to tail
                processes.remove(entry.processName);
                processes.put(entry.processName, entry);
            }
        }
        releaseUnused(context);
    }

    // release all used state process to idle
    public void releaseUsed() {
        // SELECTED entries are left as they are; only USED ones change.
        for (ProcessEntry entry : processes.values()) {
            if (entry.state == ProcessEntry.ProcessState.USED) {
                entry.state = ProcessEntry.ProcessState.IDLE;
            }
        }
    }

    // release process already killed
    public void releaseUnused(Context context) {
        for (ProcessEntry entry : processes.values()) {
            if (entry.state == ProcessEntry.ProcessState.USED) {
                // A USED entry returns to IDLE only once its process no longer shows up as
                // running; SELECTED entries are not touched.
                if (!isProcessRunning(context, entry.processName)) {
                    entry.state = ProcessEntry.ProcessState.IDLE;
                }
            }
        }
    }

    public String findIdleProcess(Context context) {
        // An IDLE entry whose process is still running is skipped; returns null when no entry
        // qualifies.
        for (ProcessEntry entry : processes.values()) {
            if (entry.state == ProcessEntry.ProcessState.IDLE) {
                if (!isProcessRunning(context, entry.processName)) {
                    return entry.processName;
                }
            }
        }
        return null;
    }

    public int countIdle(Context context) {
        int count = 0;
        // Uses the same test as findIdleProcess, so a count above zero means findIdleProcess would
        // find a process if called with nothing changed in between.
        for (ProcessEntry entry : processes.values()) {
            if (entry.state == ProcessEntry.ProcessState.IDLE) {
                if (!isProcessRunning(context, entry.processName)) {
                    count++;
                }
            }
        }
        return count;
    }

    public void clear() {
        // Only the process map is emptied; processNames keeps its contents.
        processes.clear();
    }

    /**
     * Holds one stub process's components, split by kind, and its allocation state, which starts
     * as IDLE.
     */
    public static class ProcessEntry {

        public enum ProcessState {IDLE, SELECTED, USED}

        public String processName;
        public List<ActivityInfo> dialogActivities = new ArrayList<ActivityInfo>();
        public List<ActivityInfo> activities = new ArrayList<ActivityInfo>();
        public List<ServiceInfo> services = new ArrayList<ServiceInfo>();
        public List<ProviderInfo> providers = new ArrayList<ProviderInfo>();

        public ProcessState state = ProcessState.IDLE;

        private void addActivity(ActivityInfo activityInfo) {
            // Null infos or names are dropped; any name starting with the ActivityStub.Dialog
            // class name, including its nested classes, goes to the dialog list.
            if (activityInfo != null && activityInfo.name != null) {
                // Dialog
                if (activityInfo.name.startsWith(ActivityStub.Dialog.class.getName())) {
                    dialogActivities.add(activityInfo);
                } else {
                    activities.add(activityInfo);
                }
            }
        }

        private void addService(ServiceInfo serviceInfo) {
            // Added without a null check, unlike activities.
            services.add(serviceInfo);
        }

        private void addProvider(ProviderInfo serviceInfo) {
            providers.add(serviceInfo);
        }
    }
}
