/*
 * Turns package install and uninstall broadcasts into package-name events posted through
 * BoosterCore, with a toast shown for each. Removals are reported only once the package is
 * confirmed gone, so a replace does not show up as an uninstall.
 */
package com.baidu.gamebooster.boosterengine.booster.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.baidu.gamebooster.boosterengine.booster.base.BoosterCore;
import com.baidu.gamebooster.boosterengine.booster.utils.AppInstallChecker;

public class PackageInstalledReceiver extends BroadcastReceiver {
    /**
     * Actions other than ADDED and REMOVED reach onReceive but have no effect there.
     */
    public static final String[] packageActions = {
            Intent.ACTION_PACKAGE_ADDED,
            Intent.ACTION_PACKAGE_INSTALL,
            Intent.ACTION_MY_PACKAGE_REPLACED,
            Intent.ACTION_PACKAGE_REMOVED
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
            Uri data = intent.getData();
            // For package broadcasts the data URI has the form package:<name>, so its
            // scheme-specific part is the package name.
            String pkgName = data.getEncodedSchemeSpecificPart();
            BoosterCore.get().appAddedEvent().postValue(pkgName);

            Toast.makeText(context, pkgName + " added", Toast.LENGTH_LONG).show();
        } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
            Uri data = intent.getData();
            // Same URI parsing as the added branch.
            String pkgName = data.getEncodedSchemeSpecificPart();
            // a replaced package is removed and added again, so only report a real uninstall
            if (!AppInstallChecker.isAppInstalled(context, pkgName)) {
                BoosterCore.get().appRemovedEvent().postValue(pkgName);

                Toast.makeText(context, pkgName + " removed", Toast.LENGTH_LONG).show();
            }
        }
    }
}
