/*
 * Classifies the device's active network and opens HTTP connections suited to it. Every network
 * query goes through the cached ConnectivityManager from getConnectivityManager and reads
 * getActiveNetworkInfo once. A null manager, a thrown exception or a null NetworkInfo becomes a
 * negative answer: false, null or NET_TYPE_NONE. openHttpURLConnection picks an HTTP proxy from
 * ProxyConfig only while on mobile data, then hands off to fetchUrlConnection. That method lets
 * the static customStreamHandler open the URLs it claims, and otherwise uses URL.openConnection,
 * so setCustomStreamHandler must run before connections are opened for the handler to apply.
 */
package com.daldato.optimizer.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import common.core.proxy.ProxyConfig;

import com.daldato.optimizer.commontools.LibLogger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;

public class NetworkUtils {
    private static final String TAG = "NetworkUtils";

    public static final int NET_TYPE_NONE = -1;

    /**
     * These are the codes returned by getNetworkType and getSimpleNetworkType. Compare them by
     * equality, not by order: NET_TYPE_4G is 5, while NET_TYPE_MOBILE, which only
     * getSimpleNetworkType returns, is 4.
     */
    public static final int NET_TYPE_2G = 2;
    public static final int NET_TYPE_3G = 3;
    public static final int NET_TYPE_4G = 5;
    public static final int NET_TYPE_MOBILE = 4;
    public static final int NET_TYPE_WIFI = 1;

    /**
     * Every fetchUrlConnection call reads this shared handler; while it is null, all URLs go
     * straight to URL.openConnection.
     */
    public static CustomUrlHandler customStreamHandler;
    /**
     * Filled by the first successful lookup and reused for every later context. If
     * getSystemService returns null, this stays null and the next call tries the lookup again.
     */
    public static ConnectivityManager connectivityManager = null;

