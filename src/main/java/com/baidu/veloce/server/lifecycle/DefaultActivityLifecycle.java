/*
 * Built-in listener of lifecycle type 0 that forwards activity resume and pause to the
 * VeloceListener held by VeloceCore. Each event is sent as an event name plus a ComponentName
 * built from the component's package and class; the other activity callbacks do nothing. When the
 * app exits it clears every listener registered for that package in ActivityLifecycleRegistry,
 * itself included.
 */
package com.baidu.veloce.server.lifecycle;

import android.content.ComponentName;
import android.os.Bundle;

import com.baidu.veloce.VeloceCore;
import com.baidu.veloce.VeloceListener;
import com.baidu.veloce.client.lifecycle.ActivityComponent;

public class DefaultActivityLifecycle implements IActivityLifecycle {
    @Override
    public int getLifeCycleType() {
        // Type 0 equals TYPE_DEFAULT, so registering another type-0 listener for the same app
        // replaces this one.
        return 0;
    }

    @Override
    public void onActivityCreated(ActivityComponent component, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(ActivityComponent component) {
    }

    @Override
    public void onActivityResumed(ActivityComponent component) {
        VeloceListener listener = VeloceCore.getInstance().getListener();
        if (listener != null) {
            listener.onActivityEvent("onActivityResumed", new ComponentName(component.packageName, component.className));
        }
    }

    @Override
    public void onActivityPaused(ActivityComponent component) {
        // Runs inside a TaskExecutor task because the registry posts pause callbacks. It reads the
        // listener at that moment and skips the event if none is set.
        VeloceListener listener = VeloceCore.getInstance().getListener();
        if (listener != null) {
            listener.onActivityEvent("onActivityPaused", new ComponentName(component.packageName, component.className));
        }
    }

    @Override
    public void onActivityStopped(ActivityComponent component) {
    }

    @Override
    public void onActivitySaveInstanceState(ActivityComponent component, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(ActivityComponent component) {
    }

    @Override
    public void onForegroundToBackground(ActivityComponent component) {
    }

    @Override
    public void onBackgroundToForeground(ActivityComponent component) {
    }

    @Override
    public void onVeloceAppEnter(String packageName) {
    }

    @Override
    public void onVeloceAppExit(String packageName) {
        ActivityLifecycleRegistry.unregisterAll(packageName);
    }
}
