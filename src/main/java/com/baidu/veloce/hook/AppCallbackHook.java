/*
 * Wraps the callback of the main-thread message Handler held by the ActivityThread in an
 * AppCallbackHandler, so Handler.dispatchMessage offers each main-thread message to that wrapper
 * first, with any existing callback kept as its delegate. install reads the handler from the
 * activity thread's "mH" field and its "mCallback", then writes the wrapper back. Every wrapper
 * made is kept in callbackHooks, so setEnabled switches the wrappers together with this hook's own
 * flag. No method-name registry is involved.
 */
package com.baidu.veloce.hook;

import android.content.Context;
import android.os.Handler;

import com.baidu.searchbox.veloce.common.util.log.VeloceLog;
import com.baidu.veloce.compat.app.ActivityThreadCompat;
import com.baidu.veloce.hook.base.BaseHook;
import com.baidu.veloce.hook.base.HookRegistry;
import com.baidu.veloce.hook.handler.AppCallbackHandler;
import com.baidu.veloce.util.reflect.ReflectUtils;

import java.util.ArrayList;
import java.util.List;

public class AppCallbackHook extends BaseHook {
    public static final String TAG = "a";
    /**
     * Wrappers created by install; setEnabled forwards the flag to each one so they follow this
     * hook.
     */
    public List<AppCallbackHandler> callbackHooks = new ArrayList<AppCallbackHandler>();

    public AppCallbackHook(Context context) {
        super(context);
    }

    @Override
    public void setEnabled(boolean enabled) {
        for (AppCallbackHandler hook : callbackHooks) {
            hook.setEnabled(enabled);
        }
        super.setEnabled(enabled);
    }

    @Override
    public HookRegistry createHookHelper() {
        // Returns null because interception goes through the replaced Handler callback, so
        // hookHelper stays null for this hook.
        return null;
    }

    @Override
    public void install() throws IllegalAccessException {
        Handler handler = (Handler) ReflectUtils.readField(ActivityThreadCompat.getActivityThread(), "mH");
        Object originCallback =  ReflectUtils.readField(handler, "mCallback");

        // Skips when the callback is already an AppCallbackHandler, so a second install does not
        // wrap the wrapper; isInstance is false for null, so a handler with no callback still gets
        // wrapped.
        if (!(AppCallbackHandler.class.isInstance(originCallback))) {
            final AppCallbackHandler hook;
            if (originCallback != null) {
                hook = new AppCallbackHandler(context, handler, (Handler.Callback) originCallback);
            } else {
                hook = new AppCallbackHandler(context, handler, null);
            }
            // The new wrapper copies the current flag, since setEnabled only reaches wrappers
            // already in the list.
            hook.setEnabled(isEnabled());
            callbackHooks.add(hook);
            ReflectUtils.setField(handler, "mCallback", hook);
            VeloceLog.i(TAG, "VeloceAppCallbackHook has installed");
        } else {
            VeloceLog.i(TAG, "VeloceAppCallbackHook has installed,skip");

        }
    }
}
