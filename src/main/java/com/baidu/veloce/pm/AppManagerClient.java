/*
 * Acts as the in-process client of a bound IVeloceAppManager binder service, which answers
 * package-manager style queries and records process and component lifecycle events. attach stores
 * a Context and binds to VeloceAppManagerService in the same package. onServiceConnected stores
 * the binder proxy in appManager, then on a worker thread waits for readiness, registers a
 * callback, notifies weakly held listeners, links a death recipient and wakes threads blocked in
 * waitForConnected. Most public methods forward one call when appManager is non-null, log and
 * swallow exceptions, and return null, false, -1 or another fallback otherwise. Several lookups
 * are memoized in synchronized maps, and a disconnect or binder death clears appManager, tells the
 * listeners and binds again.
 */
package com.baidu.veloce.pm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.baidu.searchbox.veloce.common.util.log.VeloceLog;
import com.baidu.veloce.VeloceAppManagerService;
import com.baidu.veloce.client.lifecycle.ActivityComponent;
import com.baidu.veloce.util.ThreadManager;
import com.baidu.veloce.util.reflect.ReflectUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import reflect.system.android.content.ContentProviderNative;

/**
 * Implements ServiceConnection so that this object can itself be passed to bindService. Connect
 * and disconnect events from the system arrive here first and are then passed on to the listeners
 * registered through addConnectionListener.
 */
public class AppManagerClient implements ServiceConnection {
    private static final String TAG = "VeloceAppManager";
    /**
     * Shared instance that getInstance creates lazily on first use.
     */
    public static AppManagerClient instance;
    /**
     * Binder proxy to the manager service. It is null before the first connection and again after
     * onServiceConnected's counterpart runs, and every forwarding method tests it before calling
     * through.
     */
    public IVeloceAppManager appManager;
    /**
     * Monitor shared by waitForConnected, which waits on it, and the connection worker thread,
     * which calls notifyAll on it once its setup attempt ends.
     */
    public Object lock = new Object();
    /**
     * Set only by attach. bindToService, isConnected, getLaunchIntent and the resolve*Info methods
     * all read it, so attach has to run before any of them.
     */
    public Context context;
    /**
     * Listeners are held through WeakReference so this list does not keep them alive. Entries
     * whose referent has been collected are removed during the next dispatch. Iterating a
     * Collections.synchronizedList requires holding the list's own monitor, which both dispatch
     * loops do.
     */
    public List<WeakReference<ServiceConnection>> connectionListeners = Collections
        .synchronizedList(new ArrayList<WeakReference<ServiceConnection>>(1));
    /** 所有的极速分发的应用的包名 */
    public Set<String> veloceAppPackages = Collections.synchronizedSet(new HashSet<String>(10));
    /**
     * Package name to class name to ActivityInfo, filled by getActivityInfo only for flags 0 and
     * cleared per package by removeCachedPackage.
     */
    public Map<String, Map<String, ActivityInfo>> activityInfoCache = Collections
        .synchronizedMap(new HashMap<String, Map<String, ActivityInfo>>(10));
    /**
     * Filled by queryContentProviders, where the key is the process name passed in. Null results
     * are never stored.
     */
    public Map<String, List<ProviderInfo>> providerListCache = Collections
        .synchronizedMap(new HashMap<String, List<ProviderInfo>>(10));
    /**
     * Process name to stub process name to provider list, filled by queryProvidersByProcess.
     */
    public Map<String, Map<String, List<ProviderInfo>>> processProviderListCache =
        Collections.synchronizedMap(new HashMap<String, Map<String, List<ProviderInfo>>>(10));
    /**
     * Package name to class name to ProviderInfo, filled by getProviderInfo only for flags 0.
     */
    public Map<String, Map<String, ProviderInfo>> providerInfoCache = Collections
        .synchronizedMap(new HashMap<String, Map<String, ProviderInfo>>(10));
    /**
     * Package name to class name to ServiceInfo, filled by getServiceInfo only for flags 0.
     */
    public Map<String, Map<String, ServiceInfo>> serviceInfoCache = Collections
        .synchronizedMap(new HashMap<String, Map<String, ServiceInfo>>(10));
    /**
     * Receivers are described by ActivityInfo, as on the platform. This map is filled by
     * getReceiverInfo only for flags 0.
     */
    public Map<String, Map<String, ActivityInfo>> receiverInfoCache = Collections
        .synchronizedMap(new HashMap<String, Map<String, ActivityInfo>>(10));
    /**
     * Authority to ProviderInfo, filled by resolveProviderInfo for flags 0. It is keyed by
     * authority rather than package, so removeCachedPackage does not touch it.
     */
    public Map<String, ProviderInfo> stubProviderCache = Collections
        .synchronizedMap(new HashMap<String, ProviderInfo>());

    /**
     * Returns the shared client and creates it on the first call. A new instance has no context
     * and no binder, so attach must still be called before any query can succeed.
     */
    public static AppManagerClient getInstance() {
        if (instance == null) {
            instance = new AppManagerClient();
        }
        return instance;
    }

    /**
     * Drops one package from the package set and from every cache map keyed by package, so the
     * next lookups for it go to the service again. A null name returns early and changes nothing.
     */
    private void removeCachedPackage(String packageName) {
        if (packageName == null) {
            return;
        }
        veloceAppPackages.remove(packageName);
        providerListCache.remove(packageName);
        processProviderListCache.remove(packageName);
        providerInfoCache.remove(packageName);
        activityInfoCache.remove(packageName);
        receiverInfoCache.remove(packageName);
        serviceInfoCache.remove(packageName);
    }

    /**
     * Both parts are needed: context comes from attach and appManager from onServiceConnected.
     * appManager is assigned before the worker thread finishes waitForReady, so this can already
     * report true while that setup is still running.
     */
    public boolean isConnected() {
        return context != null && appManager != null;
    }

    /**
     * Forwards to the service. The result is null when the client is disconnected or the call
     * throws, and also when the service itself returns null.
     */
    public ProviderInfo selectStubProviderInfoForProcessName(String processName) {
        try {
            if (appManager != null) {
                return appManager.selectStubProviderInfoForProcessName(processName);
            } else {
                VeloceLog.debug(TAG,
                    "selectStubProviderInfoForProcessName():veloce app Package Manager Service not be connect");
            }
        } catch (RemoteException e) {
            VeloceLog.error(TAG, "selectStubProviderInfoForProcessName", e);
        } catch (Exception e) {
            VeloceLog.error(TAG, "selectStubProviderInfoForProcessName", e);
        }
        return null;
    }

    /**
     * One-way request. When disconnected, it only logs and nothing is sent.
     */
    public void killBackgroundProcesses(String packageName) {
        try {
            if (appManager != null) {
                appManager.killBackgroundProcesses(packageName);
            } else {
                VeloceLog.debug(TAG, "veloce app Package Manager Service not be connect");
            }
        } catch (RemoteException e) {
            VeloceLog.error(TAG, "killBackgroundProcesses", e);
        } catch (Exception e) {
            VeloceLog.error(TAG, "killBackgroundProcesses", e);
        }
    }

    /**
     * One-way request. When disconnected or on failure, it only logs, and the caller receives no
     * indication either way.
     */
    public void forceStopPackage(String packageName) {
        try {
            if (appManager != null) {
                appManager.forceStopPackage(packageName);
            } else {
                VeloceLog.debug(TAG, "veloce app Package Manager Service not be connect");
            }
        } catch (RemoteException e) {
            VeloceLog.error(TAG, "forceStopPackage", e);
        } catch (Exception e) {
            VeloceLog.error(TAG, "forceStopPackage", e);
        }
    }