    /**
     * Any exception from the service lookup is printed and swallowed, leaving the cached value as
     * it was, so callers must handle a null return.
     */
    @Nullable
    public static ConnectivityManager getConnectivityManager(Context context) {
        try {
            if (connectivityManager == null) {
                connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return connectivityManager;
    }

    /**
     * True only when an active network exists and its type is TYPE_MOBILE. Unlike
     * isNetworkAvaialble, it does not check isConnected.
     */
    public static boolean isMobileConnected(Context context) {
        ConnectivityManager cm = getConnectivityManager(context);
        if (cm == null) {
            return false;
        }

        NetworkInfo info = null;
        try {
            info = cm.getActiveNetworkInfo();
        } catch (Exception e) {
            LibLogger.w(TAG, "failed to get active networkinfo: " + e);
        }
        boolean isMobileConnected = info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
        return isMobileConnected;
    }

    /**
     * 任何直接调用此静态方法的，都表示不需要使用proxy
     */
    public static HttpURLConnection fetchUrlConnection(URL url) throws IOException {
        return fetchUrlConnection(url, null);
    }

    /**
     * Get the IP address of this device
     *
     * @param context the context
     * @return IP Address, or null if there's no network connection
     */
    public static String getIpAddress(Context context) {
        ConnectivityManager connManager = getConnectivityManager(context);
        if (connManager == null) {
            return null;
        }
        NetworkInfo network = null;
        try {
            network = connManager.getActiveNetworkInfo();
        } catch (Exception e) {
            LibLogger.w(TAG, "failed to get active networkinfo: " + e);
        }

        if (network != null && network.isConnected()) {
            LibLogger.d(TAG, "Active network found");
            try {
                // Walks the interfaces in the order the system enumerates them and returns the
                // first non-loopback address with a non-empty text form. No address family is
                // filtered, so the result can be an IPv6 or link-local address.
                for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                    NetworkInterface intf = en.nextElement();
                    for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        String ip = inetAddress.getHostAddress();
                        if (!inetAddress.isLoopbackAddress()) {
                            if (!TextUtils.isEmpty(ip)) {
                                LibLogger.d(TAG, "Host name: " + inetAddress.getHostName() + ", IP: " + ip);
                                return ip;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                LibLogger.w(TAG, "Failed to get network IP with exception: " + e);
            }
        }
        LibLogger.d(TAG, "Failed to get IP address");
        return null;
    }

    /**
     * Maps the active network to a NET_TYPE code. WiFi, WiMAX and Ethernet give NET_TYPE_WIFI;
     * mobile subtypes split into 3G, LTE as NET_TYPE_4G, and the rest as 2G; no active network
     * gives NET_TYPE_NONE.
     */
    public static int getNetworkType(Context context) {
        int netType = NET_TYPE_NONE;
        ConnectivityManager cm = getConnectivityManager(context);
        if (cm == null) {
            return netType;
        }

        NetworkInfo info = null;
        try {
            info = cm.getActiveNetworkInfo();
        } catch (Exception e) {
            LibLogger.w(TAG, "failed to get active networkinfo: " + e);
        }

        if (info != null) {
            int type = info.getType();
            int subtype = info.getSubtype();
            LibLogger.d(TAG, "network type = " + type + " : " + subtype);
            if (type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_WIMAX || type == ConnectivityManager.TYPE_ETHERNET) {
                netType = NET_TYPE_WIFI;
            } else if (type == ConnectivityManager.TYPE_MOBILE || type == ConnectivityManager.TYPE_BLUETOOTH && subtype > 0) {
                if (subtype == TelephonyManager.NETWORK_TYPE_UMTS || subtype == TelephonyManager.NETWORK_TYPE_HSDPA || subtype == TelephonyManager.NETWORK_TYPE_HSUPA
                        || subtype == TelephonyManager.NETWORK_TYPE_HSPA || subtype == TelephonyManager.NETWORK_TYPE_EVDO_0 || subtype == TelephonyManager.NETWORK_TYPE_EVDO_A
                        || subtype == TelephonyManager.NETWORK_TYPE_EVDO_B || subtype == TelephonyManager.NETWORK_TYPE_EHRPD || subtype == TelephonyManager.NETWORK_TYPE_HSPAP) {
                    netType = NET_TYPE_3G;
                } else if (subtype == TelephonyManager.NETWORK_TYPE_LTE) {
                    netType = NET_TYPE_4G;
                } else {
                    netType = NET_TYPE_2G;
                }
            } else if (type == ConnectivityManager.TYPE_MOBILE_MMS || type == ConnectivityManager.TYPE_BLUETOOTH) {
                netType = NET_TYPE_NONE;
            } else {
                // Any connection type not matched above defaults to 2G rather than to
                // NET_TYPE_NONE.
                netType = NET_TYPE_2G;
            }
        }

        return netType;
    }

    /**
     * 仅仅将网络分为wifi和mobile(gprs, 3g)
     */
    public static int getSimpleNetworkType(Context context) {
        int netType = NET_TYPE_NONE;
        ConnectivityManager cm = getConnectivityManager(context);
        if (cm == null) {
            return netType;
        }

        NetworkInfo info = null;
        try {
            info = cm.getActiveNetworkInfo();
        } catch (Exception e) {
            LibLogger.w(TAG, "failed to get active networkinfo: " + e);
        }

        if (info != null) {
            // Uses the same type checks as getNetworkType but ignores the subtype. Unlisted types
            // count as NET_TYPE_MOBILE, while MMS and Bluetooth count as no network.
            int type = info.getType();
            if (type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_WIMAX || type == ConnectivityManager.TYPE_ETHERNET) {
                netType = NET_TYPE_WIFI;
            } else if (type == ConnectivityManager.TYPE_MOBILE) {
                netType = NET_TYPE_MOBILE;
            } else if (type == ConnectivityManager.TYPE_MOBILE_MMS || type == ConnectivityManager.TYPE_BLUETOOTH) {
                netType = NET_TYPE_NONE;
            } else {
                netType = NET_TYPE_MOBILE;
            }
        }

        return netType;
    }


    /**
     * Needs both an active network and isConnected(), so a network that is still connecting yields
     * false.
     */
    public static boolean isNetworkAvaialble(Context context) {
        ConnectivityManager cm = getConnectivityManager(context);
        if (cm == null) {
            return false;
        }
        NetworkInfo activeNetwork = null;
        try {
            activeNetwork = cm.getActiveNetworkInfo();
        } catch (Exception e) {
            LibLogger.w(TAG, "failed to get active networkinfo: " + e);
        }

        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        return isConnected;
    }

    /**
     * Opens a connection to the given URL, going through the configured proxy when on a mobile network.
     */
    public static HttpURLConnection openHttpURLConnection(Context context, String urlString) throws IOException {
        URL url = new URL(urlString);
        // The URL constructor can accept a string that has no host. Such input is rejected here as
        // malformed before any proxy lookup or connection happens.
        if (TextUtils.isEmpty(url.getHost())) {
            throw new MalformedURLException("Malformed URL: " + urlString.toString());
        }
        HttpURLConnection httpURLConnection;
        String host = null;
        int port = -1;

        // The proxy is looked up only on mobile data. On WiFi, or with no active network, host
        // stays null and the direct path is taken.
        if (isMobileConnected(context)) {
            host = ProxyConfig.getProxyHost(context, urlString);
            port = ProxyConfig.getProxyPort(context, urlString);
        }

        // Needs both a non-null host and a port other than -1. A host paired with port -1 still
        // gets a direct connection.
        if (host != null && port != -1) {
            try {
                // valid proxy available
                Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
                httpURLConnection = fetchUrlConnection(url, proxy);
            } catch (IllegalArgumentException iae) {
                // InetSocketAddress throws IllegalArgumentException for a port outside 0 to 65535,
                // so a bad proxy setting falls back to a direct connection instead of failing the
                // request.
                LibLogger.w(TAG, "Unexpected exception: ", iae);
                httpURLConnection = fetchUrlConnection(url);
            }
        } else {
            // no proxy defined
            httpURLConnection = fetchUrlConnection(url);
        }
        return httpURLConnection;
    }

    /**
     * Lets callers take over opening connections for URLs they recognise. handles() is checked
     * first, and both openConnection variants must return an HttpURLConnection because
     * fetchUrlConnection casts the result.
     */
    public interface CustomUrlHandler {
        boolean handles(URL url);
        URLConnection openConnection(URL url) throws IOException;
        URLConnection openConnection(URL url, Proxy proxy) throws IOException;
    }

    /**
     * Sets the handler that opens connections for the URLs it handles.
     */
    public static void setCustomStreamHandler(CustomUrlHandler handler) {
        customStreamHandler = handler;
    }

    /**
     * A null proxy selects the one-argument openConnection. Because of the casts, a URL whose
     * scheme does not produce an HttpURLConnection, such as file:, throws ClassCastException.
     */
    public static HttpURLConnection fetchUrlConnection(URL url, Proxy proxy) throws IOException {
        if (customStreamHandler != null) {
            if (customStreamHandler.handles(url)) {
                return proxy != null
                        ? (HttpURLConnection) customStreamHandler
                        .openConnection(url, proxy)
                        : (HttpURLConnection) customStreamHandler
                        .openConnection(url);
            }
        }
        return proxy != null ? (HttpURLConnection) url.openConnection(proxy)
                : (HttpURLConnection) url.openConnection();
    }
}
