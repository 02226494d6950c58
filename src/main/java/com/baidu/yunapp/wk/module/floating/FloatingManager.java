/*
 * Decides whether the app may show floating overlay windows, and adds, updates and removes them
 * through one application-level WindowManager. A ROM-specific permission helper is picked once and
 * cached, and the window type comes from the SDK level and the ROM. A permission request opens the
 * helper's settings page and parks the caller's callback in a weak map keyed by activity. When
 * that activity resumes, onActivityResumed takes the callback out and reports the re-checked
 * permission, so the host activity must forward its onResume here.
 */
package com.baidu.yunapp.wk.module.floating;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import core.common.utils.app.AppContextProvider;

import com.baidu.gamebox.common.utils.LogHelper;
import com.baidu.gamebox.common.utils.ToastUtils;
import com.baidu.yunapp.wk.R;
import com.baidu.yunapp.wk.module.floating.perm.CommonPerm;
import com.baidu.yunapp.wk.module.floating.perm.HuaweiPerm;
import com.baidu.yunapp.wk.module.floating.perm.IFloatingPerm;
import com.baidu.yunapp.wk.module.floating.perm.MeizuPerm;
import com.baidu.yunapp.wk.module.floating.perm.MiuiPerm;
import com.baidu.yunapp.wk.module.floating.perm.OppoPerm;
import com.baidu.yunapp.wk.module.floating.perm.QikuPerm;
import com.baidu.yunapp.wk.module.floating.perm.RomUtils;
import com.baidu.yunapp.wk.module.floating.perm.VivoPerm;

import java.util.WeakHashMap;

/**
 *
 *<p>
 * 悬浮窗管理类
 *</p>
 */
public class FloatingManager {
    public static final String TAG = "FloatingManager";
    public static final boolean DEBUG = false;

    /**
     * 当前手机ROM对应的悬浮窗权限检查类
     */
    public static IFloatingPerm sFloatingPerm;

    /**
     * 等待权限操作的Activity对应的权限回调类
     */
    public static WeakHashMap<Activity, PermCallback> sPermCallbacks
            = new WeakHashMap<>();

    /**
     * Cached by getWm from the application context rather than an activity. It stays null if the
     * lookup failed and is retried on the next call.
     */
    public static WindowManager sWindowManager = null;

    /**
     * 检测当前APP是否有悬浮窗权限
     *
     * @param context context
     * @return true表示有权限
     */
    public static boolean checkPermission(Context context) {
        boolean checkPerm = false;
        int windowType = getFloatWindowType();
        IFloatingPerm floatingPerm = getFloatingPerm();
        // When the SDK level and ROM allow TYPE_TOAST windows, the ROM check is skipped and
        // permission counts as granted; otherwise the ROM helper decides.
        if (windowType == WindowManager.LayoutParams.TYPE_TOAST) {
            // 技术上获得了TYPE_TOAST权限
            checkPerm = true;
        } else {
            checkPerm = floatingPerm.checkPermission(context);
        }
        LogHelper.d(TAG, "checkPermission() sdk = %d, windowType = %d, isGranted? %b",
                android.os.Build.VERSION.SDK_INT, windowType, checkPerm);
        return checkPerm;
    }

    /**
     * 打开目标ROM对应的权限申请页面（需要跳转）
     * 注意：这里的Context不会对Activity对象产生`长时间`引用
     *
     * @param activity activity
     * @param callback callback
     * @return true 表示正常，否则出错
     */
    public static boolean requestPermission(Activity activity,
            final PermCallback callback) {
        // On failure the toast is shown, and the callback fires at once with false and is not
        // stored. On success the callback waits in the weak map until the activity resumes. A
        // second request for the same activity replaces the earlier callback.
        boolean result = getFloatingPerm().requestPermission(activity);
        if (!result) {
            ToastUtils.toast(activity, R.string.floating_perm_apply_error_toast, Toast.LENGTH_LONG);
            if (callback != null) {
                callback.onPermFinished(false);
            }
        } else {
            sPermCallbacks.put(activity, callback);
        }
        return result;
    }

    /**
     * 添加悬浮窗
     *
     * @param view view
     * @param params params
     * @return true 表示正常，否则出错
     */
    public static boolean addView(View view, WindowManager.LayoutParams params) {
        // Any exception from the WindowManager is logged and turned into false, such as a denied
        // overlay window or a view already added, so callers only see a boolean.
        try {
            WindowManager wm = getWm();
            if (wm != null) {
                wm.addView(view, params);
                return true;
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "addView() error", e);
        }
        return false;
    }

