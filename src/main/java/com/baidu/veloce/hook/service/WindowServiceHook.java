/*
 * Hooks the window manager service, registered as "window", in the same way as the other service
 * hooks, and then goes further. After the base install, it writes the interface object that
 * ServiceNames returns for "window" into the static window manager caches: WindowManagerGlobal's
 * on API 17 and later, Display's on older levels, and PhoneWindow's. Code reading those cached
 * fields then gets the same object. A failure writing the caches is logged and does not fail
 * install.
 */
package com.baidu.veloce.hook.service;

import android.content.Context;
import android.os.Build;
import android.os.IBinder;
import android.os.IInterface;

import com.baidu.searchbox.veloce.common.util.log.VeloceLog;
import com.baidu.veloce.hook.base.HookRegistry;
import com.baidu.veloce.hook.handler.WindowHandler;
import com.baidu.veloce.util.reflect.ReflectUtils;

import java.lang.reflect.InvocationTargetException;

import reflect.system.android.view.Display;
import reflect.system.android.view.WindowManagerGlobal;
import reflect.system.com.android.internal.policy.PhoneWindow;

public class WindowServiceHook extends BaseServiceHook {

    public static final String TAG = WindowServiceHook.class.getSimpleName();

    public WindowServiceHook(Context context) {
        super(context);
    }

    /**
     * Looks the object up through ServiceNames on every call, by the name getServiceName returns.
     */
    private IInterface getWindowManager() {
        return (IInterface) ServiceNames.getInterface(getServiceName());
    }

    @Override
    public HookRegistry createHookHelper() {
        return new WindowHandler(context);
    }

    @Override
    public void install() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {

        // The base install runs first; if it throws, the cache writes below are skipped and the
        // exception reaches HookManager.
        super.install();

        try {
            // Point the cached sWindowManager fields at the hooked service
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Each cached field is written only when its reflection wrapper is non-null.
                if (WindowManagerGlobal.sWindowManagerService != null) {
                    WindowManagerGlobal.sWindowManagerService.set(getWindowManager());
                }
            } else {
                if (Display.sWindowManager != null) {
                    Display.sWindowManager.set(getWindowManager());
                }
            }
            // The PhoneWindow cache is written only when the PhoneWindow mirror's TYPE is
            // non-null.
            if (PhoneWindow.TYPE != null) {
                PhoneWindow.sWindowManager.set(getWindowManager());
            }
        } catch (Exception e) {
            // Any Exception from the cache writes is logged at info level and swallowed, so
            // install still returns normally.
            VeloceLog.i(TAG, "onInstall writeStaticField to sWindowManager fail", e);
        }
    }

    @Override
    public Object getService() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        IBinder iBinder = ServiceNames.getBinder("window");
        return toInterface(iBinder);
    }

    /**
     * Static, so callers can convert a window binder without having a hook instance; the Stub
     * class is resolved by name through ReflectUtils.
     */
    public static Object toInterface(IBinder iBinder)
            throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException,
            InvocationTargetException {
        Class<?> classz = ReflectUtils.classForName("android.view.IWindowManager$Stub");
        return ReflectUtils.invokeStatic(classz, "asInterface",
                new Object[]{iBinder});
    }

    @Override
    public String getServiceName() {
        return "window";
    }
}
