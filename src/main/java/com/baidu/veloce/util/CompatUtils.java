/*
 * Helpers for a host that runs Veloce apps: Android version checks, classifying intents by action,
 * scheme and category, and reflection into Activity, ActivityInfo and the platform's internal
 * Window styleable to read or change the screen orientation of translucent or floating activities.
 * Orientation is touched only on API 26 exactly, and only when the host targets a higher level.
 * releaseFixedOrientation returns the orientation it cleared, or -1, and that value can be handed
 * back to fixOrientation, which treats -1 as "do nothing". Other helpers build Resources over an
 * extra asset path, start services on a background thread, and post toasts to the UI thread
 * through TaskExecutor.
 */
package com.baidu.veloce.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.baidu.searchbox.veloce.common.VeloceCommonConfig;
import com.baidu.searchbox.veloce.common.runtime.VeloceRuntime;
import com.baidu.searchbox.veloce.common.util.TaskExecutor;
import com.baidu.searchbox.veloce.common.util.log.VeloceLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CompatUtils {
    /**
     * Read once when the class loads. It only gates logging and never changes behaviour.
     */
    public static boolean debug = VeloceCommonConfig.isDebug();
    public static boolean isAndroidNOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean isAndroidOOrLater() {
        // Because && binds tighter than ||, this is true on API 26 and above, or on API 25 preview
        // builds with a positive preview level. For example, SDK_INT 25 with preview 1 gives true,
        // and SDK_INT 25 with preview 0 gives false.
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1 && getPreviewSdkInt() > 0 ||
                Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1;
    }


    /**
     * Returns 0 below API 23 or when reading the field throws, so callers can treat only a
     * positive value as a preview build.
     */
    public static int getPreviewSdkInt() {
        int previewSdkInt = 0;
        // Build.VERSION.PREVIEW_SDK_INT is available on api 23 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                previewSdkInt = Build.VERSION.PREVIEW_SDK_INT;
            } catch (Throwable e) {
                // keep initial value if blocked.
            }
        }
        return previewSdkInt;
    }

    public static boolean isBrowsableHttpIntent(final Intent intent) {
        // Every clause must hold. getCategories is null when no category was added, so that case
        // is checked before contains. The scheme comparison ignores case, so "HTTPS" passes, while
        // schemes such as "file" fail.
        return intent != null
                && intent.getAction() != null
                && Intent.ACTION_VIEW.equals(intent.getAction())
                && intent.getCategories() != null
                && intent.getCategories().contains(Intent.CATEGORY_BROWSABLE)
                && intent.getData() != null
                && ("http".equalsIgnoreCase(intent.getData().getScheme()) || "https".equalsIgnoreCase(intent.getData().getScheme()));
    }

    //used for verify intent direct start app.
    public static boolean isVeloceLaunchIntent(Intent intent) {
        // Exact, case-sensitive match against three fixed action strings. A null intent or a null
        // action gives false.
        return intent != null
                && intent.getAction() != null
                && (intent.getAction().equals("com.baidu.veloce.START_VELOCE_APP") ||
                intent.getAction().equals("com.baidu.swan.launcher") ||
                intent.getAction().equals("com.baidu.veloce.swan.start_swan_app"));
    }

    public static boolean isInternalInvokeIntent(Intent intent) {
        // Prefix match, so any action that starts with this string qualifies, including longer
        // actions with suffixes.
        return intent != null
                && intent.getAction() != null
                && intent.getAction().startsWith("internal.app.invoke.veloce");
    }

    /**
     * Reads Activity's private mActivityInfo and calls ActivityInfo's hidden isFixedOrientation.
     * Any failure (missing member, blocked access, null activity) is caught and gives false
     * instead of throwing.
     */
    public static boolean isFixedOrientation(Activity activity) {
        boolean result = false;
        try {
            Field field;
            field = Activity.class.getDeclaredField("mActivityInfo");

            field.setAccessible(true);
            Object activityInfo = field.get(activity);

            Method method;
            method = ActivityInfo.class.getDeclaredMethod("isFixedOrientation");
            method.setAccessible(true);

            // invoke returns a boxed Boolean, which the cast unboxes.
            result = (boolean) method.invoke(activityInfo);
        } catch (Exception e) {
            if (debug) {
                Log.e("Utils", "isFixedOrientation reflect fail", e);
            }
        }
        return result;
    }
    
    /**
     * Looks up the internal Window styleable array and its attribute indexes by reflection, then
     * reads this activity's theme with them. Any failure along the way is caught and leaves the
     * result false.
     */
    public static boolean isTranslucentOrFloating(Activity activity) {
        boolean isTranslucentOrFloating = false;
        try {
            Class<?> styleableClass = Class.forName("com.android.internal.R$styleable");
            Field windowField = styleableClass.getDeclaredField("Window");
            windowField.setAccessible(true);
            int[] styleableRs = (int[]) windowField.get(null);
            final TypedArray ta = activity.obtainStyledAttributes(styleableRs);
            Field translucentField = styleableClass.getDeclaredField("Window_windowIsTranslucent");
            translucentField.setAccessible(true);
            Field swipeToDismissField = styleableClass.getDeclaredField("Window_windowSwipeToDismiss");
            swipeToDismissField.setAccessible(true);
            Field floatingField = styleableClass.getDeclaredField("Window_windowIsFloating");
            floatingField.setAccessible(true);
            int windowIsTranslucent = (int) translucentField.get(null);
            int windowSwipeToDismiss = (int) swipeToDismissField.get(null);
            int windowIsFloating = (int) floatingField.get(null);
            boolean isTranslucent = ta.getBoolean(windowIsTranslucent, false);
            boolean isFloating = ta.getBoolean(windowIsFloating, false);
            // Swipe-to-dismiss counts only when the theme gives windowIsTranslucent no value at
            // all. A theme that explicitly sets translucent to false is therefore never treated as
            // dismissable.
            boolean isDismissable = !ta.hasValue(windowIsTranslucent)
                    && ta.getBoolean(windowSwipeToDismiss, false);
            isTranslucentOrFloating = (isTranslucent || isFloating || isDismissable);
        } catch (Exception e) {
            if (debug) {
                Log.e("Utils", "isTranslucentOrFloating reflect fail", e);
            }
        }
        return isTranslucentOrFloating;
    }

    /**
     * Set the orientation of activity if its current orientation is unspecified
     */
    public static void fixOrientation(Activity activity, int setOrientation) {
        if (debug) {
            Log.d("ScreenOrientationCompat", "fixedOrientation() called with: activity = [" + activity + "], orientation = [" + setOrientation + "]");
        }
        // -1 is what releaseFixedOrientation returns when it did nothing, so a paired call becomes
        // a no-op. -1 is also SCREEN_ORIENTATION_UNSPECIFIED, so "restoring" an unspecified
        // orientation changes nothing either.
        if (setOrientation == -1) {
            return;
        }

        // Acts only on API 26 exactly, when the host targets above 26 and the activity is
        // translucent or floating. In every other case the method returns without any change.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O
                && VeloceRuntime.getHostContext().getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.O
                && isTranslucentOrFloating(activity)) {
            try {
                Field mActivityInfoField = Activity.class.getDeclaredField("mActivityInfo");
                mActivityInfoField.setAccessible(true);
                Object mActivityInfo = mActivityInfoField.get(activity);

                Field screenOrientationField = ActivityInfo.class.getDeclaredField("screenOrientation");
                screenOrientationField.setAccessible(true);
                int originOrientation = screenOrientationField.getInt(mActivityInfo);

                // Writes only when ActivityInfo reports no fixed orientation and the stored value
                // is unspecified, so an orientation declared by the activity is never overwritten.
                // Example: stored -1 and setOrientation 1 (portrait) give a field value of 1.
                if (!isFixedOrientation(activity)) {
                    if (originOrientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                        screenOrientationField.setInt(mActivityInfo, setOrientation);
                        if (debug) {
                            Log.d("ScreenOrientationCompat", "set " + activity.getComponentName() + " screenOrientation to " + setOrientation);
                        }
                    }
                }
            } catch (NoSuchFieldException | IllegalAccessException e) {
                if (debug) {
                    Log.e("Utils", "isTranslucentOrFloating reflect fail", e);
                }
            }
        }
    }

    /**
     * Creates Resources backed by a new AssetManager that loads the given asset path.
     */
    public static Resources createResourcesForPath(Context context, String path) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        // Uses AssetManager's public no-argument constructor and its hidden addAssetPath. Every
        // reflective exception goes to the caller instead of being caught.
        Class<?> assetManagerCls = Class.forName("android.content.res.AssetManager");
        Constructor<?> assetManagerCon = assetManagerCls.getConstructor();
        Object assetManager = assetManagerCon.newInstance();
        Method addAssetPath = assetManagerCls.getDeclaredMethod("addAssetPath", String.class);
        addAssetPath.invoke(assetManager, path);

        // The new Resources copies display metrics and configuration from the context's resources,
        // so densities and qualifiers match the caller and only the assets differ. The constructor
        // is found using the runtime classes of those objects.
        Resources superRes = context.getResources();
        Class<Resources> resourcesCls = Resources.class;
        Constructor<?> constructor = resourcesCls.getConstructor(assetManager.getClass(),
                superRes.getDisplayMetrics().getClass(), superRes.getConfiguration().getClass());
        return (Resources) constructor.newInstance(assetManager, superRes.getDisplayMetrics(), superRes.getConfiguration());
    }

    public static void startServiceSafely(final Context context, final Intent intent) {
        // The call returns at once. startService then runs on a background thread, so failures are
        // only logged and never reach the caller. A null context makes the task a no-op.
        TaskExecutor.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (context != null) {
                    try {
                        context.startService(intent);
                    } catch (Exception e) {
                        VeloceLog.logException(e);
                    }
                }
            }
        });
    }

    /**
     * Remove the orientation setting of activity
     */
    public static int releaseFixedOrientation(Activity activity) {
        if (debug) {
            Log.d("ScreenOrientationCompat", "releaseFixedOrientation() called with: activity = [" + activity + "]");
        }
        // Stays -1 (equal to SCREEN_ORIENTATION_UNSPECIFIED) when the gate below fails or the
        // reflection fails before the field is read.
        int originOrientation = -1;

        // Same gate as fixOrientation, plus the activity must already have a fixed orientation, so
        // only such activities are cleared.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O
                && VeloceRuntime.getHostContext().getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.O
                && isTranslucentOrFloating(activity)
                && isFixedOrientation(activity)) {
            try {
                Field mActivityInfoField = Activity.class.getDeclaredField("mActivityInfo");
                mActivityInfoField.setAccessible(true);
                Object mActivityInfo = mActivityInfoField.get(activity);

                Field screenOrientationField = ActivityInfo.class.getDeclaredField("screenOrientation");
                screenOrientationField.setAccessible(true);
                originOrientation = screenOrientationField.getInt(mActivityInfo);

                // Example: stored 0 (landscape) is replaced by -1, and the method returns 0, which
                // a later fixOrientation call can restore.
                if (originOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                    screenOrientationField.setInt(mActivityInfo, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

                    if (debug) {
                        Log.d("ScreenOrientationCompat", "set " + activity.getComponentName() + " screenOrientation to UNSPECIFIED");
                    }
                }
            } catch (NoSuchFieldException | IllegalAccessException e) {
                if (debug) {
                    Log.e("Utils", "releaseFixedOrientation reflect fail", e);
                }
            }
        }
        return originOrientation;
    }

    public static void showToastRes(final @StringRes int resId, final int duration) {
        // Posted to the UI thread, so this can be called from any thread. The resource id must
        // resolve in the host context's resources.
        TaskExecutor.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(VeloceRuntime.getHostContext(), resId, duration).show();
            }
        });
    }

    public static void showToast(final String message, final int duration) {
        // Same as showToastRes, but takes a ready string instead of a resource id.
        TaskExecutor.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(VeloceRuntime.getHostContext(), message, duration).show();
            }
        });
    }
}
