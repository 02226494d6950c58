/*
 * Both public methods read the active network from ConnectivityManager. getNetworkType gives a
 * name and treats any network that is not yet connected as none. getNetworkState gives a code and
 * separates a connecting network from no network; isConnecting builds on it.
 */
package com.brivitor.playsdk.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The network as the SDK reports it: a name, and a state code (177 when there is no network).
 */
public class NetWorkUtil {
    /**
     * The codes getNetworkState returns: three for connected kinds, one for connecting, one for
     * none.
     */
    public static final int STATE_WIFI = 161;
    public static final int STATE_MOBILE = 162;
    public static final int STATE_OTHER = 163;
    public static final int STATE_CONNECTING = 176;
    public static final int STATE_NONE = 177;

    private static NetworkInfo getInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }

    /**
     * @return "WIFI", "MOBILE", "Unknown" (another kind) or "No network"
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = getInfo(context);
        // Unlike getNetworkState, a network that is still connecting is reported as "No network"
        // here.
        if (info == null || !info.isConnected()) {
            return "No network";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "MOBILE";
        }
        return "Unknown";
    }

    public static int getNetworkState(Context context) {
        NetworkInfo info = getInfo(context);
        if (info == null) {
            return STATE_NONE;
        }
        if (info.isConnected()) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return STATE_WIFI;
            }
            return info.getType() == ConnectivityManager.TYPE_MOBILE ? STATE_MOBILE : STATE_OTHER;
        }
        // Connected-or-connecting while not connected means still connecting; anything else counts
        // as no network.
        return info.isConnectedOrConnecting() ? STATE_CONNECTING : STATE_NONE;
    }

    public static boolean isConnecting(Context context) {
        return getNetworkState(context) == STATE_CONNECTING;
    }
}
