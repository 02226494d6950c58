/*
 * Wraps the platform Instrumentation so that each application and activity created in the process
 * gets extra setup around the wrapped delegate's own lifecycle calls. On creation, activities get
 * proxy hooks, an orientation and window size taken from ActivityInfo carried in intent extras, a
 * wrapped Window.Callback, and a configuration listener that is kept in a weak map until destroy.
 * Contexts whose package differs from the host's have their op and ContentResolver package names
 * rewritten by reflection. New applications get their Resources replaced before registered
 * initializers run. The enabled flag gates most of the fix-ups on each call, while the lifecycle
 * monitor and menu manager are notified either way.
 */
package com.baidu.veloce.hook.handler;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentCallbacks;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Window;

import androidx.annotation.NonNull;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import com.baidu.searchbox.veloce.common.util.ProcessUtils;
import com.baidu.searchbox.veloce.common.util.log.VeloceLog;
import com.baidu.veloce.client.WindowCallbackWrapper;
import com.baidu.veloce.client.lifecycle.AppLifecycleMonitor;
import com.baidu.veloce.core.PluginContextFactory;
import com.baidu.veloce.core.VeloceResources;
import com.baidu.veloce.core.init.InitRegistry;
import com.baidu.veloce.hook.proxy.ProxyHookInstaller;
import com.baidu.veloce.ipc.IpcClient;
import com.baidu.veloce.pm.AppManagerClient;
import com.baidu.veloce.util.CompatUtils;
import com.baidu.veloce.util.reflect.ReflectUtils;
import com.baidu.veloce.veloceapp.menu.ActivityMenuManager;

import reflect.system.android.app.ActivityThread;
import reflect.system.android.webkit.IWebViewUpdateService;
import reflect.system.android.webkit.WebViewFactory;