    /**
     * 移除悬浮窗
     *
     * @param view view
     * @return true 表示正常，否则出错
     */
    public static boolean removeView(View view) {
        // Same contract as addView: returns false if the WindowManager is unavailable or the
        // removal throws, for example for a view that is not attached.
        try {
            WindowManager wm = getWm();
            if (wm != null) {
                wm.removeView(view);
                return true;
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "removeView() error", e);
        }
        return false;
    }

    /**
     * 更新悬浮窗
     *
     * @param view view
     * @param params params
     * @return true 表示正常，否则出错
     */
    public static boolean updateView(View view, WindowManager.LayoutParams params) {
        try {
            WindowManager wm = getWm();
            if (wm != null) {
                wm.updateViewLayout(view, params);
                return true;
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "updateView() error", e);
        }
        return false;
    }

    /**
     * 获取WindowManager
     *
     * @return instance
     */
    public static WindowManager getWm() {
        // Lazily created and not synchronized. A failed lookup is logged and null is returned,
        // which addView, removeView and updateView treat as failure.
        if (sWindowManager == null) {
            try {
                sWindowManager = (WindowManager)
                        AppContextProvider.getAppContext().getSystemService(Context.WINDOW_SERVICE);
            } catch (Exception e) {
                LogHelper.e(TAG, "getWm() error", e);
            }
        }
        return sWindowManager;
    }

    /**
     * 响应onResume回调
     *
     * @param activity activity
     */
    public static void onActivityResumed(Activity activity) {
        // The callback is removed before it runs, so each request is answered at most once. A
        // resumed activity with no pending request does nothing.
        PermCallback callback = sPermCallbacks.get(activity);
        sPermCallbacks.remove(activity);
        if (callback != null) {
            callback.onPermFinished(checkPermission(activity));
        }
    }

    /**
     * 当前悬浮窗权限的检测回调类
     */
    public interface PermCallback {
        /**
         * onPermFinished
         *
         * @param granted 是否已获得权限
         */
        void onPermFinished(boolean granted);
    }

    /**
     * 根据ROM型号，返回对应的悬浮窗通知管理器
     *
     * @return 对应的悬浮窗请求处理管理器
     */
    public static IFloatingPerm getFloatingPerm() {
        // The first matching ROM check wins, in this fixed order, and the choice is cached for the
        // process. Unmatched ROMs get CommonPerm.
        if (sFloatingPerm == null) {
            if (RomUtils.checkIsMiuiRom()) {
                sFloatingPerm = new MiuiPerm();
            } else if (RomUtils.checkIsMeizuRom()) {
                sFloatingPerm = new MeizuPerm();
            } else if (RomUtils.checkIsHuaweiRom()) {
                sFloatingPerm = new HuaweiPerm();
            } else if (RomUtils.checkIs360Rom()) {
                sFloatingPerm = new QikuPerm();
            } else if (RomUtils.checkIsOppoRom()) {
                sFloatingPerm = new OppoPerm();
            } else if (RomUtils.checkIsVivoRom()) {
                sFloatingPerm = new VivoPerm();
            } else {
                sFloatingPerm = new CommonPerm();
            }
            LogHelper.d(TAG, "getFloatingPerm() init %s", sFloatingPerm);
        }
        return sFloatingPerm;
    }

    /**
     * 根据SDK版本确定对应的Type
     *
     * @return type
     */
    public static int getFloatWindowType() {
        // SDK 26 or above gives TYPE_APPLICATION_OVERLAY. SDK 19 to 24 gives TYPE_TOAST unless the
        // ROM rejects it. SDK 25, anything below 19, or a rejecting ROM falls back to
        // TYPE_SYSTEM_ALERT.
        int type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        int version = android.os.Build.VERSION.SDK_INT;
        if (version >= android.os.Build.VERSION_CODES.O) {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (version <= android.os.Build.VERSION_CODES.N &&
                version >= android.os.Build.VERSION_CODES.KITKAT
                && !isTypeToastNotSupport()) {
            type = WindowManager.LayoutParams.TYPE_TOAST;
        }
        return type;
    }

    /**
     * 是否支持type toast类型的悬浮窗.
     *
     * @return true表示不支持， false表示支持
     */
    public static boolean isTypeToastNotSupport() {
        // Returns true for one ROM family when its major version is below 9, and for two other ROM
        // families regardless of version. Every other ROM is treated as supporting TYPE_TOAST.
        if (RomUtils.checkIsMiuiRom()) {
            if (RomUtils.getMiuiVersion() < 9) {
                LogHelper.e(TAG, "TYPE_TOAST not supported before MIUI 9");
                return true;
            }
        } else if (RomUtils.checkIsOppoRom() || RomUtils.checkIsVivoRom()) {
            LogHelper.e(TAG, "TYPE_TOAST not supported in OPPO or VIVO");
            return true;
        }
        return false;
    }
}
