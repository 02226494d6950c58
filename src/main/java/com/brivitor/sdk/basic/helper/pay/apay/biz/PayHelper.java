package com.brivitor.sdk.basic.helper.pay.apay.biz;

import android.app.Activity;

import org.json.JSONObject;

/**
 * The H5 pages' payments, whose results go to the page's PayResultListener. Paying is a billing
 * service that this build has none of: no payment is made here.
 */
public class PayHelper {

    public interface PayResultListener {
        void onPayFault(JSONObject object);

        void onPaySuccess(JSONObject object);
    }

    public final Activity activity;
    public final PayResultListener listener;

    public PayHelper(Activity activity, PayResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }
}
