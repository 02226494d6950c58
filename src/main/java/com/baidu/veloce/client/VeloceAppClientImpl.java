/*
 * Implements the client binder interface as a process-wide singleton. A provider request first
 * ensures the plugin application is attached, running the attach on the main thread and blocking
 * the caller until it finishes. It then resolves the first authority through the host
 * ContentResolver and returns the binder of the provider object read by reflection from the
 * resulting client. Finishing activities runs on a background executor, walks the activity map
 * held by ActivityThread and finishes each activity not yet flagged finished. Reflection wrappers
 * give access to the framework fields these steps need.
 */
package com.baidu.veloce.client;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.pm.ProviderInfo;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.baidu.searchbox.veloce.common.util.TaskExecutor;
import com.baidu.searchbox.veloce.common.util.log.VeloceLog;
import com.baidu.veloce.VeloceCore;
import com.baidu.veloce.compat.app.ActivityFinisher;
import com.baidu.veloce.compat.app.ActivityThreadCompat;
import com.baidu.veloce.core.PluginContextFactory;
import com.baidu.veloce.pm.AppManagerClient;

import java.util.Map;

import reflect.system.android.app.ActivityThread;

public final class VeloceAppClientImpl extends IVeloceAppClient.Stub {

    public static final String TAG = "VeloceAppClientImpl";
    @SuppressLint("StaticFieldLeak")
    public static final VeloceAppClientImpl sInstance = new VeloceAppClientImpl();
    /**
     * Holds the ConditionVariable of the bindApplication call in progress and is cleared after a
     * successful attach.
     */
    public ConditionVariable mTempLock;

    public static VeloceAppClientImpl getInstance() {
        return sInstance;
    }

    @Override
    public IBinder acquireProviderClient(ProviderInfo provider) {
        // provider must not be null, because its authority is dereferenced here and below without
        // a check.
        VeloceLog.debug(TAG, "acquireProviderClient():provider="+provider.authority);
        if (!PluginContextFactory.hasInitialApplication()) {
            VeloceLog.debug(TAG, "acquireProviderClient():hasInitialApplication is false! attach Application...");
            // Attaching comes first, so the authority lookup below runs only after the attach
            // attempt has returned.
            attachApplicationLocked(provider);
        }
        // An authority can list several names separated by ';' and only the first is used, so
        // "a;b" gives "a". split yields zero parts only when the authority is made up only of
        // semicolons, such as ";", and then the whole string is used.
        String[] parts = provider.authority.split(";");
        String auth;
        if (parts.length == 0) {
            auth = provider.authority;
        } else {
            auth = parts[0];
        }
        VeloceLog.debug(TAG, "acquireProviderClient():authority="+auth+", start resolver.acquireContentProviderClient()");
        ContentResolver resolver = VeloceCore.getInstance().getHostContext().getContentResolver();
        ContentProviderClient client = null;
        try {
            // API 16 and later get an unstable client. Older releases use the stable call, which
            // is the only one they offer.
            if (Build.VERSION.SDK_INT >= 16) {
                client = resolver.acquireUnstableContentProviderClient(auth);
            } else {
                client = resolver.acquireContentProviderClient(auth);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        Object contentProvider = null;
        if (client != null) {
            // The provider object is read from the client before release, and its binder is what
            // gets returned to the remote caller.
            contentProvider = reflect.system.android.content.ContentProviderClient.mContentProvider.get(client);
            client.release();
        }
        // The field value is cast to IInterface. The result is null when no client was acquired or
        // the field held null.
        return contentProvider != null ? ((IInterface) contentProvider).asBinder() : null;
    }

    /**
     * Attempt to launch an application context for the given info.
     */
    public void attachApplicationLocked(final ProviderInfo info) {
        VeloceLog.debug(TAG, "attachApplicationLocked():provider="+info.authority);
        // On the main thread the attach runs directly. Otherwise it is posted to the main handler
        // and the caller blocks on ready until the posted runnable opens it.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            bindApplication(info, new ConditionVariable());
        } else {
            final ConditionVariable ready = new ConditionVariable();
            PluginContextFactory.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    bindApplication(info, ready);
                    // Opened after bindApplication returns, and bindApplication catches its own
                    // exceptions, so the blocked thread is released even when the attach fails.
                    ready.open();
                }
            });
            ready.block();
        }
    }

    /**
     * Bind application to the plugin context.
     */
    private void bindApplication(ProviderInfo info, ConditionVariable lock) {
        VeloceLog.debug(TAG, "bindApplication():provider="+info.authority);
        mTempLock = lock;
        try {
            PluginContextFactory.attachApplication(AppManagerClient.getInstance().getContext(), info);
            // The lock is opened and cleared only on success. If attachApplication throws, the
            // catch logs the error and leaves mTempLock set.
            if (mTempLock != null) {
                mTempLock.open();
                mTempLock = null;
            }
        } catch (Exception e) {
            VeloceLog.debug(TAG, e.toString());
        }
    }

    @Override
    public void finishProcessActivities() {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // mActivities maps each activity token to its record, read from the current
                // ActivityThread instance.
                Map<IBinder, ?> binders = ActivityThread.mActivities.get(
                        ActivityThreadCompat.getActivityThread());
                for (IBinder token : binders.keySet()) {
                    finishActivity(token);
                }
            }
        });
    }

    /**
     * Finish the Activity with the given token.
     */
    private void finishActivity(IBinder token) {
        Activity target = (Activity) ActivityThread.getActivity.call(
                ActivityThreadCompat.getActivityThread(), token);
        // Tokens with no live activity, and activities already flagged finished, are skipped.
        if ((target != null) && (!reflect.system.android.app.Activity.mFinished.get(target))) {
            // The activity's current result code and result data are passed along, so a waiting
            // caller receives them.
            ActivityFinisher.finish(token, reflect.system.android.app.Activity.mResultCode.get(target),
                    reflect.system.android.app.Activity.mResultData.get(target));
            // Setting mFinished makes a repeated finishProcessActivities call skip this activity.
            reflect.system.android.app.Activity.mFinished.set(target, true);
        }
    }

    public Application getCurrentApplication() {
        return PluginContextFactory.getApplication();
    }

}
