/*
 * Adjusts the arguments of registerContentObserver and notifyChange calls before they proceed.
 * Both hooks run clampSdkVersion, which lowers a trailing version integer of 26 or more to 25 when
 * Dex2oatSupport asks for clamping. registerContentObserver also runs redirectAuthority, which
 * swaps the Uri's authority in place for the authority of the provider that AppManagerClient
 * selects. Both helpers mutate the shared args array before super.beforeInvoke2 sees it.
 */
package com.baidu.veloce.hook.handler;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.net.Uri;

import com.baidu.searchbox.veloce.common.VeloceCommonConfig;
import com.baidu.veloce.runtime.compat.Dex2oatSupport;
import com.baidu.veloce.util.reflect.ReflectUtils;
import com.baidu.veloce.hook.base.HookRegistry;
import com.baidu.veloce.hook.base.MethodHook;
import com.baidu.veloce.pm.AppManagerClient;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ContentProviderHookHandler extends HookRegistry {

    public ContentProviderHookHandler(Context context) {
        super(context);
    }

    public static void sanitizeArgs(Object[] args) {
        clampSdkVersion(args);
    }

    public static void sanitizeUriArgs(Object[] args) {
        redirectAuthority(args);
    }

    public static void clampSdkVersion(Object[] args) {
        if (args != null && Dex2oatSupport.needsVersionClamp()) {
            int targetVersionArgIdx;
            // When the platform adds a trailing argument that is not an Integer, the version sits
            // second from last. For example, four args ending in a non-Integer give index 2;
            // otherwise the index is 3.
            if (Dex2oatSupport.hasExtraTrailingArg() && !(args[args.length - 1] instanceof Integer)) {
                targetVersionArgIdx = args.length - 2;
            } else {
                targetVersionArgIdx = args.length - 1;
            }

            // The chosen slot must hold a non-null Integer. Values of 26 and above become 25, and
            // lower values stay as they are.
            if (((Integer) args[targetVersionArgIdx]) >= 26) {
                args[targetVersionArgIdx] = 25;
            }
        }
    }

    // Replaces the authority of the Uri in args[0] with the one of the resolved provider
    public static void redirectAuthority(Object[] args) {
        if (args != null && args.length > 0 && args[0] != null) {
            try {
                String proxyAuthority = ((Uri) args[0]).getAuthority();
                ProviderInfo targetProvider = AppManagerClient.getInstance().selectStubProviderInfo(proxyAuthority);
                if (targetProvider != null) {
                    // The hidden Uri$Part class is reached by reflection. fromDecoded builds a
                    // part from the provider's authority, and that part is written into the Uri's
                    // authority field, so args[0] changes in place.
                    Class<?> uriPartClass = Class.forName("android.net.Uri$Part");
                    Method fromDecoded = ReflectUtils.findMethod(uriPartClass, "fromDecoded", String.class);
                    if (fromDecoded != null) {
                        Object uriPart = fromDecoded.invoke(null, targetProvider.authority);
                        if (uriPart != null) {
                            ReflectUtils.writeField(args[0], "authority", uriPart);
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure, including an args[0] that is not a Uri, leaves the arguments
                // unchanged; the stack trace prints only in debug builds.
                if (VeloceCommonConfig.isDebug()) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void registerHooks() {
        methodHooks.put("registerContentObserver", new RegisterObserverHook(context));
        methodHooks.put("notifyChange", new NotifyChangeHook(context));
    }

    public static class RegisterObserverHook extends MethodHook {

        public RegisterObserverHook(Context context) {
            super(context);
        }

        @Override
        public boolean beforeInvoke2(Object receiver, Method method, Object[] args) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
            sanitizeArgs(args);
            // Authority redirection runs only when the extra trailing argument is present;
            // notifyChange never redirects.
            if (Dex2oatSupport.hasExtraTrailingArg()) {
                sanitizeUriArgs(args);
            }
            return super.beforeInvoke2(receiver, method, args);
        }
    }

    public static class NotifyChangeHook extends MethodHook {

        public NotifyChangeHook(Context context) {
            super(context);
        }

        @Override
        public boolean beforeInvoke2(Object receiver, Method method, Object[] args) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
            sanitizeArgs(args);
            return super.beforeInvoke2(receiver, method, args);
        }
    }
}
