/*
 * Fills the registry with one IntentMethodHook per telephony method name, covering radio state,
 * cell and network queries, device identifiers, service state and voicemail. Each hook walks the
 * argument array and puts the host's package name in any slot holding a String that is not the
 * current package and that isSupported accepts; a null argument array is left alone. For example,
 * arguments (pluginPkg, featureId, 0) reach the service as (hostPkg, featureId, 0) when
 * isSupported accepts pluginPkg, while featureId stays unless isSupported accepts it too.
 */
package com.baidu.veloce.hook.handler;

import android.content.Context;

import com.baidu.veloce.hook.base.HookRegistry;

/**
 * The telephony service's calls that carry the calling package:
 * a plugin's package is replaced with the host's (IntentMethodHook).
 */
public class TelephonyHandler extends HookRegistry {

    public TelephonyHandler(Context context) {
        super(context);
    }

    @Override
    public void registerHooks() {
        // The plain, feature, subscriber and subscriber-with-feature forms are separate names, so
        // each is listed; a form missing here would keep the plugin's package.
        methodHooks.put("isRadioOn", new IntentMethodHook(context));
        methodHooks.put("isRadioOnWithFeature", new IntentMethodHook(context));
        methodHooks.put("isRadioOnForSubscriber", new IntentMethodHook(context));
        methodHooks.put("isRadioOnForSubscriberWithFeature", new IntentMethodHook(context));
        methodHooks.put("getCellLocation", new IntentMethodHook(context));
        methodHooks.put("getNeighboringCellInfo", new IntentMethodHook(context));
        methodHooks.put("getCallStateForSubscription", new IntentMethodHook(context));
        methodHooks.put("getNetworkTypeForSubscriber", new IntentMethodHook(context));
        methodHooks.put("getDataNetworkType", new IntentMethodHook(context));
        methodHooks.put("getDataNetworkTypeForSubscriber", new IntentMethodHook(context));
        methodHooks.put("getVoiceNetworkTypeForSubscriber", new IntentMethodHook(context));
        methodHooks.put("getLteOnCdmaMode", new IntentMethodHook(context));
        methodHooks.put("getLteOnCdmaModeForSubscriber", new IntentMethodHook(context));
        methodHooks.put("getAllCellInfo", new IntentMethodHook(context));
        methodHooks.put("requestCellInfoUpdate", new IntentMethodHook(context));
        methodHooks.put("getLine1NumberForDisplay", new IntentMethodHook(context));
        methodHooks.put("getDeviceId", new IntentMethodHook(context));
        methodHooks.put("getDeviceIdWithFeature", new IntentMethodHook(context));
        methodHooks.put("getImeiForSlot", new IntentMethodHook(context));
        methodHooks.put("getPrimaryImei", new IntentMethodHook(context));
        methodHooks.put("getMeidForSlot", new IntentMethodHook(context));
        methodHooks.put("getDeviceSoftwareVersionForSlot", new IntentMethodHook(context));
        methodHooks.put("getServiceStateForSlot", new IntentMethodHook(context));
        methodHooks.put("isVideoCallingEnabled", new IntentMethodHook(context));
        methodHooks.put("getVoiceMessageCountForSubscriber", new IntentMethodHook(context));
        methodHooks.put("getVisualVoicemailPackageName", new IntentMethodHook(context));
    }
}
