// Stand-in for the Nuomi payment SDK (billing service), which no registry serves: it takes no
// payment. Every payment answers unpaid, unless a test's own call to setPaidForTest says otherwise.
package com.nuomi.pay;

import android.app.Activity;

import java.util.Map;

public final class NuomiCashier {

    public static final int RESULT_PAID = 0;
    public static final int RESULT_UNPAID = 2;

    /**
     * Result of a payment, on the caller's thread.
     */
    public interface PayCallback {
        void onPayResult(int resultCode, String message);
    }

    private static volatile boolean sPaidForTest;

    private NuomiCashier() {
    }

    /**
     * For tests only: whether the next payments are answered as paid.
     */
    public static void setPaidForTest(boolean paid) {
        sPaidForTest = paid;
    }

    /**
     * Asks the cashier (env: 1 online, 2 offline, 3 preview) to pay the order.
     */
    public static void pay(Activity activity, int env, Map<String, String> order, PayCallback callback) {
        if (sPaidForTest) {
            callback.onPayResult(RESULT_PAID, "paid");
        } else {
            callback.onPayResult(RESULT_UNPAID, "payment is not available");
        }
    }
}
