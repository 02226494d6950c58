/*
 * Wraps one reflective call. invoke clears any earlier override, asks beforeInvoke2 whether to
 * skip the real call, then runs afterInvoke2, and returns either a value set through setResult or
 * the call's own result. Subclasses override the two callbacks. invoke is synchronized because
 * result and resultSet are instance state shared by every call through this object.
 */
package com.baidu.veloce.hook.base;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.searchbox.veloce.common.util.log.VeloceLog;
import com.baidu.veloce.core.ClassFilter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MethodHook {

    public static final String TAG = "c";

    public final Context context;
    public Object result = null;
    /**
     * True once setResult has been called during the current invoke; cleared at the start of each
     * invoke.
     */
    public boolean resultSet = false;

    public MethodHook(Context context) {
        this.context = context;
    }

    public synchronized Object invoke(Object receiver, Method method, Object[] args)
            throws ClassNotFoundException, IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        Object invokeResult;
        long start = System.currentTimeMillis();
        try {
            resultSet = false;
            this.result = null;
            // When beforeInvoke2 returns true the real call is skipped, and the result is null
            // unless setResult was called.
            if (!beforeInvoke2(receiver, method, args)) {
                invokeResult = method.invoke(receiver, args);
            } else {
                invokeResult = null;
            }
            afterInvoke2(receiver, method, args, invokeResult);
            // Checks the flag instead of testing result for null, so setResult(null) can still
            // replace a non-null return.
            return resultSet ? this.result : invokeResult;
        } finally {
            long cost = System.currentTimeMillis() - start;
            // Only calls taking more than 5 ms are logged: 6 ms is logged, 5 ms is not. Because
            // this sits in finally, calls that throw are timed too.
            if (cost > 5) {
                VeloceLog.i(TAG, String.format(
                        "doHookInner method(%s.%s) cost %s ms",
                        method.getDeclaringClass().getName(), method.getName(), cost));
            }
        }
    }

    public void afterInvoke2(Object receiver, Method method, Object[] args, Object result)
            throws IllegalAccessException {

    }

    public boolean beforeInvoke2(Object receiver, Method method, Object[] args)
            throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException,
            InvocationTargetException {
        return false;
    }

    public boolean isSupported(String pkgName) {
        return ClassFilter.isAllowed(pkgName);
    }

    public boolean isCurrentPackage(String packageName) {
        return TextUtils.equals(context.getPackageName(), packageName);
    }

    public void setResult(Object result) {
        this.result = result;
        this.resultSet = true;
    }
}
