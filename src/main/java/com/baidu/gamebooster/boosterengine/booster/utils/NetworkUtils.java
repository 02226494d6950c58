/*
 * Classifies the device's current connection from the system's active network; each public method
 * looks it up afresh through one private helper, so results follow the connection at the moment of
 * the call.
 */
package com.baidu.gamebooster.boosterengine.booster.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's connection.
 */
public final class NetworkUtils {

    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_MOBILE = 2;

    private NetworkUtils() {
    }

    /**
     * Null when the connectivity service is unavailable or no network is active; callers treat
     * both as no connection.
     */
    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * {@link #NETWORK_WIFI}, {@link #NETWORK_MOBILE}, or {@link #NETWORK_NONE} without a connection.
     */
    public static int getAPNType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        // Any connected type other than Wi-Fi, Ethernet for one, counts as mobile.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isMobileConnected(Context context) {
        return getAPNType(context) == NETWORK_MOBILE;
    }
}