public class VeloceAppInstrumentation
        extends Instrumentation {

    /**
     * Read on every lifecycle call, so toggling it only affects later calls. When false, proxy
     * install, package fixes, intent-info handling, destroy sync and receiver registration are
     * skipped, but the window callback wrap, the configuration listener and the monitor and menu
     * dispatch still run.
     */
    public boolean enabled = true;
    /**
     * Host context: its package name is what the package fixes write into foreign contexts, and
     * its PackageManager supplies task labels and icons.
     */
    public final Context baseContext;
    /**
     * Wrapped Instrumentation. Create, destroy, new-intent and application-create calls go to it
     * when it is non-null and fall back to the base class otherwise; newActivity and
     * newApplication call it directly.
     */
    public Instrumentation delegate;

    /**
     * Weak keys let an activity be collected even if its entry is never removed. The listener
     * stored here is the exact instance that callActivityOnDestroy unregisters.
     */
    private final Map<Activity, ComponentCallbacks> mConfigCallbacks =
            new WeakHashMap<Activity, ComponentCallbacks>();

    public VeloceAppInstrumentation(Context context,
                                    Instrumentation instrumentation) {
        this.delegate = instrumentation;
        this.baseContext = context;
    }

    @Override
    public Activity newActivity(ClassLoader cl,
                                String className,
                                Intent intent)
            throws ClassNotFoundException,
            IllegalAccessException,
            InstantiationException {
        VeloceLog.debug("VeloceAppInstrumentation",
                "newActivity():intent=" + intent.toString());
        // Only logs; instantiation is entirely the delegate's.
        return delegate.newActivity(cl, className, intent);
    }

    @Override
    public void callActivityOnCreate(final Activity activity,
                                     Bundle icicle) {
        VeloceLog.debug("VeloceAppInstrumentation",
                "callActivityOnCreate():activity=" + activity.getClass().getSimpleName());
        if (enabled) {
            // Hooks go in before the activity's own onCreate runs, so code in onCreate already
            // sees them.
            ProxyHookInstaller.install(activity);

            // For AppCompat subclasses, orientation and window size are first taken from the
            // ActivityInfo the manager client reports for this component. The intent-carried info
            // below may then apply a second ActivityInfo over it.
            if (isAppCompatActivity(activity)) {
                applyActivityInfo(activity,
                        AppManagerClient.getInstance().getActivityInfo(activity.getComponentName(), 0));
            }

            // Set before the delegate's onCreate so later reads of the bundle use the activity's
            // loader.
            if (icicle != null) {
                // Let the saved state unparcel the activity's own classes.
                icicle.setClassLoader(activity.getClassLoader());
            }
            // Each fix-up has its own try, so a failure in one still lets the others and the real
            // onCreate run.
            try {
                applyIntentActivityInfo(activity);
            } catch (RemoteException e) {
                VeloceLog.error("VeloceAppInstrumentation",
                        "callActivityOnCreate:onActivityCreated",
                        e);
            }
            try {
                fixOpsPackage(activity.getBaseContext());
            } catch (Exception e) {
                VeloceLog.error("VeloceAppInstrumentation",
                        "callActivityOnCreate:fixBaseContextImplOpsPackage",
                        e);
            }
            try {
                fixContentResolverPackage(activity.getBaseContext());
            } catch (Exception e) {
                VeloceLog.error("VeloceAppInstrumentation",
                        "callActivityOnCreate:fixBaseContextImplContentResolverOpsPackage",
                        e);
            }
        }

        // Wraps whatever callback the window holds at this moment; a later setCallback on the
        // window would replace the wrapper.
        wrapWindowCallback(activity);

        // Re-sizes the window on each configuration change, using the orientation carried in the
        // new configuration; low-memory events are ignored.
        ComponentCallbacks configCallbacks = new ComponentCallbacks() {
            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                dispatchOrientation(VeloceAppInstrumentation.this,
                        activity, newConfig.orientation);
            }

            @Override
            public void onLowMemory() {
            }
        };
        activity.registerComponentCallbacks(configCallbacks);
        mConfigCallbacks.put(activity, configCallbacks);

        if (delegate != null) {
            // The value returned here is handed back to fixOrientation once the delegate's
            // onCreate has returned, so the two calls bracket the real creation.
            int disableCallback =
                    CompatUtils.releaseFixedOrientation(activity);
            delegate.callActivityOnCreate(activity, icicle);
            CompatUtils.fixOrientation(activity, disableCallback);
        } else {
            super.callActivityOnCreate(activity, icicle);
        }
        try {
            // Menu manager and lifecycle monitor are told only after the activity's own onCreate
            // has finished; a menu failure is logged and does not stop the monitor dispatch.
            ActivityMenuManager.getInstance().onActivityCreated(activity, icicle);
        } catch (Exception e) {
            VeloceLog.error("VeloceAppInstrumentation",
                    "callActivityOnCreate:onActivityCreated",
                    e);
        }
        AppLifecycleMonitor.dispatchActivityCreated2(activity, icicle);
    }

    /**
     * Static entry used by the anonymous configuration listener; it only forwards to
     * setWindowSize.
     */
    public static void dispatchOrientation(
            VeloceAppInstrumentation veloceAppInstrumentation,
            Activity activity,
            int orientation) {
        veloceAppInstrumentation.setWindowSize(activity, orientation);
    }

    @Override
    public void callActivityOnRestoreInstanceState(@NonNull Activity activity,
                                                   @NonNull Bundle savedInstanceState) {
        try {
            // A failure while restoring state is logged and swallowed, so the activity keeps
            // running with whatever was restored before the throw. This overload calls the base
            // class, not the delegate.
            super.callActivityOnRestoreInstanceState(activity, savedInstanceState);
        } catch (Exception e) {
            VeloceLog.error("VeloceAppInstrumentation",
                    "callActivityOnRestoreInstanceState 2args",
                    e);
            e.printStackTrace();
        }
    }

    @Override
    public void callActivityOnRestoreInstanceState(@NonNull Activity activity,
                                                   Bundle savedInstanceState,
                                                   PersistableBundle persistentState) {
        try {
            // Same swallow-and-log rule as the two-argument overload, for the persistable variant.
            super.callActivityOnRestoreInstanceState(activity, savedInstanceState, persistentState);
        } catch (Exception e) {
            VeloceLog.error("VeloceAppInstrumentation",
                    "callActivityOnRestoreInstanceState 3args",
                    e);
            e.printStackTrace();
        }
    }

    @Override
    public void callActivityOnDestroy(Activity activity) {
        VeloceLog.debug("VeloceAppInstrumentation",
                "callActivityOnDestroy():activity=" + activity.getClass().getSimpleName());
        // Removing the listener first means no configuration callback reaches an activity that is
        // being torn down.
        ComponentCallbacks configCallbacks = mConfigCallbacks.remove(activity);
        if (configCallbacks != null) {
            activity.unregisterComponentCallbacks(configCallbacks);
        }
        ActivityMenuManager.getInstance().onActivityDestroyed(activity);
        AppLifecycleMonitor.dispatchActivityDestroyed2(activity);
        if (delegate != null) {
            delegate.callActivityOnDestroy(activity);
        } else {
            super.callActivityOnDestroy(activity);
        }
        // Runs after the activity's own onDestroy, so the manager client is told about the
        // ActivityInfo pair only once teardown has finished.
        if (enabled) {
            try {
                syncActivityInfo(activity);
            } catch (RemoteException e) {
                VeloceLog.error("VeloceAppInstrumentation",
                        "callActivityOnDestroy:onActivityDestory", e);
            }
        }
    }

    @Override
    public void callActivityOnNewIntent(Activity activity, Intent intent) {
        VeloceLog.debug("VeloceAppInstrumentation",
                "callActivityOnNewIntent():activity=" + activity.getClass().getSimpleName());
        try {
            // If the delivered intent nests another intent under this extra, the nested one
            // replaces it for the rest of this call, including what the activity receives. Its
            // extras are then read with the initial application's class loader. Any failure here
            // is logged and the original intent is kept.
            Intent olsInent = intent.getParcelableExtra("com.baidu.browser.veloce.OldIntent");
            if (olsInent != null) {
                intent = olsInent;
                if (activity != null) {
                    intent.setExtrasClassLoader(
                            ActivityThread.getInitialApplication().getClassLoader());
                }
            }
        } catch (Throwable e) {
            VeloceLog.error("VeloceAppInstrumentation",
                    "callActivityOnNewIntent:read EXTRA_TARGET_INTENT", e);
        }

        if (enabled) {
            try {
                // Reports using the ActivityInfo pair from the activity's current intent, together
                // with the new intent.
                handleNewIntent(activity, intent);
            } catch (RemoteException e) {
                VeloceLog.error("VeloceAppInstrumentation",
                        "callActivityOnNewIntent:onActivityOnNewIntent",
                        e);
            }
        }
        if (delegate != null) {
            delegate.callActivityOnNewIntent(activity, intent);
        } else {
            super.callActivityOnNewIntent(activity, intent);
        }
    }

    @Override
    public void callActivityOnPause(@NonNull Activity activity) {
        VeloceLog.debug("VeloceAppInstrumentation",
                "callActivityOnPause():activity=" + activity.getClass().getSimpleName());
        // Listeners hear of the pause before the activity's own onPause runs; this call goes to
        // the base class, not the delegate.
        ActivityMenuManager.getInstance().onActivityPaused(activity);
        AppLifecycleMonitor.dispatchActivityPaused2(activity);
        super.callActivityOnPause(activity);
    }

    @Override
    public void callActivityOnResume(@NonNull Activity activity) {
        VeloceLog.debug("VeloceAppInstrumentation",
                "callActivityOnResume():activity=" + activity.getClass().getSimpleName());
        // Resume, save-state and start notify listeners after the activity's own callback; stop
        // and pause notify before it.
        super.callActivityOnResume(activity);
        ActivityMenuManager.getInstance().onActivityResumed(activity);
        AppLifecycleMonitor.dispatchActivityResumed2(activity);
    }

    @Override
    public void callActivityOnSaveInstanceState(@NonNull Activity activity,
                                                @NonNull Bundle outState) {
        super.callActivityOnSaveInstanceState(activity, outState);
        AppLifecycleMonitor.dispatchActivitySaveInstanceState2(activity, outState);
        ActivityMenuManager.getInstance().onActivitySaveInstanceState(activity, outState);
    }

    @Override
    public void callActivityOnStart(@NonNull final Activity activity) {
        VeloceLog.debug("VeloceAppInstrumentation",
                "callActivityOnStart():activity=" + activity.getClass().getSimpleName());
        super.callActivityOnStart(activity);
        AppLifecycleMonitor.dispatchActivityStarted2(activity);
        ActivityMenuManager.getInstance().onActivityStarted(activity);
    }

    @Override
    public void callActivityOnStop(@NonNull final Activity activity) {
        VeloceLog.debug("VeloceAppInstrumentation",
                "callActivityOnStop():activity=" + activity.getClass().getSimpleName());
        AppLifecycleMonitor.dispatchActivityStopped2(activity);
        ActivityMenuManager.getInstance().onActivityStopped(activity);
        super.callActivityOnStop(activity);
    }

    @Override
    public Application newApplication(ClassLoader cl,
                                      String className,
                                      Context context)
            throws ClassNotFoundException,
            IllegalAccessException,
            InstantiationException {
        VeloceLog.debug("VeloceAppInstrumentation",
                "newApplication():className=" + className);
        // Resources are replaced before the initializers run, so they see the replaced object.
        // Passing null asset paths means that, below Android N, createResources hands back the
        // current Resources unchanged.
        Application application =
                delegate.newApplication(cl, className, context);
        fixResources(application, null);
        InitRegistry.getInstance().initAll(application);
        return application;
    }

    @Override
    public void callApplicationOnCreate(Application app) {
        VeloceLog.debug("VeloceAppInstrumentation",
                "callApplicationOnCreate():application=" + app.getClass().getSimpleName());
        if (enabled) {
            // Same hook install and package fixes as for activities, applied to the application's
            // base context before its onCreate.
            ProxyHookInstaller.install(app);

            try {
                fixOpsPackage(app.getBaseContext());
            } catch (Exception e) {
                VeloceLog.error("VeloceAppInstrumentation",
                        "callApplicationOnCreate:fixBaseContextImplOpsPackage",
                        e);
            }
            try {
                fixContentResolverPackage(app.getBaseContext());
            } catch (Exception e) {
                VeloceLog.error("VeloceAppInstrumentation",
                        "callActivityOnCreate:fixBaseContextImplContentResolverOpsPackage",
                        e);
            }
        }
        if (delegate != null) {
            delegate.callApplicationOnCreate(app);
        } else {
            super.callApplicationOnCreate(app);
        }
        if (enabled) {
            try {
                // Static receivers from the application's manifest info are registered only after
                // the application's own onCreate has returned; a failure is logged.
                PluginContextFactory.registerStaticReceivers(app, app.getApplicationInfo(), app.getClassLoader());
            } catch (Exception e) {
                VeloceLog.error("VeloceAppInstrumentation",
                        "registerStaticReceiver", e);
            }
        }

        // This message is sent only for the named package and only from its main process, as the
        // last step of application startup.
        if (TextUtils.equals("com.baidu.swan", app.getPackageName())
                && ProcessUtils.isMainProcess(app)) {
            IpcClient.send("inner_swan_init_finish", null);
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Installs a WindowCallbackWrapper around the window's current callback.
     */
    private void wrapWindowCallback(Activity activity) {
        Window.Callback callback = activity.getWindow().getCallback();
        WindowCallbackWrapper wrapCallback = new WindowCallbackWrapper(activity, callback);
        activity.getWindow().setCallback(wrapCallback);
    }

    /**
     * Acts only on a context whose package differs from the host's. It finds the field by name on
     * the runtime class and writes the host package only when the field holds a different String.
     * Example: with host "h" and context package "p", a value of "p" becomes "h"; a value already
     * equal to "h" is left alone and nothing is logged.
     */
    private void fixOpsPackage(Context base)
            throws IllegalAccessException {
        if (Build.VERSION.SDK_INT >= 15 && base != null) {
            if (!TextUtils.equals(base.getPackageName(), baseContext.getPackageName())) {
                Field mOpPackageNameField = ReflectUtils.getField(base.getClass(), "mOpPackageName");
                if (mOpPackageNameField != null) {
                    Object mOpPackageName = mOpPackageNameField.get(base);
                    if (mOpPackageName instanceof String &&
                            !TextUtils.equals((String) mOpPackageName, baseContext.getPackageName())) {
                        mOpPackageNameField.set(base, baseContext.getPackageName());
                        VeloceLog.info("VeloceAppInstrumentation",
                                String.format(
                                        "fixBaseContextImplOpsPackage OK!Context=%s,",
                                        base));
                    }
                }
            }
        }
    }

    /**
     * Same rule as fixOpsPackage, applied to the package name held by the context's
     * ContentResolver: it is rewritten to the host package only when it is a String that differs
     * from it.
     */
    private void fixContentResolverPackage(Context base)
            throws IllegalAccessException {
        if (Build.VERSION.SDK_INT >= 15 && base != null) {
            if (!TextUtils.equals(base.getPackageName(), baseContext.getPackageName())) {
                Field mContentResolverField = ReflectUtils.getField(base.getClass(), "mContentResolver");
                if (mContentResolverField != null) {
                    Object mContentResolver = mContentResolverField.get(base);

                    if (mContentResolver instanceof ContentResolver) {
                        ContentResolver contentResolver = (ContentResolver) mContentResolver;
                        Field mPackageNameField = ReflectUtils.getField(ContentResolver.class, "mPackageName");
                        Object mPackageName = mPackageNameField.get(contentResolver);
                        if (mPackageName instanceof String
                                && !TextUtils.equals((String) mPackageName, baseContext.getPackageName())) {
                            mPackageNameField.set(contentResolver, baseContext.getPackageName());
                            VeloceLog.info("VeloceAppInstrumentation",
                                    String.format(
                                            "fixBaseContextImplContentResolverOpsPackage OK! Context=%s,contentResolver=%s",
                                            base, contentResolver));
                        }
                    }
                }
            }
        }
    }

    /**
     * Works on the wrapper's inner context (its mBase) and swaps that context's mResources. A
     * wrapper with a null mBase is left unchanged. A missing field or denied access is logged, and
     * the original Resources stay in place.
     */
    private void fixResources(@NonNull Context base, List<String> assetPaths) {
        try {
            Context mBase = (Context) ReflectUtils.getFieldValue(base, "mBase");
            if (mBase != null) {
                Resources resources = mBase.getResources();
                ReflectUtils.setFieldValue(mBase,
                        "mResources",
                        createResources(base, resources, assetPaths));
            }
        } catch (NoSuchFieldException e) {
            VeloceLog.error("VeloceAppInstrumentation",
                    e.getMessage(),
                    e);
        } catch (IllegalAccessException e) {
            VeloceLog.error("VeloceAppInstrumentation",
                    e.getMessage(),
                    e);
        }
    }

    /**
     * A null current Resources yields null, which fixResources then stores as is.
     */
    private Resources createResources(Context base, Resources current, List<String> assetPaths) {
        if (current == null) {
            return null;
        }
        AssetManager assets = current.getAssets();
        // From N onward, non-AppCompat contexts always take this branch and ignore assetPaths. On
        // exactly N and N_MR1 the WebView directory is also appended to sharedLibraryFiles.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !isAppCompatActivity(base)) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N
                    || Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                appendWebViewLibrary(base);
            }
            addSharedLibraryPath(base, assets);
            // Only an exact Resources instance is wrapped; any subclass is returned untouched.
            if (current.getClass() == Resources.class) {
                return new VeloceResources(assets, current.getDisplayMetrics(), current.getConfiguration(), current);
            }
            return current;
        }
        // Reached below N or for AppCompat contexts. With no asset paths there is nothing to add,
        // so the current object is kept.
        if (assetPaths == null || assetPaths.size() == 0) {
            return current;
        }
        // Each path is added to the existing AssetManager in order; the first failure stops the
        // loop and is logged.
        if (assets != null) {
            try {
                for (String path : assetPaths) {
                    ReflectUtils.invokeMethod(assets, "addAssetPath", new Object[]{path});
                }
            } catch (Exception e) {
                VeloceLog.error("VeloceAppInstrumentation",
                        e.getMessage(), e);
            }
        }
        // When the AppCompat tint class is on the classpath, the VeloceResources is wrapped in it.
        // If the class or constructor is missing, the exception is printed and a plain
        // VeloceResources is returned below.
        try {
            // support app compat
            Class tintClz =
                    Class.forName("androidx.appcompat.widget.VectorEnabledTintResources");
            if (tintClz != null) {
                Constructor constructor = tintClz.getConstructor(Context.class, Resources.class);
                if (constructor != null) {
                    return (Resources) constructor.newInstance(
                            base,
                            new VeloceResources(
                                    assets,
                                    current.getDisplayMetrics(),
                                    current.getConfiguration(),
                                    current));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new VeloceResources(
                assets,
                current.getDisplayMetrics(),
                current.getConfiguration(),
                current);
    }

    /**
     * Walks the supertypes by name, starting from the superclass, so only strict subclasses match.
     * Comparing names rather than Class objects works regardless of which loader defined them. A
     * null context gives false.
     */
    private boolean isAppCompatActivity(Context base) {
        if (base == null) {
            return false;
        }
        Class appCompat = base.getClass();
        Class superClass = appCompat.getSuperclass();
        while (superClass != null) {
            if ("androidx.appcompat.app.AppCompatActivity".equals(superClass.getName())) {
                return true;
            }
            superClass = superClass.getSuperclass();
        }
        return false;
    }

    /**
     * The method is looked up by reflection. If it is absent, or no WebView directory is found,
     * the AssetManager is left as it is; invocation errors are logged.
     */
    private void addSharedLibraryPath(Context base, AssetManager assetManager) {
        String webViewSourceDir = getWebViewSourceDir(base);
        if (!TextUtils.isEmpty(webViewSourceDir)) {
            try {
                Method addAssetPathAsSharedLibrary =
                        ReflectUtils.getMethod(AssetManager.class,
                                "addAssetPathAsSharedLibrary",
                                new Class[]{String.class});
                if (addAssetPathAsSharedLibrary != null) {
                    addAssetPathAsSharedLibrary.invoke(assetManager, webViewSourceDir);
                }
            } catch (Exception e) {
                VeloceLog.error("VeloceAppInstrumentation",
                        e.getMessage(), e);
            }
        }
    }

    /**
     * This grows sharedLibraryFiles by one, with the WebView directory last. For example, 2
     * entries become 3, and a null array becomes 1 entry. It changes the ApplicationInfo in place,
     * and each call appends again without checking for an existing entry. Without a WebView
     * directory nothing changes.
     */
    private void appendWebViewLibrary(Context baseContext) {
        String webViewSourceDir = getWebViewSourceDir(baseContext);
        if (TextUtils.isEmpty(webViewSourceDir)) {
            return;
        }
        ApplicationInfo applicationInfo = baseContext.getApplicationInfo();
        String[] sharedLibraryFiles = applicationInfo.sharedLibraryFiles;
        int newLength = sharedLibraryFiles != null ? sharedLibraryFiles.length : 0;
        newLength++;
        String[] newSharedLibraryFiles = new String[newLength];
        if (sharedLibraryFiles != null) {
            System.arraycopy(sharedLibraryFiles, 0, newSharedLibraryFiles, 0, sharedLibraryFiles.length);
        }
        newSharedLibraryFiles[newLength - 1] = webViewSourceDir;
        applicationInfo.sharedLibraryFiles = newSharedLibraryFiles;
    }

    /**
     * Asks the WebView update service for the current provider package and falls back to a fixed
     * package name when it reports null. Any failure, such as a missing service or package, is
     * printed and null is returned, which callers treat as no WebView directory.
     */
    private String getWebViewSourceDir(Context context) {
        String sourceDir = null;
        try {
            if (WebViewFactory.getUpdateService.call() != null) {
                String webViewPkgName =
                        IWebViewUpdateService.getCurrentWebViewPackageName
                                .call(WebViewFactory.getUpdateService.call());
                if (webViewPkgName == null) {
                    webViewPkgName = "com.google.android.webview";
                }
                PackageInfo webViewPkgInfo =
                        context.getPackageManager().getPackageInfo(webViewPkgName,
                                PackageManager.GET_SHARED_LIBRARY_FILES);
                sourceDir = webViewPkgInfo.applicationInfo.sourceDir;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sourceDir;
    }

    /**
     * Extras are unparcelled with the initial application's class loader. Both infos are needed
     * for the manager callback, orientation and task description, but a non-zero theme in the old
     * info is applied even when the new one is missing. Every exception, including a
     * RemoteException from the client, is logged at debug level and swallowed here.
     */
    private void applyIntentActivityInfo(Activity activity)
            throws RemoteException {
        try {
            Intent intent = activity.getIntent();
            if (intent != null) {
                intent.setExtrasClassLoader(
                        ActivityThread.getInitialApplication().getClassLoader());
                ActivityInfo oldInfo = intent.getParcelableExtra("com.baidu.browser.veloce.OldInfo");
                ActivityInfo newInfo = intent.getParcelableExtra("com.baidu.browser.veloce.NewInfo");
                if (oldInfo != null && newInfo != null) {
                    AppManagerClient.getInstance().onActivityCreated(oldInfo, newInfo);
                    applyActivityInfo(activity, oldInfo);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        applyTaskDescription(activity, oldInfo);
                    }
                }
                if (oldInfo != null && oldInfo.theme != 0) {
                    activity.setTheme(oldInfo.theme);
                }
            }
        } catch (Exception e) {
            VeloceLog.debug("VeloceAppInstrumentation", "onActivityCreated fail", e);
        }
    }

    /**
     * Only the four portrait constants match. Unspecified, sensor, behind and other values give
     * false here and in isLandscapeOrientation, which leads to the undefined case in
     * setWindowSize.
     */
    public static boolean isPortraitOrientation(ActivityInfo activityInfo) {
        return activityInfo.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                || activityInfo.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                || activityInfo.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
                || activityInfo.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
    }

    public static boolean isLandscapeOrientation(ActivityInfo activityInfo) {
        return activityInfo.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || activityInfo.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                || activityInfo.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                || activityInfo.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
    }

    /**
     * The label and icon come from the host's PackageManager. A bitmap is attached only when the
     * icon is a BitmapDrawable; otherwise the description carries the label alone. Any Throwable
     * is logged at info level.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void applyTaskDescription(Activity activity, ActivityInfo activityInfo) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                PackageManager pm = baseContext.getPackageManager();
                String lable = String.valueOf(activityInfo.loadLabel(pm));
                Drawable icon = pm.getApplicationIcon(activityInfo.applicationInfo);
                Bitmap img = null;
                if (icon instanceof BitmapDrawable) {
                    BitmapDrawable bd = (BitmapDrawable) icon;
                    img = bd.getBitmap();
                }
                if (img != null) {
                    activity.setTaskDescription(new ActivityManager.TaskDescription(lable, img));
                } else {
                    activity.setTaskDescription(new ActivityManager.TaskDescription(lable));
                }
            }
        } catch (Throwable e) {
            VeloceLog.info("VeloceAppInstrumentation",
                    "fixTaskDescription fail",
                    e);
        }
    }

    /**
     * Skipped entirely for the named package. Width and height come from the larger and smaller
     * display sides, so the result does not depend on the current rotation. Example: a 1080x2340
     * display gives 2340x1080 for landscape and 1080x2340 for portrait; any other orientation gets
     * the metrics as reported.
     */
    private void setWindowSize(Activity activity, int orientation) {
        if (TextUtils.equals(activity.getPackageName(), "com.baidu.swan")) {
            return;
        }
        android.view.WindowManager.LayoutParams layoutParams = activity.getWindow()
                .getAttributes();
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        int maxWidth = Math.max(dm.widthPixels, dm.heightPixels);
        int minWidth = Math.min(dm.widthPixels, dm.heightPixels);
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutParams.width = maxWidth;
            layoutParams.height = minWidth;
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutParams.width = minWidth;
            layoutParams.height = maxWidth;
        } else {
            layoutParams.width = dm.widthPixels;
            layoutParams.height = dm.heightPixels;
        }
        activity.getWindow().setAttributes(layoutParams);
    }

    /**
     * Mutates the passed info in place. UNSPECIFIED becomes SENSOR_LANDSCAPE if the activity is
     * currently in landscape, and PORTRAIT otherwise. Example: an unspecified info in a portrait
     * configuration becomes PORTRAIT, maps to ORIENTATION_PORTRAIT below, and gets a window width
     * equal to the smaller display side.
     */
    private void applyActivityInfo(Activity activity, ActivityInfo info) {
        if (info == null) {
            return;
        }
        if (info.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            info.screenOrientation =
                    activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                            ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                            : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        DisplayInfoHook.setOrientation(info.screenOrientation);
        activity.setRequestedOrientation(info.screenOrientation);

        // Pushes the activity's display metrics into the application's Resources, keeping its
        // configuration unchanged.
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        Context context = activity.getApplicationContext();
        if (context != null) {
            Resources res = context.getResources();
            if (res != null) {
                Configuration config = res.getConfiguration();
                res.updateConfiguration(config, dm);
            }
        }

        int orientation = Configuration.ORIENTATION_UNDEFINED;
        if (isLandscapeOrientation(info)) {
            orientation = Configuration.ORIENTATION_LANDSCAPE;
        } else if (isPortraitOrientation(info)) {
            orientation = Configuration.ORIENTATION_PORTRAIT;
        }
        setWindowSize(activity, orientation);
    }

    /**
     * Unlike the create path, the activity intent's extras class loader is not set here before
     * reading. Failures, including a RemoteException from the client, are logged at debug level
     * and swallowed.
     */
    private void handleNewIntent(Activity activity, Intent intent)
            throws RemoteException {
        try {
            Intent activityIntent = activity.getIntent();
            if (activityIntent != null) {
                ActivityInfo oldInfo = activityIntent
                        .getParcelableExtra("com.baidu.browser.veloce.OldInfo");
                ActivityInfo newInfo = activityIntent
                        .getParcelableExtra("com.baidu.browser.veloce.NewInfo");
                if (oldInfo != null && newInfo != null) {
                    AppManagerClient.getInstance().onActivityNewIntent(oldInfo, newInfo, intent);
                }
            }
        } catch (Exception e) {
            VeloceLog.debug("VeloceAppInstrumentation", "onActivityCreated fail", e);
        }
    }

    /**
     * Reports the pair on destroy. A RemoteException propagates to callActivityOnDestroy, which
     * logs it; other exceptions are not caught here.
     */
    private void syncActivityInfo(Activity activity) throws RemoteException {
        Intent intent = activity.getIntent();
        if (intent != null) {
            intent.setExtrasClassLoader(ActivityThread.getInitialApplication().getClassLoader());
            ActivityInfo oldInfo =
                    intent.getParcelableExtra("com.baidu.browser.veloce.OldInfo");
            ActivityInfo newInfo =
                    intent.getParcelableExtra("com.baidu.browser.veloce.NewInfo");
            if (oldInfo != null && newInfo != null) {
                AppManagerClient.getInstance().onActivityDestroyed(oldInfo, newInfo);
            }
        }
    }
}
