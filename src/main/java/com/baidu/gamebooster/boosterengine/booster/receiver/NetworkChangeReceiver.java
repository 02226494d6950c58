/*
 * Forwards each broadcast it receives to the network-change callback that BoosterCore holds, if
 * one is set.
 */
package com.baidu.gamebooster.boosterengine.booster.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.gamebooster.boosterengine.booster.base.BoosterCore;

public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // With no callback registered, the broadcast is simply dropped.
        if (BoosterCore.get().getNetworkChangeCallback() != null) {
            BoosterCore.get().getNetworkChangeCallback().run();
        }
    }
}
