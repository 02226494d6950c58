/*
 * Registers an IntentMethodHook for each listed SMS method name. The hook inspects every String
 * argument, not only the package: destination addresses, message text and ICC values are Strings
 * too. Each one is replaced only if it is not the current package and isSupported accepts it, so
 * message data passes unchanged as long as isSupported rejects it.
 */
package com.baidu.veloce.hook.handler;

import android.content.Context;

import com.baidu.veloce.hook.base.HookRegistry;

/**
 * The SMS service's calls that carry the calling package:
 * a plugin's package is replaced with the host's (IntentMethodHook).
 */
public class SmsHandler extends HookRegistry {

    public SmsHandler(Context context) {
        super(context);
    }

    @Override
    public void registerHooks() {
        methodHooks.put("getAllMessagesFromIccEfForSubscriber", new IntentMethodHook(context));
        methodHooks.put("updateMessageOnIccEfForSubscriber", new IntentMethodHook(context));
        methodHooks.put("copyMessageToIccEfForSubscriber", new IntentMethodHook(context));
        // Data, text and multipart sends each have their own name and an options variant, and
        // every variant is listed separately.
        methodHooks.put("sendDataForSubscriber", new IntentMethodHook(context));
        methodHooks.put("sendTextForSubscriber", new IntentMethodHook(context));
        methodHooks.put("sendTextForSubscriberWithOptions", new IntentMethodHook(context));
        methodHooks.put("sendMultipartTextForSubscriber", new IntentMethodHook(context));
        methodHooks.put("sendMultipartTextForSubscriberWithOptions", new IntentMethodHook(context));
        methodHooks.put("sendStoredText", new IntentMethodHook(context));
        methodHooks.put("sendStoredMultipartText", new IntentMethodHook(context));
        methodHooks.put("createAppSpecificSmsToken", new IntentMethodHook(context));
        methodHooks.put("createAppSpecificSmsTokenWithPackageInfo", new IntentMethodHook(context));
        methodHooks.put("checkSmsShortCodeDestination", new IntentMethodHook(context));
        methodHooks.put("getSmscAddressFromIccEfForSubscriber", new IntentMethodHook(context));
        methodHooks.put("setSmscAddressOnIccEfForSubscriber", new IntentMethodHook(context));
    }
}
