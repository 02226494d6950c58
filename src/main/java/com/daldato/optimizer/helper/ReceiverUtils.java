package com.daldato.optimizer.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Registers the app's runtime broadcast receivers. They listen to the app's own broadcasts, so from
 * Android 13 on they are registered as not exported (Android 14 requires the flag to be given).
 */
public final class ReceiverUtils {

    private ReceiverUtils() {
    }

    public static Intent registerReceiver(Context context, BroadcastReceiver receiver,
            IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        return context.registerReceiver(receiver, filter);
    }

    /**
     * As registerReceiver(Context, BroadcastReceiver, IntentFilter), for broadcasts whose senders
     * hold broadcastPermission.
     */
    public static Intent registerReceiver(Context context, BroadcastReceiver receiver,
            IntentFilter filter, String broadcastPermission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return context.registerReceiver(receiver, filter, broadcastPermission, null,
                    Context.RECEIVER_NOT_EXPORTED);
        }
        return context.registerReceiver(receiver, filter, broadcastPermission, null);
    }

    public static Intent register(Context context, BroadcastReceiver receiver,
            IntentFilter filter) {
        return registerReceiver(context, receiver, filter);
    }
}