    /**
     * Returns the service's answer. The fallback of false looks the same to the caller as a
     * refusal from the service.
     */
    public boolean killApplicationProcess(String packageName) {
        try {
            if (appManager != null) {
                return appManager.killApplicationProcess(packageName);
            } else {
                VeloceLog.debug(TAG, "veloce app Package Manager Service not be connect");
            }
        } catch (RemoteException e) {
            VeloceLog.error(TAG, "killApplicationProcess", e);
        } catch (Exception e) {
            VeloceLog.error(TAG, "killApplicationProcess", e);
        }
        return false;
    }

    /**
     * Unlike most methods here, this one catches only RemoteException, so other runtime exceptions
     * reach the caller. It also logs nothing when disconnected before returning null.
     */
    public Intent getMatchingActivity(String name) {
        try {
            if (appManager != null) {
                return appManager.getMatchingActivity(name);
            }
        } catch (RemoteException e) {
            VeloceLog.error(TAG, "getMatchingActivity", e);
        }
        return null;
    }

    /**
     * ServiceConnection callbacks run on the main thread, so only the cheap binder conversion
     * happens here. The blocking setup is handed to ThreadManager so this callback returns at
     * once.
     */
    @Override
    public void onServiceConnected(final ComponentName name, final IBinder binder) {
        // Assigning the field right away makes forwarding methods usable immediately, even before
        // the service reports it is ready.
        appManager = IVeloceAppManager.Stub.asInterface(binder);

        ThreadManager.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                try {
                    // Blocking call that must come first, so the callback registration and
                    // listener dispatch below happen only after the service says it is ready.
                    appManager.waitForReady();
                    // The registered callback returns the incoming Bundle unchanged, so the
                    // service gets back exactly what it sent.
                    appManager
                        .registerApplicationCallback(new IApplicationCallback.Stub() {

                            @Override
                            public Bundle onCallback(Bundle bundle) {
                                return bundle;
                            }
                        });

                    // The synchronized list's own monitor must be held for the whole iteration.
                    // Without it, addConnectionListener on another thread could make the iterator
                    // fail.
                    synchronized (connectionListeners) {
                        Iterator<WeakReference<ServiceConnection>> iterator =
                            connectionListeners.iterator();
                        while (iterator.hasNext()) {
                            ServiceConnection connection = null;
                            WeakReference<ServiceConnection> reference = iterator.next();
                            // A null slot or a collected referent both leave connection null, and
                            // the entry is then removed through the iterator.
                            if (reference != null) {
                                connection = reference.get();
                            }
                            if (connection != null) {
                                // Listeners are called on this worker thread, not on the main
                                // thread where the system delivered the event.
                                connection.onServiceConnected(name, binder);
                            } else {
                                iterator.remove();
                            }
                        }
                    }

                    // When the service process dies, binderDied runs on a binder thread and reuses
                    // onServiceDisconnected. That clears appManager, tells the listeners and binds
                    // again.
                    appManager.asBinder().linkToDeath(new IBinder.DeathRecipient() {
                        @Override
                        public void binderDied() {
                            onServiceDisconnected(name);
                        }
                    }, 0);

                    Log.i(TAG, "VeloceAppManager ready!");
                } catch (Throwable e) {
                    Log.e(TAG, "Lost the mVeloceAppManager connect...", e);
                } finally {
                    try {
                        // Runs whether setup succeeded or not, so callers waiting in
                        // waitForConnected are always released once this attempt ends.
                        synchronized (lock) {
                            lock.notifyAll();
                        }
                    } catch (Exception e) {
                        Log.i(TAG, "VeloceAppManager notifyAll:" + e.getMessage());
                    }
                }

            }

        });

        // Logged as soon as the worker is queued, before waitForReady or the listener dispatch has
        // finished.
        VeloceLog.info(TAG, "onServiceConnected connected OK!");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.i(TAG, "onServiceDisconnected disconnected!");
        // Clearing the field makes every forwarding method take its disconnected fallback. The
        // cached component data and package set are kept.
        this.appManager = null;

        // Same weak-listener walk as on connect, holding the list monitor and pruning collected
        // entries. Here it runs on the calling thread: the main thread for a system callback, or a
        // binder thread when reached from binderDied.
        synchronized (connectionListeners) {
            Iterator<WeakReference<ServiceConnection>> iterator = connectionListeners.iterator();
            while (iterator.hasNext()) {
                ServiceConnection connection = null;
                WeakReference<ServiceConnection> reference = iterator.next();
                if (reference != null) {
                    connection = reference.get();
                }
                if (connection != null) {
                    connection.onServiceDisconnected(name);
                } else {
                    iterator.remove();
                }
            }
        }

        {
            // appManager was just set to null, so the early return in bindToService does not apply
            // and a new bind request is issued.
            bindToService();
        }
    }

    /**
     * The package's class map in the cache, made (synchronized) and put there by the first caller,
     * so that threads filling the same package share one map.
     */
    private static <T> Map<String, T> classMapOf(Map<String, Map<String, T>> cache, String packageName) {
        // Check and insert happen under the outer map's lock, so two threads filling the same
        // package end up with one shared inner map. The inner map is itself synchronized because
        // callers put into it after this lock is released.
        synchronized (cache) {
            Map<String, T> classMap = cache.get(packageName);
            if (classMap == null) {
                classMap = Collections.synchronizedMap(new HashMap<String, T>());
                cache.put(packageName, classMap);
            }
            return classMap;
        }
    }

    /**
     * Waits once for the connection attempt to finish. It returns immediately when isConnected
     * already holds. Otherwise it returns after a single notifyAll, without checking again, so a
     * failed setup still releases the caller. An interrupt is logged and also ends the wait, so
     * callers cannot assume a connection on return.
     */
    public void waitForConnected() {
        try {
            synchronized (lock) {
                if (isConnected()) {
                    return;
                }
                lock.wait();
            }
        } catch (InterruptedException e) {
            Log.i(TAG, "waitForConnected:" + e.getMessage());
        }

        // Reached on every path except the early return above, including after an interrupt.
        Log.i(TAG, "waitForConnected finish");
    }

    /**
     * Does nothing while a binder is held. The explicit Intent with setPackage targets the service
     * class inside this app. BIND_AUTO_CREATE creates the service if it is not running. A missing
     * context makes the Intent construction throw, and the exception is only logged.
     */
    public void bindToService() {
        if (appManager != null) {
            return;
        }

        try {
            Intent intent = new Intent(context, VeloceAppManagerService.class);
            intent.setPackage(context.getPackageName());
            context.bindService(intent, this, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            Log.e(TAG, "connectToService", e);
        }
    }

    public Context getContext() {
        return context;
    }

    /**
     * Only flags 0 results are stored and served, so any other flag value always goes to the
     * service. Example: getProviderInfo(cn, 0) fetches and caches the result, a second call with 0
     * returns the same object, and a call with flags 128 skips the cache. Null results are never
     * cached, so a miss is retried each time.
     */
    public ProviderInfo getProviderInfo(ComponentName componentName, int flags) {
        if (componentName == null) {
            return null;
        }

        Map<String, ProviderInfo> classMap = providerInfoCache.get(componentName.getPackageName());
        // Only non-null values are ever put, so containsKey being true means get returns a real
        // ProviderInfo.
        if (classMap != null && classMap.containsKey(componentName.getClassName()) && flags == 0) {
            return classMap.get(componentName.getClassName());
        }
        try {
            if (appManager != null) {
                ProviderInfo providerInfo = appManager.getProviderInfo(componentName, flags);
                if (providerInfo != null && flags == 0) {
                    if (classMap == null) {
                        // Goes through classMapOf instead of creating a map here, so a thread
                        // racing on the same package reuses the map already stored.
                        classMap = classMapOf(providerInfoCache, componentName.getPackageName());
                    }
                    classMap.put(componentName.getClassName(), providerInfo);
                }
                return providerInfo;
            } else {
                VeloceLog.debug(TAG, "veloce app Package Manager Service not be connect");
            }
        } catch (Exception e) {
            VeloceLog.error(TAG, "getProviderInfo", e);
        }
        return null;
    }

    /**
     * Same flags-0-only caching scheme as getProviderInfo, using serviceInfoCache. Callers with a
     * cache hit receive the same ServiceInfo instance each time.
     */
    public ServiceInfo getServiceInfo(ComponentName componentName, int flags) {
        if (componentName == null) {
            return null;
        }

        Map<String, ServiceInfo> classMap = serviceInfoCache.get(componentName.getPackageName());
        if (classMap != null && classMap.containsKey(componentName.getClassName()) && flags == 0) {
            return classMap.get(componentName.getClassName());
        }
        try {
            if (appManager != null) {
                ServiceInfo serviceInfo = appManager.getServiceInfo(componentName, flags);
                if (serviceInfo != null && flags == 0) {
                    if (classMap == null) {
                        classMap = classMapOf(serviceInfoCache, componentName.getPackageName());
                    }
                    classMap.put(componentName.getClassName(), serviceInfo);
                }
                return serviceInfo;
            } else {
                VeloceLog.debug(TAG, "veloce app Package Manager Service not be connect");
            }
        } catch (Exception e) {
            VeloceLog.error(TAG, "getServiceInfo", e);
        }
        return null;
    }

    /**
     * A null intent takes the same path as a missing connection, logs the same message and returns
     * null.
     */
    public List<ResolveInfo> queryIntentContentProviders(Intent intent, String resolvedType, int flag) {
        try {
            if (appManager != null && intent != null) {
                return appManager.queryIntentContentProviders(intent, resolvedType, flag);
            } else {
                VeloceLog.debug(TAG, "veloce app Package Manager Service not be connect");
            }
        } catch (RemoteException e) {
            VeloceLog.error(TAG, "queryIntentContentProviders", e);
        } catch (Exception e) {
            VeloceLog.error(TAG, "queryIntentContentProviders", e);
        }

        return null;
    }

    /**
     * Not cached. It returns the service's list, or null when disconnected or on failure.
     */
    public List<ActivityInfo> getReceivers(String packageName, int flag) {
        try {
            if (appManager != null) {
                return appManager.getReceivers(packageName, flag);
            } else {
                VeloceLog.debug(TAG, "veloce app Package Manager Service not be connect");
            }
        } catch (RemoteException e) {
            VeloceLog.error(TAG, "getReceivers", e);
        } catch (Exception e) {
            VeloceLog.error(TAG, "getReceivers", e);
        }

        return null;
    }

    /**
     * Only a result of 1 clears the package's cached data. Example: a result of 1 empties the
     * package set entry and the per-package maps for that name, then returns 1. Any other service
     * result is returned as-is with the caches intact. The value -1 is returned only when
     * disconnected or on failure.
     */
    public int deletePackage(String packageName, int flags) {
        try {
            if (appManager != null) {
                int result = appManager.deletePackage(packageName, flags);
                if (result == 1) {
                    removeCachedPackage(packageName);
                }
                return result;
            } else {
                VeloceLog.debug(TAG, "veloce app Package Manager Service not be connect");
            }
        } catch (Exception e) {
            VeloceLog.error(TAG, "deletePackage", e);
        }

        return -1;
    }

    /**
     * Resolves a launch target through the service, not the system package manager. It first
     * queries ACTION_MAIN with CATEGORY_INFO. If that yields nothing, it swaps in
     * CATEGORY_LAUNCHER and queries again. resolveType needs context, so attach must have run. Any
     * exception gives null.
     */
    public Intent getLaunchIntent(String packageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_INFO);
            intent.setPackage(packageName);
            String resolvedType = intent.resolveType(context);
            List<ResolveInfo> infos = queryIntentActivities(intent, resolvedType, 0);
            if (infos == null || infos.size() <= 0) {
                intent.removeCategory(Intent.CATEGORY_INFO);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setPackage(packageName);
                infos = queryIntentActivities(intent, intent.resolveType(context), 0);
            }

            // Both queries being empty or null, including when disconnected, means no launch
            // intent can be built.
            if (infos == null || infos.size() <= 0) {
                return null;
            }

            // The copy keeps the action, the category that matched and the package. setFlags
            // replaces all flags with NEW_TASK, and the explicit class comes from the first
            // ResolveInfo.
            Intent result = new Intent(intent);
            result.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            result.setClassName(infos.get(0).activityInfo.packageName, infos.get(0).activityInfo.name);
            return result;
        } catch (Exception e) {
            VeloceLog.error(TAG, "getLaunchIntent", e);
        }

        return null;
    }

    /**
     * The listener is held only weakly, so a caller that does not keep its own strong reference
     * may lose it silently. It receives only events that arrive after it is added, and adding the
     * same listener twice gets it notified twice.
     */
    public void addConnectionListener(ServiceConnection connection) {
        this.connectionListeners.add(new WeakReference<ServiceConnection>(connection));
    }

    public void attach(Context context) {
        // Context has to be stored first, because bindToService builds its Intent from it.
        this.context = context;
        this.bindToService();

    }

    /**
     * A null package name is treated like a missing connection: it logs the disconnected message
     * and returns null without a remote call.
     */
    public ApplicationInfo getApplicationInfo(String packageName, int flags) {
        try {
            if (appManager != null && packageName != null) {
                return appManager.getApplicationInfo(packageName, flags);
            } else {
                VeloceLog.debug(TAG, "veloce app Package Manager Service not be connect");
            }
        } catch (RemoteException e) {
            VeloceLog.error(TAG, "getApplicationInfo RemoteException", e);
        } catch (Exception e) {
            VeloceLog.error(TAG, "getApplicationInfo", e);
        }

        return null;
    }

    /**
     * Not cached. The fallback is null, the same value a service miss would give.
     */
    public PackageInfo getPackageInfo(String packageName, int flags) {
        try {
            if (appManager != null) {
                return appManager.getPackageInfo(packageName, flags);
            } else {
                VeloceLog.debug(TAG, "veloce app Package Manager Service not be connect");
            }
        } catch (RemoteException e) {
            VeloceLog.error(TAG, "resolveIntent", e);
        } catch (Exception e) {
            VeloceLog.error(TAG, "getPackageInfo", e);
        }
        return null;
    }

    /**
     * Silent when disconnected: nothing is logged and nothing is sent.
     */
    public void killProcess(int pid) {
        try {
            if (appManager != null) {
                appManager.killProcess(pid);
            }
        } catch (Exception e) {
            VeloceLog.error(TAG, "kill process:", e);
        }
    }

    /**
     * Lifecycle notifications like this one do nothing when disconnected and only warn on failure,
     * so activity callbacks never throw because of the service.
     */
    public void dispatchForegroundToBackground(ActivityComponent component) {
        try {
            if (appManager != null) {
                appManager.dispatchForegroundToBackground(component);
            }
        } catch (Exception e1) {
            VeloceLog.warn(TAG, e1.toString());
        }
    }

    /**
     * Returns null for a null intent, a missing connection or a failure, each logged at debug or
     * error level.
     */
    public List<ResolveInfo> queryIntentServices(Intent intent, String resolvedType, int flag) {
        try {
            if (appManager != null && intent != null) {
                return appManager.queryIntentServices(intent, resolvedType, flag);
            } else {
                VeloceLog.debug(TAG, "veloce app Package Manager Service not be connect");
            }
        } catch (RemoteException e) {
            VeloceLog.error(TAG, "queryIntentServices RemoteException", e);
        } catch (Exception e) {
            VeloceLog.error(TAG, "queryIntentServices", e);
        }

        return null;
    }

    /**
     * Cached by process name with no flags involved. The cached list object is handed back as-is
     * on every hit. An empty name returns null before the cache is checked, and a null service
     * result is not stored, so it is asked for again next time.
     */
    public List<ProviderInfo> queryContentProviders(String processName) {
        if (TextUtils.isEmpty(processName)) {
            return null;
        }

        if (providerListCache.containsKey(processName)) {
            return providerListCache.get(processName);
        }

        try {
            if (appManager != null) {
                List<ProviderInfo> providerInfos = appManager.queryContentProviders(processName);
                if (providerInfos != null) {
                    providerListCache.put(processName, providerInfos);
                }
                return providerInfos;
            } else {
                VeloceLog.debug(TAG, "veloce app Package Manager Service not be connect");
            }
        } catch (Exception e) {
            VeloceLog.error(TAG, "queryContentProviders", e);
        }
        return null;
    }

    /**
     * A RemoteException is only warned about, without the stack trace, while other exceptions are
     * logged as errors. Both return null.
     */
    public String getStubProcessName(String processName) {
        try {
            if (appManager != null) {
                return appManager.getStubProcessName(processName);
            } else {
                VeloceLog.debug(TAG, "getStubProcessName():veloce app Package Manager Service not be connect");
            }
        } catch (RemoteException e) {
            VeloceLog.warn(TAG, "getStubProcessName(): RemoteException happened!");
        } catch (Exception e) {
            VeloceLog.error(TAG, "getStubProcessName", e);
        }
        return null;
    }

    /**
     * Defaults to false, so a disconnected client reports the same as when the service says some
     * app is running.
     */
    public boolean isNoRunningVeloceApp() {
        boolean result = false;
        try {
            if (appManager != null) {
                result = appManager.isNoRunningVeloceApp();
            }
        } catch (Exception e) {
            VeloceLog.printStackTrace(e);
        }
        return result;
    }

    /**
     * Defaults to false when disconnected or on failure, with only a warning logged.
     */
    public boolean hasRunningVeloceActivity() {
        boolean result = false;
        try {
            if (appManager != null) {
                result = appManager.hasRunningVeloceActivity();
            }
        } catch (Exception e) {
            VeloceLog.warn(TAG, e.toString());
        }
        return result;
    }

    /**
     * Answers from cache for positives only. Example: the first query for package "p" asks the
     * service, and on true adds "p" to veloceAppPackages so later calls return true without a
     * remote call. A false answer is not cached, so it is asked again each time. The host's own
     * package and empty names are always false, and so is a missing context.
     */
    public boolean isVeloceAppPackage(String packageName) {
        boolean result = false;
        try {
            if (context == null || TextUtils.isEmpty(packageName)) {
                return false;
            }

            if (TextUtils.equals(context.getPackageName(), packageName)) {
                return false;
            }

            if (veloceAppPackages.contains(packageName)) {
                return true;
            }

            if (appManager != null) {
                result = appManager.isVeloceAppPackage(packageName);
                if (result) {
                    veloceAppPackages.add(packageName);
                }
            } else {
                VeloceLog.debug(TAG, "veloce app Package Manager Service not be connect");
            }
        } catch (Exception e) {
            VeloceLog.error(TAG, "isVeloceAppPackage", e);
        }
        return result;
    }

    /**
     * A null name returns null with the disconnected debug message and no remote call.
     */
    public PermissionGroupInfo getPermissionGroupInfo(String name, int flags) {
        try {
            if (appManager != null && name != null) {
                return appManager.getPermissionGroupInfo(name, flags);
            } else {
                VeloceLog.debug(TAG, "veloce app Package Manager Service not be connect");
            }
        } catch (RemoteException e) {
            VeloceLog.error(TAG, "getPermissionGroupInfo", e);
        } catch (Exception e) {
            VeloceLog.error(TAG, "getPermissionGroupInfo", e);
        }

        return null;
    }

    public void dispatchBackgroundToForeground(ActivityComponent component) {
        try {
            if (appManager != null) {
                appManager.dispatchBackgroundToForeground(component);
            }
        } catch (Exception e1) {
            VeloceLog.warn(TAG, e1.toString());
        }
    }

    /**
     * Returns null when disconnected or on failure.
     */
    public String getProcessNameByPid(int pid) {
        try {
            if (appManager != null) {
                return appManager.getProcessNameByPid(pid);
            } else {
                VeloceLog.debug(TAG, "veloce app Package Manager Service not be connect");
            }
        } catch (RemoteException e) {
            VeloceLog.error(TAG, "forceStopPackage", e);
        } catch (Exception e) {
            VeloceLog.error(TAG, "forceStopPackage", e);
        }

        return null;
    }

    public List<ResolveInfo> queryIntentReceivers(Intent intent, String resolvedType, int flag) {
        try {
            if (appManager != null && intent != null) {
                return appManager.queryIntentReceivers(intent, resolvedType, flag);
            } else {
                VeloceLog.debug(TAG, "veloce app Package Manager Service not be connect");
            }
        } catch (RemoteException e) {
            VeloceLog.error(TAG, "queryIntentReceivers", e);
        } catch (Exception e) {
            VeloceLog.error(TAG, "queryIntentReceivers", e);
        }

        return null;
    }

    /**
     * Forwards the authority unchanged. The result is not cached here, unlike resolveProviderInfo.
     */
    public ProviderInfo selectStubProviderInfo(String authority) {
        try {
            if (appManager != null) {
                return appManager.selectStubProviderInfo(authority);
            } else {
                VeloceLog.debug(TAG, "selectStubProviderInfo():veloce app Package Manager Service not be connect");
            }
        } catch (RemoteException e) {
            VeloceLog.error(TAG, "selectStubProviderInfo():", e);
        } catch (Exception e) {
            VeloceLog.error(TAG, "selectStubProviderInfo():", e);

        }
        return null;
    }

    /**
     * Same flags-0-only caching as getProviderInfo, using receiverInfoCache and classMapOf to
     * share the per-package map.
     */
    public ActivityInfo getReceiverInfo(ComponentName componentName, int flags) {
        if (componentName == null) {
            return null;
        }

        Map<String, ActivityInfo> classMap = receiverInfoCache.get(componentName.getPackageName());
        if (classMap != null && classMap.containsKey(componentName.getClassName()) && flags == 0) {
            return classMap.get(componentName.getClassName());
        }
        try {
            if (appManager != null) {
                ActivityInfo activityInfo = appManager.getReceiverInfo(componentName, flags);
                if (activityInfo != null && flags == 0) {
                    if (classMap == null) {
                        classMap = classMapOf(receiverInfoCache, componentName.getPackageName());
                    }
                    classMap.put(componentName.getClassName(), activityInfo);
                }
                return activityInfo;
            } else {
                VeloceLog.debug(TAG, "veloce app Package Manager Service not be connect");
            }
        } catch (Exception e) {
            VeloceLog.error(TAG, "getReceiverInfo", e);
        }
        return null;
    }

    /**
     * Delegates to isVeloceAppPackage with the component's package, so the same caching and
     * host-package exclusion apply. A null component is false.
     */
    public boolean isVeloceAppComponent(ComponentName component) {
        if (component == null) {
            return false;
        }

        return isVeloceAppPackage(component.getPackageName());
    }

    /**
     * Notification only. Nothing is sent when disconnected, and errors are only warned about.
     */
    public void dispatchActivityDestroyed(ActivityComponent component) {
        try {
            if (appManager != null) {
                appManager.dispatchActivityDestroyed(component);
            }
        } catch (Exception e1) {
            VeloceLog.warn(TAG, e1.toString());
        }
    }

    /**
     * Same flags-0 caching as the other component lookups. Here the cache read sits inside the
     * try, so an exception from it is logged and turns into null.
     */
    public ActivityInfo getActivityInfo(ComponentName componentName, int flags) {
        if (componentName == null) {
            return null;
        }
        try {
            Map<String, ActivityInfo> classMap = activityInfoCache.get(componentName.getPackageName());
            if (classMap != null && classMap.containsKey(componentName.getClassName()) && flags == 0) {
                return classMap.get(componentName.getClassName());
            }
            if (appManager != null) {
                ActivityInfo activityInfo = appManager.getActivityInfo(componentName, flags);
                if (activityInfo != null && flags == 0) {
                    if (classMap == null) {
                        classMap = classMapOf(activityInfoCache, componentName.getPackageName());
                    }
                    classMap.put(componentName.getClassName(), activityInfo);
                }

                return activityInfo;
            } else {
                VeloceLog.debug(TAG, "veloce app Package Manager Service not be connect");
            }
        } catch (Exception e) {
            VeloceLog.error(TAG, "getActivityInfo", e);
        }
        return null;
    }

    /**
     * A null group returns null without a remote call.
     */
    public List<PermissionInfo> queryPermissionsByGroup(String group, int flags) {
        try {
            if (appManager != null && group != null) {
                return appManager.queryPermissionsByGroup(group, flags);
            } else {
                VeloceLog.debug(TAG, "veloce app Package Manager Service not be connect");
            }
        } catch (RemoteException e) {
            VeloceLog.error(TAG, "queryPermissionsByGroup", e);
        } catch (Exception e) {
            VeloceLog.error(TAG, "queryPermissionsByGroup", e);
        }
        return null;
    }

    /**
     * Returns null when disconnected or on failure. A pid may map to several packages, hence the
     * list.
     */
    public List<String> getPackageNameByPid(int pid) {
        try {
            if (appManager != null) {
                return appManager.getPackageNameByPid(pid);
            } else {
                VeloceLog.debug(TAG, "veloce app Package Manager Service not be connect");
            }
        } catch (RemoteException e) {
            VeloceLog.error(TAG, "forceStopPackage", e);
        } catch (Exception e) {
            VeloceLog.error(TAG, "forceStopPackage", e);
        }

        return null;
    }

    /**
     * Not cached. It returns null when disconnected or on failure.
     */
    public List<PermissionGroupInfo> getAllPermissionGroups(int flag) {
        try {
            if (appManager != null) {
                return appManager.getAllPermissionGroups(flag);
            } else {
                VeloceLog.debug(TAG, "veloce app Package Manager Service not be connect");
            }
        } catch (RemoteException e) {
            VeloceLog.error(TAG, "getAllPermissionGroups", e);
        } catch (Exception e) {
            VeloceLog.error(TAG, "getAllPermissionGroups", e);
        }

        return null;
    }

    /**
     * One-way report. When disconnected, it only logs.
     */
    public void processStarted(String processName, String realProcName) {
        try {
            if (appManager != null) {
                appManager.processStarted(processName, realProcName);
            } else {
                VeloceLog.debug(TAG, "processStarted():veloce app Package Manager Service not be connect");
            }
        } catch (Exception e) {
            VeloceLog.error(TAG, "processStarted():", e);
        }
    }

    /**
     * Used by getLaunchIntent. A null intent or missing connection returns null.
     */
    public List<ResolveInfo> queryIntentActivities(Intent intent, String resolvedType, int flag) {
        try {
            if (appManager != null && intent != null) {
                return appManager.queryIntentActivities(intent, resolvedType, flag);
            } else {
                VeloceLog.debug(TAG, "veloce app Package Manager Service not be connect");
            }
        } catch (RemoteException e) {
            VeloceLog.error(TAG, "queryIntentActivities RemoteException", e);
        } catch (Exception e) {
            VeloceLog.error(TAG, "queryIntentActivities", e);
        }

        return null;
    }

    /**
     * Two-level cache: outer key is processName, inner key is stubProcessName. The inner map is a
     * plain HashMap, so a null stubProcessName works as an ordinary key. An empty processName
     * returns null before the cache, and a null service result is returned without being stored.
     */
    public List<ProviderInfo> queryProvidersByProcess(String processName, String stubProcessName) {
        if (TextUtils.isEmpty(processName)) {
            return null;
        }

        Map<String, List<ProviderInfo>> classMap = processProviderListCache.get(processName);
        if (classMap != null && classMap.containsKey(stubProcessName)) {
            return classMap.get(stubProcessName);
        }

        try {
            if (appManager != null) {
                List<ProviderInfo> providerInfos = appManager.queryContentProvidersByProcess(processName, stubProcessName);

                // 如果已经缓存有就覆盖，同一个进程中可能多线程情况下，短周期有覆盖，不影响正确性。
                if (providerInfos == null) {
                    return null;
                }

                if (classMap == null) {
                    classMap = new HashMap<String, List<ProviderInfo>>();
                    // A new inner map is published before it is filled, so another thread may
                    // briefly see the process entry without this stub key and fetch it again.
                    processProviderListCache.put(processName, classMap);
                }

                classMap.put(stubProcessName, providerInfos);
                return providerInfos;
            } else {
                VeloceLog.debug(TAG, "veloce app Package Manager Service not be connect");
            }
        } catch (Exception e) {
            VeloceLog.error(TAG, "queryContentProviders", e);
        }
        return null;
    }

    /**
     * Falls back to -3 when disconnected or when the call throws.
     */
    public int checkSignatures(String packageName1, String packageName2) {
        try {
            if (appManager != null) {
                return appManager.checkSignatures(packageName1, packageName2);
            } else {
                VeloceLog.debug(TAG, "veloce app Package Manager Service not be connect");
            }
        } catch (RemoteException e) {
            VeloceLog.error(TAG, "deletePackage", e);
        } catch (Exception e) {
            VeloceLog.error(TAG, "deletePackage", e);
        }
        return -3;
    }

    /**
     * Notification only. It does nothing when disconnected and warns on failure.
     */
    public void dispatchActivityStopped(ActivityComponent component) {
        try {
            if (appManager != null) {
                appManager.dispatchActivityStopped(component);
            }
        } catch (Exception e1) {
            VeloceLog.warn(TAG, e1.toString());
        }
    }

    /**
     * Not cached. It returns null when disconnected or on failure.
     */
    public List<ApplicationInfo> getInstalledApplications(int flags) {
        try {
            if (appManager != null) {
                return appManager.getInstalledApplications(flags);
            } else {
                VeloceLog.debug(TAG, "veloce app Package Manager Service not be connect");
            }
        } catch (RemoteException e) {
            VeloceLog.error(TAG, "getInstalledApplications", e);
        } catch (Exception e) {
            VeloceLog.error(TAG, "getInstalledApplications", e);
        }
        return null;
    }

    /**
     * Notification only. It does nothing when disconnected and warns on failure.
     */
    public void dispatchActivityPaused(ActivityComponent component) {
        try {
            if (appManager != null) {
                appManager.dispatchActivityPaused(component);
            }
        } catch (Exception e1) {
            VeloceLog.warn(TAG, e1.toString());
        }
    }

    /**
     * A null name returns null without a remote call.
     */
    public PermissionInfo getPermissionInfo(String name, int flags) {
        try {
            if (appManager != null && name != null) {
                return appManager.getPermissionInfo(name, flags);
            } else {
                VeloceLog.debug(TAG, "veloce app Package Manager Service not be connect");
            }
        } catch (RemoteException e) {
            VeloceLog.error(TAG, "getPermissionInfo", e);
        } catch (Exception e) {
            VeloceLog.error(TAG, "getPermissionInfo", e);
        }
        return null;
    }

    /**
     * Not cached. resolveActivityInfo and resolveServiceInfo call the service's resolveIntent
     * directly instead of going through here.
     */
    public ResolveInfo resolveIntent(Intent intent, String resolvedType, int flag) {
        try {
            if (appManager != null && intent != null) {
                return appManager.resolveIntent(intent, resolvedType, flag);
            } else {
                VeloceLog.debug(TAG, "veloce app Package Manager Service not be connect");
            }
        } catch (RemoteException e) {
            VeloceLog.error(TAG, "resolveIntent", e);
        } catch (Exception e) {
            VeloceLog.error(TAG, "resolveIntent", e);
        }

        return null;
    }

    /**
     * The observer may be of any type. On completion it is invoked by reflection through a method
     * named onRemoveCompleted, with the package name and a boxed Boolean as arguments. This runs
     * on whichever thread the service's callback arrives on. A null observer still sends the stub
     * but drops the result. Reflection failures are logged only.
     */
    public void clearApplicationUserData(String packageName, final Object observer) {
        try {
            if (appManager != null && packageName != null) {
                appManager.clearApplicationUserData(packageName, new IPackageDataObserver.Stub() {
                    @Override
                    public void onRemoveCompleted(String packageName, boolean succeeded) {
                        if (observer != null) {
                            try {
                                ReflectUtils.invokeMethod(observer, "onRemoveCompleted", new Object[] { packageName, succeeded });
                            } catch (Exception e) {
                                VeloceLog.error(TAG, "clearApplicationUserData():onRemoveCompleted", e);
                            }
                        }
                    };
                });
            } else {
                VeloceLog.debug(TAG, "veloce app Package Manager Service not be connect");
            }
        } catch (RemoteException e) {
            VeloceLog.error(TAG, "clearApplicationUserData", e);
        } catch (Exception e) {
            VeloceLog.error(TAG, "clearApplicationUserData", e);
        }
    }

    /**
     * flag is an Integer and is unboxed for the remote call, so a null flag throws inside the try
     * and ends as a logged error with a null result.
     */
    public ResolveInfo resolveService(Intent intent, String resolvedType, Integer flag) {
        try {
            if (appManager != null && intent != null) {
                return appManager.resolveService(intent, resolvedType, flag);
            } else {
                VeloceLog.debug(TAG, "veloce app Package Manager Service not be connect");
            }
        } catch (RemoteException e) {
            VeloceLog.error(TAG, "resolveService", e);
        } catch (Exception e) {
            VeloceLog.error(TAG, "resolveService", e);
        }

        return null;
    }

    /**
     * Returns -1 when disconnected or on failure.
     */
    public int initProcess(String packageName, String stubPackageName) {
        try {
            if (appManager != null) {
                return appManager.initProcess(packageName, stubPackageName);
            } else {
                VeloceLog.debug(TAG, "initProcess():veloce app Package Manager Service not be connect");
            }
        } catch (RemoteException e) {
            VeloceLog.warn(TAG, "initProcess(): RemoteException happened!");
        } catch (Exception e) {
            VeloceLog.error(TAG, "initProcess():", e);
        }
        return -1;
    }

    /**
     * Collects into a local so every failure path returns null.
     */
    public List<PackageInfo> getInstalledPackages(int flags) {
        List<PackageInfo> results = null;
        try {
            if (appManager != null) {
                results = appManager.getInstalledPackages(flags);
            } else {
                VeloceLog.debug(TAG, "veloce app Package Manager Service not be connect");
            }
        } catch (RemoteException e) {
            VeloceLog.error(TAG, "getInstalledPackages RemoteException", e);
        } catch (Exception e) {
            VeloceLog.error(TAG, "getInstalledPackages", e);
        }

        return results;
    }

    /**
     * An explicit component goes straight to the service's getServiceInfo, bypassing
     * serviceInfoCache. An implicit intent is resolved with its type taken from context's
     * ContentResolver, keeping only the serviceInfo part. A null intent throws inside the try,
     * which is caught, so the result is null.
     */
    public ServiceInfo resolveServiceInfo(Intent intent, int flags) {
        ServiceInfo result = null;
        try {
            if (appManager != null) {
                if (intent.getComponent() != null) {
                    result = appManager.getServiceInfo(intent.getComponent(), flags);
                } else {
                    ResolveInfo info = appManager.resolveIntent(
                        intent,
                        intent.resolveTypeIfNeeded(context.getContentResolver()),
                        flags);

                    if (info != null && info.serviceInfo != null) {
                        result = info.serviceInfo;
                    }
                }
            } else {
                VeloceLog.debug(TAG, "veloce app Package Manager Service not be connect");
            }
        } catch (RemoteException e) {
            VeloceLog.error(TAG, "resolveServiceInfo", e);
        } catch (Exception e) {
            VeloceLog.error(TAG, "resolveServiceInfo", e);
        }
        return result;
    }

    /**
     * Caches by authority for flags 0, the same way as the component lookups. Example:
     * resolveProviderInfo("a", 0) asks the service once and stores the result, and later calls for
     * "a" with 0 return the stored ProviderInfo. The Integer flags is unboxed by the == 0
     * comparisons.
     */
    public ProviderInfo resolveProviderInfo(String authority, Integer flags) {
        if (TextUtils.isEmpty(authority)) {
            return null;
        }

        if (flags == 0 && stubProviderCache.containsKey(authority)) {
            return stubProviderCache.get(authority);
        }

        try {
            if (appManager != null) {
                ProviderInfo providerInfo = appManager.resolveContentProvider(authority, flags);

                if (providerInfo != null && flags == 0) {
                    stubProviderCache.put(authority, providerInfo);
                }
                return providerInfo;
            } else {
                VeloceLog.debug(TAG, "veloce app Package Manager Service not be connect");
            }
        } catch (Exception e) {
            VeloceLog.error(TAG, "resolveContentProvider", e);
        }
        return null;
    }

    /**
     * Not cached. It returns null when disconnected or on failure.
     */
    public List<IntentFilter> getReceiverIntentFilter(ActivityInfo info) {
        try {
            if (appManager != null) {
                return appManager.getReceiverIntentFilter(info);
            } else {
                VeloceLog.debug(TAG, "veloce app Package Manager Service not be connect");
            }
        } catch (RemoteException e) {
            VeloceLog.error(TAG, "getReceiverIntentFilter", e);
        } catch (Exception e) {
            VeloceLog.error(TAG, "getReceiverIntentFilter", e);
        }
        return null;
    }

    /**
     * Same reflective observer bridge as clearApplicationUserData. The observer receives
     * onRemoveCompleted(packageName, succeeded) through ReflectUtils, and errors from that call
     * are only logged.
     */
    public void deleteApplicationCacheFiles(String packageName, final Object observer) {
        try {
            if (appManager != null && packageName != null) {
                appManager.deleteApplicationCacheFiles(packageName, new IPackageDataObserver.Stub() {
                    @Override
                    public void onRemoveCompleted(String packageName, boolean succeeded) {
                        if (observer != null) {
                            try {
                                ReflectUtils.invokeMethod(observer, "onRemoveCompleted", new Object[] { packageName, succeeded });
                            } catch (Exception e) {
                                VeloceLog.error(TAG, "deleteApplicationCacheFiles():onRemoveCompleted", e);
                            }
                        }
                    };
                });
            } else {
                VeloceLog.debug(TAG, "veloce app Package Manager Service not be connect");
            }
        } catch (RemoteException e) {
            VeloceLog.error(TAG, "deleteApplicationCacheFiles", e);
        } catch (Exception e) {
            VeloceLog.error(TAG, "deleteApplicationCacheFiles", e);
        }
    }

    /**
     * Forwards the real and stub ActivityInfo pair to the service's onActivityDestory.
     */
    public void onActivityDestroyed(ActivityInfo info, ActivityInfo stubInfo) {
        try {
            if (appManager != null) {
                appManager.onActivityDestory(info, stubInfo);
            } else {
                VeloceLog.debug(TAG, "veloce app Package Manager Service not be connect");
            }
        } catch (RemoteException e) {
            VeloceLog.error(TAG, "onActivityDestory", e);
        } catch (Exception e) {
            VeloceLog.error(TAG, "onActivityDestory", e);
        }
    }

    /**
     * The service picks a stub activity for the real one. Null means disconnected, a failed call,
     * or no stub from the service.
     */
    public ActivityInfo selectStubActivityInfo(ActivityInfo info, Intent intent, boolean anyTask, boolean coldStart) {
        try {
            if (appManager != null) {
                return appManager.selectStubActivityInfo(info, intent, anyTask, coldStart);
            } else {
                VeloceLog.debug(TAG, "veloce app Package Manager Service not be connect");
            }
        } catch (RemoteException e) {
            VeloceLog.error(TAG, "selectStubActivityInfo", e);
        } catch (Exception e) {
            VeloceLog.error(TAG, "selectStubActivityInfo", e);
        }
        return null;
    }

    /**
     * Unlike its onServiceCreated counterpart, a single catch handles every exception.
     */
    public void onServiceDestroyed(ServiceInfo info, ServiceInfo stubInfo) {
        try {
            if (appManager != null) {
                appManager.onServiceDestory(info, stubInfo);
            } else {
                VeloceLog.debug(TAG, "veloce app Package Manager Service not be connect");
            }
        } catch (Exception e) {
            VeloceLog.error(TAG, "onServiceDestory", e);
        }
    }

    /**
     * Returns null when disconnected or on failure.
     */
    public Intent getPendingTargetActivityIntent(ActivityInfo stubInfo) {
        try {
            if (appManager != null) {
                return appManager.getPendingTargetActivityIntent(stubInfo);
            } else {
                VeloceLog.debug(TAG, "veloce app Package Manager Service not be connect");
            }
        } catch (RemoteException e) {
            VeloceLog.error(TAG, "getPendingTargetActivityIntent", e);
        } catch (Exception e) {
            VeloceLog.error(TAG, "getPendingTargetActivityIntent", e);
        }
        return null;
    }

    /**
     * Notification only. It does nothing when disconnected and warns on failure.
     */
    public void dispatchActivityResumed(ActivityComponent component) {
        try {
            if (appManager != null) {
                appManager.dispatchActivityResumed(component);
            }
        } catch (Exception e1) {
            VeloceLog.warn(TAG, e1.toString());
        }
    }

    /**
     * The service picks a stub service for the given real ServiceInfo. It returns null when
     * disconnected or on failure.
     */
    public ServiceInfo selectStubServiceInfo(ServiceInfo info) {
        try {
            if (appManager != null) {
                return appManager.selectStubServiceInfo(info);
            } else {
                VeloceLog.debug(TAG, "veloce app Package Manager Service not be connect");
            }
        } catch (RemoteException e) {
            VeloceLog.error(TAG, "selectStubServiceInfo", e);
        } catch (Exception e) {
            VeloceLog.error(TAG, "selectStubServiceInfo", e);
        }
        return null;
    }

    /**
     * Forwards both the component and the outgoing state Bundle. It does nothing when
     * disconnected.
     */
    public void dispatchActivitySaveInstanceState(ActivityComponent component, Bundle onSaveOutState) {
        try {
            if (appManager != null) {
                appManager.dispatchActivitySaveInstanceState(component, onSaveOutState);
            }
        } catch (Exception e1) {
            VeloceLog.warn(TAG, e1.toString());
        }
    }

    /**
     * Same as selectStubServiceInfo but keyed by an Intent. Its logs reuse the
     * selectStubServiceInfo label.
     */
    public ServiceInfo selectStubServiceInfoByIntent(Intent intent) {
        try {
            if (appManager != null) {
                return appManager.selectStubServiceInfoByIntent(intent);
            } else {
                VeloceLog.debug(TAG, "veloce app Package Manager Service not be connect");
            }
        } catch (RemoteException e) {
            VeloceLog.error(TAG, "selectStubServiceInfo", e);
        } catch (Exception e) {
            VeloceLog.error(TAG, "selectStubServiceInfo", e);
        }
        return null;
    }

    /**
     * The service returns a raw IBinder, which is turned into a provider IInterface through the
     * reflected ContentProviderNative.asInterface. A null info fails at the log line inside the
     * try and yields null.
     */
    public IInterface acquireProviderClient(ProviderInfo info) {
        try {
            VeloceLog.warn(TAG, "acquireProviderClient():info=" + info.name);
            if (appManager != null) {
                IBinder providerClient = appManager.acquireProviderClient(info);
                return ContentProviderNative.asInterface.call(providerClient);
            } else {
                VeloceLog.warn(TAG, "acquireProviderClient():veloce app Package Manager Service not be connect");
            }
        } catch (RemoteException e) {
            VeloceLog.error(TAG, "acquireProviderClient", e);
        } catch (Exception e) {
            VeloceLog.error(TAG, "acquireProviderClient", e);
        }
        return null;
    }

    /**
     * Mirror of resolveServiceInfo for activities. A component goes straight to the service's
     * getActivityInfo, bypassing activityInfoCache. Otherwise resolveIntent is used and only
     * activityInfo is taken. A null intent ends as a caught exception and null.
     */
    public ActivityInfo resolveActivityInfo(Intent intent, int flags) {
        ActivityInfo result = null;
        try {
            if (appManager != null) {
                if (intent.getComponent() != null) {
                    result = appManager.getActivityInfo(intent.getComponent(), flags);
                } else {
                    ResolveInfo info = appManager.resolveIntent(
                        intent,
                        intent.resolveTypeIfNeeded(context.getContentResolver()),
                        flags);

                    if (info != null && info.activityInfo != null) {
                        result = info.activityInfo;
                    }
                }
            } else {
                VeloceLog.debug(TAG, "veloce app Package Manager Service not be connect");
            }
        } catch (RemoteException e) {
            VeloceLog.error(TAG, "selectStubActivityInfo", e);
        } catch (Exception e) {
            VeloceLog.error(TAG, "selectStubActivityInfo", e);
        }
        return result;
    }

    /**
     * When disconnected or when the call throws, the callback is never invoked by this method, so
     * a caller waiting only on it gets no answer.
     */
    public void installPackage(String packagePath, int flags, IAppInstallCallback callback) {
        try {
            if (appManager != null) {
                VeloceLog.debug(TAG, String.format("install package filepath=%s", packagePath));
                appManager.installPackage(packagePath, flags, callback);
            } else {
                VeloceLog.debug(TAG, "veloce app Package Manager Service not be connect");
            }
        } catch (RemoteException e) {
            VeloceLog.error(TAG, "forceStopPackage", e);
        } catch (Exception e) {
            VeloceLog.error(TAG, "forceStopPackage", e);
        }
    }

    /**
     * Forwards the real and stub ActivityInfo pair. When disconnected, it only logs.
     */
    public void onActivityCreated(ActivityInfo info, ActivityInfo stubInfo) {
        try {
            if (appManager != null) {
                appManager.onActivityCreated(info, stubInfo);
            } else {
                VeloceLog.debug(TAG, "veloce app Package Manager Service not be connect");
            }
        } catch (RemoteException e) {
            VeloceLog.error(TAG, "onActivityCreated", e);
        } catch (Exception e) {
            VeloceLog.error(TAG, "onActivityCreated", e);
        }
    }

    /**
     * Forwards the real and stub ServiceInfo pair. When disconnected, it only logs.
     */
    public void onServiceCreated(ServiceInfo info, ServiceInfo stubInfo) {
        try {
            if (appManager != null) {
                appManager.onServiceCreated(info, stubInfo);
            } else {
                VeloceLog.debug(TAG, "veloce app Package Manager Service not be connect");
            }
        } catch (RemoteException e) {
            VeloceLog.error(TAG, "onServiceCreated", e);
        } catch (Exception e) {
            VeloceLog.error(TAG, "onServiceCreated", e);
        }
    }

    /**
     * One-way report of this process's package, real process name and stub process name.
     */
    public void reportMyProcessName(String packageName, String processName, String stubProcessName) {
        try {
            if (appManager != null) {
                appManager.reportMyProcessName(packageName, processName, stubProcessName);
            } else {
                VeloceLog.debug(TAG, "veloce app Package Manager Service not be connect");
            }
        } catch (RemoteException e) {
            VeloceLog.error(TAG, "reportMyProcessName", e);
        } catch (Exception e) {
            VeloceLog.error(TAG, "reportMyProcessName", e);
        }
    }

    /**
     * Forwards to the service's onActivtyOnNewIntent with the new Intent.
     */
    public void onActivityNewIntent(ActivityInfo info, ActivityInfo stubInfo, Intent intent) {
        try {
            if (appManager != null) {
                appManager.onActivtyOnNewIntent(info, stubInfo, intent);
            } else {
                VeloceLog.debug(TAG, "veloce app Package Manager Service not be connect");
            }
        } catch (RemoteException e) {
            VeloceLog.error(TAG, "onActivtyOnNewIntent", e);
        } catch (Exception e) {
            VeloceLog.error(TAG, "onActivtyOnNewIntent", e);
        }
    }

    /**
     * Returns null when disconnected or on failure. Nothing is cached.
     */
    public String getAppClassLoaderPath(@NonNull String packageName) {
        String path = null;
        try {
            if (appManager != null) {
                path = appManager.getAppClassLoaderPath(packageName);
            } else {
                VeloceLog.debug(TAG, "veloce app Package Manager Service not be connect");
            }
        } catch (RemoteException e) {
            VeloceLog.error(TAG, "getAppClassLoaderPath", e);
        } catch (Exception e) {
            VeloceLog.error(TAG, "getAppClassLoaderPath", e);
        }
        return path;
    }

    /**
     * Returns null when disconnected or on failure. Nothing is cached.
     */
    public List<String> getAppAllApkPath(@NonNull String packageName) {
        List<String> paths = null;
        try {
            if (appManager != null) {
                paths = appManager.getAppAllApkPath(packageName);
            } else {
                VeloceLog.debug(TAG, "veloce app Package Manager Service not be connect");
            }
        } catch (Exception e) {
            VeloceLog.error(TAG, "getAppAllApkPath", e);
        }
        return paths;
    }

    /**
     * False covers both a missing connection and a failed call, as well as a negative answer.
     */
    public boolean hasUpdateClassLoader(@NonNull String packageName) {
        try {
            if (appManager != null) {
                return appManager.hasUpdateClassLoader(packageName);
            }
        } catch (Exception e) {
            VeloceLog.error(TAG, "hasUpdateClassLoader():", e);
        }
        return false;
    }

    /**
     * Silent when disconnected. Failures are only logged.
     */
    public void updateClassLoaderState(@NonNull String packagename, boolean isRefresh) {
        try {
            if (appManager != null) {
                appManager.updateClassLoaderState(packagename, isRefresh);
            }
        } catch (Exception e) {
            VeloceLog.error(TAG, "updateClassLoaderState():", e);
        }
    }

    /**
     * Notification only. It does nothing when disconnected and warns on failure.
     */
    public void dispatchActivityCreated(ActivityComponent component, Bundle savedInstanceState) {
        try {
            if (appManager != null) {
                appManager.dispatchActivityCreated(component, savedInstanceState);
            }
        } catch (Exception e1) {
            VeloceLog.warn(TAG, e1.toString());
        }
    }

    /**
     * Notification only. It does nothing when disconnected and warns on failure.
     */
    public void dispatchActivityStarted(ActivityComponent component) {
        try {
            if (appManager != null) {
                appManager.dispatchActivityStarted(component);
            }
        } catch (Exception e1) {
            VeloceLog.warn(TAG, e1.toString());
        }
    }

    /**
     * Example: a targetSdkVersion of 28 returns true without touching the service, while 30
     * returns the service's answer, or false when disconnected or when the call fails.
     */
    public boolean needsApacheClientLib(int targetSdkVersion, String packageName) {
        // 当 api_level 大于等于29时 需要 Appmanager 告诉我们是否需要apacheClient
        // 如果小于等于28则直接默认返回true
        if (targetSdkVersion <= 28) {
            return true;
        }
        try {
            if (appManager != null) {
                return appManager.needApacheClientLib(packageName);
            }
        } catch (Exception e1) {
            VeloceLog.warn(TAG, e1.toString());
        }
        return false;
    }

}
