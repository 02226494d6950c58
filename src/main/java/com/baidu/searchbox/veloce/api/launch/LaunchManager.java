/*
 * Starts plugin activities through host stub activities. launchApp finds the app's recorded
 * launcher activity via the package database and VeloceCore's package info, builds the launcher
 * intent the plugin would get, and passes it to launchActivity. launchActivity asks
 * AppManagerClient for a stub, attaches the plugin intent and both ActivityInfos as extras, and
 * starts the stub. Only a successful start records the scheme and the app's last-used time.
 */
package com.baidu.searchbox.veloce.api.launch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.searchbox.veloce.common.db.PackageDatabase;
import com.baidu.searchbox.veloce.common.db.VeloceAppInfo2;
import com.baidu.searchbox.veloce.common.util.log.VeloceLog;
import com.baidu.veloce.VeloceCore;
import com.baidu.veloce.pm.AppManagerClient;

/**
 * Starts an installed plugin app: the app-manager server maps its launcher activity onto a stub
 * activity of a stub process (AppManagerClient.selectStubActivityInfo), and the stub is started
 * with the plugin's intent and ActivityInfo; launchActivity does the same for any plugin activity
 * (a launcher shortcut's page).
 */
public class LaunchManager {
    public static final String TAG = "LaunchManager";
    /**
     * Extra keys under which the stub receives the plugin intent, the plugin's ActivityInfo and
     * its own stub ActivityInfo.
     */
    public static final String EXTRA_OLD_INTENT = "com.baidu.browser.veloce.OldIntent";
    public static final String EXTRA_OLD_INFO = "com.baidu.browser.veloce.OldInfo";
    public static final String EXTRA_NEW_INFO = "com.baidu.browser.veloce.NewInfo";

    private static volatile LaunchManager sInstance;

    /**
     * Scheme of the last successful launchApp; a failed launch leaves the previous value.
     */
    private String mLaunchScheme;

    public static LaunchManager getInstance() {
        if (sInstance == null) {
            synchronized (LaunchManager.class) {
                if (sInstance == null) {
                    sInstance = new LaunchManager();
                }
            }
        }
        return sInstance;
    }

    public boolean launch(Context context, String packageName, String scheme) {
        boolean launched = launchApp(context, packageName, scheme);
        // Only this entry point reports the outcome to VeloceCore; launchAppAfterReady skips that
        // report.
        VeloceCore.getInstance().onAppLaunched(packageName, launched);
        return launched;
    }

    public boolean launchAppAfterReady(Context context, String packageName, String scheme) {
        return launchApp(context, packageName, scheme);
    }

    public String getLaunchScheme() {
        return mLaunchScheme;
    }

    /**
     * @return true when the plugin's launcher activity was started through a stub
     */
    public boolean launchApp(Context context, String packageName, String scheme) {
        VeloceCore core = VeloceCore.getInstance();
        // The core is initialized lazily with the given context before its package info is read.
        if (!core.isInitialized()) {
            core.init(context);
        }
        VeloceAppInfo2 app = PackageDatabase.getInstance().getAppInfo(context, packageName);
        // Without a database row, a recorded launcher name, or that name among the package's
        // activities, target is null and nothing starts.
        ActivityInfo target = findActivity(core.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES),
                app != null ? app.launcherActivity : null);
        if (target == null) {
            VeloceLog.error(TAG, "no launcher activity for " + packageName);
            return false;
        }
        // Rebuilds the intent a home-screen launch would give the plugin; a non-empty scheme
        // becomes its data URI.
        Intent oldIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(packageName, target.name);
        if (!TextUtils.isEmpty(scheme)) {
            oldIntent.setData(Uri.parse(scheme));
        }
        if (!launchActivity(context, target, oldIntent)) {
            return false;
        }
        mLaunchScheme = scheme;
        // app is non-null here: a null row gives a null name, findActivity then returns null, and
        // the method has already returned false.
        app.lastUsedTime = System.currentTimeMillis();
        PackageDatabase.getInstance().saveAppInfo(context, app);
        return true;
    }

    /**
     * Starts the plugin activity target with oldIntent (its flags kept) through a stub.
     *
     * @return true when the stub was started
     */
    public boolean launchActivity(Context context, ActivityInfo target, Intent oldIntent) {
        // The app-manager server picks the stub (and its stub process) for the activity.
        ActivityInfo stub = AppManagerClient.getInstance().selectStubActivityInfo(target, oldIntent,
                target.theme != 0 && isDialogTheme(context, target), false);
        if (stub == null) {
            VeloceLog.error(TAG, "no stub activity for " + target.name);
            return false;
        }
        // The stub inherits the plugin intent's flags, so launch flags the caller set still apply.
        Intent proxy = new Intent().setClassName(stub.packageName, stub.name).addFlags(oldIntent.getFlags());
        proxy.putExtra(EXTRA_OLD_INTENT, oldIntent);
        proxy.putExtra(EXTRA_OLD_INFO, target);
        proxy.putExtra(EXTRA_NEW_INFO, stub);
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an
        // activity, such as the application context.
        if (!(context instanceof Activity)) {
            proxy.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // A failed start, such as no matching stub component, is logged and reported as false.
        try {
            context.startActivity(proxy);
        } catch (Exception e) {
            VeloceLog.error(TAG, "start " + stub.name + " failed", e);
            return false;
        }
        return true;
    }

    private static boolean isDialogTheme(Context context, ActivityInfo target) {
        // Only the exact framework dialog themes match; a custom theme derived from them is not
        // treated as a dialog.
        return target.theme == android.R.style.Theme_Dialog
                || target.theme == android.R.style.Theme_DeviceDefault_Dialog;
    }

    private static ActivityInfo findActivity(PackageInfo packageInfo, String name) {
        // Matching is by exact class name; a missing package, activity list or name yields null.
        if (packageInfo == null || packageInfo.activities == null || name == null) {
            return null;
        }
        for (ActivityInfo info : packageInfo.activities) {
            if (name.equals(info.name)) {
                return info;
            }
        }
        return null;
    }
}
