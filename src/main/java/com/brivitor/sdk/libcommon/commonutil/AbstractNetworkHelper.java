/*
 * Tells whether the device's active connection is Wi-Fi, using the NetworkInfo API.
 */
package com.brivitor.sdk.libcommon.commonutil;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public abstract class AbstractNetworkHelper {

    /**
     * @return true when the active network is Wi-Fi
     */
    public static boolean isWifi(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service, no active network, or a Wi-Fi network not yet connected
        // all give false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
