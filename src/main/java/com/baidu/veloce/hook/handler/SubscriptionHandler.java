/*
 * Puts one IntentMethodHook under each subscription-service method name, so a plugin's package
 * passed as a String argument is swapped for the host's before the call goes on. Other String
 * arguments, such as the ICC id of getActiveSubscriptionInfoForIccId, keep their value unless
 * isSupported accepts them.
 */
package com.baidu.veloce.hook.handler;

import android.content.Context;

import com.baidu.veloce.hook.base.HookRegistry;

/**
 * The subscription service's calls that carry the calling package:
 * a plugin's package is replaced with the host's (IntentMethodHook).
 */
public class SubscriptionHandler extends HookRegistry {

    public SubscriptionHandler(Context context) {
        super(context);
    }

    @Override
    public void registerHooks() {
        methodHooks.put("getAllSubInfoList", new IntentMethodHook(context));
        methodHooks.put("getActiveSubscriptionInfo", new IntentMethodHook(context));
        methodHooks.put("getActiveSubscriptionInfoForIccId", new IntentMethodHook(context));
        methodHooks.put("getActiveSubscriptionInfoForSimSlotIndex", new IntentMethodHook(context));
        methodHooks.put("getActiveSubscriptionInfoList", new IntentMethodHook(context));
        methodHooks.put("getActiveSubInfoCount", new IntentMethodHook(context));
        methodHooks.put("getAvailableSubscriptionInfoList", new IntentMethodHook(context));
        methodHooks.put("getAccessibleSubscriptionInfoList", new IntentMethodHook(context));
        methodHooks.put("getOpportunisticSubscriptions", new IntentMethodHook(context));
        methodHooks.put("getSubscriptionsInGroup", new IntentMethodHook(context));
        methodHooks.put("getSubscriptionProperty", new IntentMethodHook(context));
        methodHooks.put("isActiveSubId", new IntentMethodHook(context));
        // The phone-number reads are listed with the info queries, so they too carry the host's
        // package to the service.
        methodHooks.put("getPhoneNumber", new IntentMethodHook(context));
        methodHooks.put("getPhoneNumberFromFirstAvailableSource", new IntentMethodHook(context));
    }
}
