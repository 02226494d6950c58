package com.daldato.library.dxbase;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.daldato.optimizer.utils.NetworkUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Network state and connections of the libraries.
 */
public class DXBNetworkState {

    /**
     * Bit of allowed network types: a mobile network.
     */
    private static final int NETWORK_MOBILE = 1;

    /**
     * Bit of allowed network types: Wi-Fi.
     */
    private static final int NETWORK_WIFI = 1 << 1;

    private DXBNetworkState() {
    }

    /**
     * Opens a connection to url, through the proxy of a mobile network where one is set.
     */
    public static HttpURLConnection openConnection(Context context, String url) throws IOException {
        return NetworkUtils.openHttpURLConnection(context, url);
    }

    /**
     * Whether a network is connected and its type is among allowedNetworkTypes (bits
     * NETWORK_MOBILE and NETWORK_WIFI; -1 allows any).
     */
    public static boolean isNetworkAllowed(Context context, int allowedNetworkTypes) {
        ConnectivityManager cm = NetworkUtils.getConnectivityManager(context);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            return false;
        }
        if (allowedNetworkTypes == -1) {
            return true;
        }
        int type = info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
        return (allowedNetworkTypes & type) != 0;
    }

    /**
     * Builds the query "k1=v1&k2=v2" of params, each key and value URL-encoded in enc (a null value
     * is sent empty).
     */
    public static String buildQuery(HashMap<String, String> params, String enc) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            String value = entry.getValue();
            sb.append(URLEncoder.encode(entry.getKey(), enc)).append('=')
                    .append(URLEncoder.encode(value != null ? value : "", enc));
        }
        return sb.toString();
    }

    /**
     * Whether a network is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkAvaialble(context);
    }
}
