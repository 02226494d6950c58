/*
 * Unpacks an intent carried in the extras of its launching intent, given either as a parcelable or
 * as a URI string. It clears URI-grant flags, adds FLAG_ACTIVITY_NEW_TASK, copies the proxy's
 * extras, and launches the intent through LaunchManager only if its target resolves to a veloce
 * app package. When AppManagerClient is already connected, the check and launch run on the calling
 * thread and the activity finishes at once. Otherwise launchAsync attaches, waits on a
 * ThreadManager thread until connected, then checks and launches. Every path, including each
 * caught exception, ends in finish().
 */
package com.baidu.veloce.stub;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.baidu.searchbox.veloce.api.launch.LaunchManager;
import com.baidu.searchbox.veloce.common.util.log.VeloceLog;
import com.baidu.veloce.pm.AppManagerClient;
import com.baidu.veloce.util.ThreadManager;

import java.net.URISyntaxException;

import reflect.system.android.app.ActivityThread;

/**
 * 接收桌面快捷方式的Activity, 用于启动插件
 */
public class ShortcutProxyActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            Intent proxyIntent = this.getIntent();
            if (proxyIntent == null) {
                finish();
                return;
            }

            Intent oldIntent = getOldIntent();

            if (oldIntent == null) {
                finish();
                return;
            }

            // Clears the four URI-grant bits and keeps the rest; flags holding
            // FLAG_GRANT_READ_URI_PERMISSION plus FLAG_ACTIVITY_CLEAR_TOP come out with only
            // FLAG_ACTIVITY_CLEAR_TOP.
            oldIntent.setFlags(oldIntent.getFlags()
                    & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
            oldIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Copies all proxy extras, including the packed old-intent entries themselves.
            oldIntent.putExtras(proxyIntent);
            // setSelector exists from API 15; clearing it makes resolution use this intent's own
            // fields.
            if (android.os.Build.VERSION.SDK_INT >= 15) {
                oldIntent.setSelector(null);
            }

            if (AppManagerClient.getInstance().isConnected()) {
                // A connected client with a non-plugin target just finishes without launching
                // anything.
                if (isPluginIntent(oldIntent)) {
                    launchIntent(oldIntent);
                    finish();
                } else {
                    finish();
                }
            } else {
                // Here finish() is left to the worker's finally block, so the activity stays open
                // until the background launch ends.
                launchAsync(oldIntent);
            }

        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    public void launchIntent(Intent oldIntent) {
        // This runs in the main process, where no hook maps a plugin activity onto a stub.
        LaunchManager.getInstance().launchActivity(this,
                AppManagerClient.getInstance().resolveActivityInfo(oldIntent, 0), oldIntent);
    }

    private boolean isPluginIntent(Intent oldIntent) {
        try {
            String targetPkgName = null;
            // Without an explicit component package, the package comes from resolveIntent; a null
            // resolution throws inside the try and yields false.
            if (oldIntent.getComponent() == null
                    || oldIntent.getComponent().getPackageName() == null) {
                targetPkgName = AppManagerClient.getInstance()
                        .resolveIntent(oldIntent, null, 0).activityInfo.packageName;

            } else {
                // 从Intent中获取到最终包名
                targetPkgName = oldIntent.getComponent().getPackageName();
            }
            if (targetPkgName != null) {
                return AppManagerClient.getInstance().isVeloceAppPackage(
                        targetPkgName);
            }
        } catch (Exception e) {
            // Any exception counts as "not a plugin intent", so nothing is launched.
            return false;
        }

        return false;
    }

    /**
     * Static form of isPluginIntent taking the activity explicitly; launchAsync's Runnable calls
     * it.
     */
    public static boolean checkIntent(ShortcutProxyActivity activity,
            Intent oldIntent) {
        return activity.isPluginIntent(oldIntent);
    }

    /**
     * 从extras中获取原始Intent
     */
    private Intent getOldIntent() {
        Intent proxyIntent = getIntent();
        if (proxyIntent == null) {
            return null;
        }
        try {
            // The extras loader must be set before getParcelableExtra reads the nested Intent out
            // of the bundle.
            proxyIntent.setExtrasClassLoader(ActivityThread.getInitialApplication()
                    .getClassLoader());
            Intent oldIntent = proxyIntent
                    .getParcelableExtra("com.baidu.browser.veloce.OldIntent");

            String oldIntentUri = proxyIntent
                    .getStringExtra("com.baidu.browser.veloce.OldIntent.Uri");

            // The URI string wins over the parcelable when both are present, and a malformed URI
            // returns null instead of falling back to the parcelable.
            if (oldIntentUri != null) {
                try {
                    oldIntent = Intent.parseUri(oldIntentUri, 0);
                } catch (URISyntaxException e) {
                    VeloceLog.logException(e);
                    return null;

                }
            }

            return oldIntent;

        } catch (Exception e) {
            VeloceLog.logException(e);
        }
        return null;
    }

    private void launchAsync(final Intent oldIntent) {
        ThreadManager.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                try {
                    // attach must come before waitForConnected; the wait blocks this pool thread,
                    // not the UI thread.
                    AppManagerClient.getInstance().attach(getApplicationContext());
                    AppManagerClient.getInstance().waitForConnected();

                    if (checkIntent(ShortcutProxyActivity.this, oldIntent)) {
                        launchIntent(oldIntent);
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                } finally {
                    // Runs in finally, so the activity closes even when the connection, the check
                    // or the launch fails.
                    finish();
                }
            }

        });
    }
}
