package com.baidu.veloce.stub;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.IBinder;

import com.baidu.searchbox.veloce.common.util.log.VeloceLog;
import com.baidu.veloce.compat.app.ActivityThreadCompat;
import com.baidu.veloce.core.PluginContextFactory;
import com.baidu.veloce.pm.AppManagerClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs plugin services inside a stub service: the stub's intent carries the plugin's intent
 * (extra "com.baidu.browser.veloce.OldIntent"); the plugin's Service class is loaded through
 * PluginContextFactory's class loader, attached to the plugin's context and driven through the
 * stub's callbacks. The activity-manager hooks stop the plugin services here.
 */
public class ServiceDelegate {
    private static final String TAG = "ServiceDelegate";
    public static final String EXTRA_OLD_INTENT = "com.baidu.browser.veloce.OldIntent";

    private static final ServiceDelegate sInstance = new ServiceDelegate();

    /** The running plugin services, by component. */
    private final Map<ComponentName, Service> services = new HashMap<>();
    /** The last start id given to each running plugin service. */
    private final Map<ComponentName, Integer> lastStartIds = new HashMap<>();
    /** The stub each plugin service runs in. */
    private final Map<ComponentName, Service> stubs = new HashMap<>();

    public static ServiceDelegate getInstance() {
        return sInstance;
    }

    public IBinder bind(Service stub, Intent intent) throws Exception {
        Intent target = oldIntent(intent);
        Service service = ensureService(stub, target);
        return service != null ? service.onBind(target) : null;
    }

    public void rebind(Service stub, Intent intent) throws Exception {
        Intent target = oldIntent(intent);
        Service service = ensureService(stub, target);
        if (service != null) {
            service.onRebind(target);
        }
    }

    /** Creates the plugin service if needed and gives it the start with a new start id. */
    public void start(Service stub, Intent intent, int flags) throws Exception {
        Intent target = oldIntent(intent);
        Service service = ensureService(stub, target);
        if (service == null) {
            return;
        }
        ComponentName component = componentOf(target);
        int startId;
        synchronized (this) {
            Integer last = lastStartIds.get(component);
            startId = last != null ? last + 1 : 1;
            lastStartIds.put(component, startId);
        }
        service.onStartCommand(target, flags, startId);
    }

    /** The stub's task went away: every plugin service running in it hears of it. */
    public void taskRemoved(Service stub, Intent rootIntent) {
        for (Map.Entry<ComponentName, Service> e : snapshot().entrySet()) {
            if (stubs.get(e.getKey()) == stub) {
                e.getValue().onTaskRemoved(rootIntent);
            }
        }
    }

    public boolean unbind(Intent intent) {
        Intent target = oldIntent(intent);
        Service service = target != null ? getService(componentOf(target)) : null;
        return service != null && service.onUnbind(target);
    }

    /** The stub is destroyed, and with it the plugin services it ran. */
    public void destroy() {
        for (ComponentName component : snapshot().keySet()) {
            destroyService(component, false);
        }
    }

    /**
     * A plugin service's stopSelf(startId): the service is destroyed when startId is its last
     * start (or negative, for stopSelf()).
     *
     * @return whether the service was stopped
     */
    public boolean stopServiceToken(ComponentName component, IBinder token, Integer startId) {
        synchronized (this) {
            if (!services.containsKey(component)) {
                return false;
            }
            Integer last = lastStartIds.get(component);
            if (startId != null && startId >= 0 && last != null && startId.intValue() != last) {
                return false;
            }
        }
        destroyService(component, true);
        return true;
    }

    /**
     * stopService of a plugin's intent.
     *
     * @return 1 when the plugin service was running and is stopped, 0 when it did not run
     */
    public int stopServiceByIntent(Intent intent) {
        ComponentName component = componentOf(intent);
        if (component == null || getService(component) == null) {
            return 0;
        }
        destroyService(component, true);
        return 1;
    }

    private synchronized Service getService(ComponentName component) {
        return services.get(component);
    }

    private synchronized Map<ComponentName, Service> snapshot() {
        return new HashMap<>(services);
    }

    private static Intent oldIntent(Intent stubIntent) {
        if (stubIntent == null) {
            return null;
        }
        ClassLoader loader = ServiceDelegate.class.getClassLoader();
        stubIntent.setExtrasClassLoader(loader);
        return stubIntent.getParcelableExtra(EXTRA_OLD_INTENT);
    }

    /** The plugin service an intent names: its component, or the service it resolves to. */
    private static ComponentName componentOf(Intent intent) {
        if (intent == null) {
            return null;
        }
        if (intent.getComponent() != null) {
            return intent.getComponent();
        }
        ServiceInfo info = AppManagerClient.getInstance().resolveServiceInfo(intent, 0);
        return info != null ? new ComponentName(info.packageName, info.name) : null;
    }

    /** The running plugin service of the intent, or a new one made, attached and created. */
    private Service ensureService(Service stub, Intent target) throws Exception {
        ComponentName component = componentOf(target);
        if (component == null) {
            VeloceLog.warn(TAG, "no plugin service for " + target);
            return null;
        }
        Service service = getService(component);
        if (service != null) {
            return service;
        }
        String packageName = component.getPackageName();
        ClassLoader classLoader = PluginContextFactory.getClassLoader(packageName);
        service = (Service) classLoader.loadClass(component.getClassName()).newInstance();
        Context base = PluginContextFactory.createPluginContext(packageName);
        Application application = PluginContextFactory.getApplication();
        if (application == null || !packageName.equals(application.getPackageName())) {
            application = stub.getApplication();
        }
        reflect.system.android.app.Service.attach.call(service, base, ActivityThreadCompat.getActivityThread(),
                component.getClassName(), reflect.system.android.app.Service.mToken.get(stub), application,
                reflect.system.android.app.Service.mActivityManager.get(stub));
        synchronized (this) {
            services.put(component, service);
            stubs.put(component, stub);
        }
        VeloceLog.info(TAG, "create " + component + " in " + stub.getClass().getName());
        service.onCreate();
        return service;
    }

    private void destroyService(ComponentName component, boolean stopStubWhenIdle) {
        Service service;
        Service stub;
        boolean idle;
        synchronized (this) {
            service = services.remove(component);
            stub = stubs.remove(component);
            lastStartIds.remove(component);
            idle = !new ArrayList<>(stubs.values()).contains(stub);
        }
        if (service == null) {
            return;
        }
        VeloceLog.info(TAG, "destroy " + component);
        service.onDestroy();
        if (stopStubWhenIdle && idle && stub != null) {
            stub.stopSelf();
        }
    }
}
