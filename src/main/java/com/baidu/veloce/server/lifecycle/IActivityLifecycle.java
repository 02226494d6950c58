/*
 * Listener contract for ActivityLifecycleRegistry: the registry calls the activity callbacks for
 * the app named by the component's packageName. getLifeCycleType is the key under which a new
 * registration replaces an earlier one of the same type. @Keep tells shrinking tools to keep the
 * interface and its member names.
 */
package com.baidu.veloce.server.lifecycle;

import android.os.Bundle;

import androidx.annotation.Keep;

import com.baidu.veloce.client.lifecycle.ActivityComponent;

@Keep
public interface IActivityLifecycle {
    public static final int TYPE_DEFAULT = 0;

    void onActivityCreated(ActivityComponent activityComponent, Bundle bundle);

    void onActivityDestroyed(ActivityComponent activityComponent);

    void onActivityPaused(ActivityComponent activityComponent);

    void onActivityResumed(ActivityComponent activityComponent);

    void onActivitySaveInstanceState(ActivityComponent activityComponent, Bundle bundle);

    void onActivityStarted(ActivityComponent activityComponent);

    void onActivityStopped(ActivityComponent activityComponent);

    void onBackgroundToForeground(ActivityComponent activityComponent);

    void onForegroundToBackground(ActivityComponent activityComponent);

    void onVeloceAppEnter(String str);

    void onVeloceAppExit(String str);

    int getLifeCycleType();
}
