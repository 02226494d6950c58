package com.baidu.searchbox.veloce.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The kind of network the device is on, as statistics name it.
 */
public class NetworkUtils2 {

    /**
     * @return "wifi", the mobile network's subtype ("LTE", ...), or "none"
     */
    public static String getNetworkName(Context context) {
        ConnectivityManager cm = context != null
                ? (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE) : null;
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        return info.getSubtypeName() != null && !info.getSubtypeName().isEmpty()
                ? info.getSubtypeName() : info.getTypeName();
    }
}
