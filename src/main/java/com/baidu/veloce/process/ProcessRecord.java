package com.baidu.veloce.process;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;

import com.baidu.veloce.client.IVeloceAppClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A stub process as the server keeps it: which plugin process of which app it runs, the plugin
 * activities and services alive in it (by stub), the intents waiting for its stubs, and the
 * client binder of the process.
 */
public class ProcessRecord {
    public int pid;
    public int uid;
    public String stubProcess;
    public String targetProcess;
    public String packageName;
    public IVeloceAppClient client;

    public List<ActivityInfo> activities = new ArrayList<ActivityInfo>();
    public List<ServiceInfo> services = new ArrayList<ServiceInfo>();
    /** Stub activity name, then the plugin activities started through it. */
    public Map<String, Set<ActivityInfo>> stubActivities = new HashMap<String, Set<ActivityInfo>>();
    public Map<String, Set<ServiceInfo>> stubServices = new HashMap<String, Set<ServiceInfo>>();
    /** Stub activity name, then the plugin intent that was launched through it. */
    private final Map<String, Intent> launchIntents = new HashMap<String, Intent>();

    public synchronized void addActivity(String stubName, ActivityInfo info) {
        activities.add(info);
        Set<ActivityInfo> alive = stubActivities.get(stubName);
        if (alive == null) {
            alive = new HashSet<ActivityInfo>();
            stubActivities.put(stubName, alive);
        }
        alive.add(info);
    }

    /** Drops one instance of the plugin activity (matched by its name), from the stub's set too. */
    public synchronized void removeActivity(String stubName, ActivityInfo info) {
        remove(activities, info.name);
        Set<ActivityInfo> alive = stubActivities.get(stubName);
        if (alive != null) {
            remove(alive, info.name);
        }
    }

    public synchronized void addService(String stubName, ServiceInfo info) {
        services.add(info);
        Set<ServiceInfo> alive = stubServices.get(stubName);
        if (alive == null) {
            alive = new HashSet<ServiceInfo>();
            stubServices.put(stubName, alive);
        }
        alive.add(info);
    }

    /** A null stub name drops the service from every stub. */
    public synchronized void removeService(String stubName, ServiceInfo info) {
        remove(services, info.name);
        for (Map.Entry<String, Set<ServiceInfo>> entry : stubServices.entrySet()) {
            if (stubName == null || stubName.equals(entry.getKey())) {
                remove(entry.getValue(), info.name);
            }
        }
    }

    public synchronized void putLaunchIntent(ActivityInfo stubInfo, ActivityInfo targetInfo, Intent intent) {
        Intent launch = intent != null ? new Intent(intent) : new Intent();
        if (targetInfo != null) {
            launch.setClassName(targetInfo.packageName, targetInfo.name);
        }
        launchIntents.put(stubInfo.name, launch);
    }

    public synchronized Intent getLaunchIntent(ActivityInfo stubInfo) {
        return launchIntents.get(stubInfo.name);
    }

    private static void remove(java.util.Collection<? extends android.content.pm.ComponentInfo> infos, String name) {
        for (java.util.Iterator<? extends android.content.pm.ComponentInfo> it = infos.iterator(); it.hasNext(); ) {
            if (TextUtils.equals(it.next().name, name)) {
                it.remove();
                return;
            }
        }
    }
}
