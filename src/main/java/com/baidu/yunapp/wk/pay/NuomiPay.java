package com.baidu.yunapp.wk.pay;

import android.app.Activity;

import com.baidu.gamebox.common.utils.LogHelper;
import com.nuomi.pay.NuomiCashier;

import core.common.base.prefs.PreferenceHelper;
import core.common.utils.app.AppContextProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Payments through the Nuomi cashier, in the cashier environment chosen in the debug panel
 * (online by default).
 */
public final class NuomiPay {
    private static final String TAG = "NuomiPay";

    public static final int ENV_ONLINE = 1;
    public static final int ENV_OFFLINE = 2;
    public static final int ENV_PREVIEW = 3;

    private static final String PREFS_FILE = "nuomi_pay";
    private static final String KEY_ENV = "env";

    /**
     * Result of {@link #pay}.
     */
    public interface PayListener {
        void onPaid();

        void onUnpaid(String message);
    }

    private NuomiPay() {
    }

    /**
     * The cashier environment: 1 online, 2 offline, 3 preview.
     */
    public static int getEnv() {
        return PreferenceHelper.getInstance().getInt(AppContextProvider.getAppContext(), PREFS_FILE,
                KEY_ENV, ENV_ONLINE);
    }

    /**
     * Sets the cashier environment; any other value (-1) goes back to online.
     */
    public static void setEnv(int env) {
        if (env != ENV_ONLINE && env != ENV_OFFLINE && env != ENV_PREVIEW) {
            env = ENV_ONLINE;
        }
        PreferenceHelper.getInstance().putInt(AppContextProvider.getAppContext(), PREFS_FILE, KEY_ENV, env);
    }

    /**
     * Pays for product by the app account of token.
     */
    public static void pay(Activity activity, String token, String product, final PayListener listener) {
        Map<String, String> order = new HashMap<>();
        order.put("token", token);
        order.put("product", product);
        NuomiCashier.pay(activity, getEnv(), order, new NuomiCashier.PayCallback() {
            @Override
            public void onPayResult(int resultCode, String message) {
                LogHelper.d(TAG, "pay: %d %s", resultCode, message);
                if (resultCode == NuomiCashier.RESULT_PAID) {
                    listener.onPaid();
                } else {
                    listener.onUnpaid(message);
                }
            }
        });
    }
}
