/*
 * Returns the context's PackageManager as it is, with no caching or checks.
 */
package common.module.base.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Access to the PackageManager.
 */
public class PackageManagerHelper {

    public static PackageManager getPackageManager(Context context) {
        return context.getPackageManager();
    }
}
