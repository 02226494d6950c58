/*
 * Helpers for the VPN service: a plain alert dialog, the first address of a named interface that
 * is not link-local, and the choice of one IPv4 default gateway across all networks known to
 * ConnectivityManager. getDefaultGateway collects one IPv4 default route per network through
 * findIPv4DefaultRoute and then picks among them by their count and interface name.
 */
package com.baidu.yunjiasu.tornadosdk

import android.app.AlertDialog
import android.content.Context
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.RouteInfo
import android.util.Log
import java.net.Inet4Address
import java.net.NetworkInterface
import java.net.SocketException

fun showAlert(context: Context, msg: String) {
    AlertDialog.Builder(context).setTitle("Message").setMessage(msg).setPositiveButton("Ok") { _, _ -> }.show()
}

// get local IP when tun0 based
@Throws(SocketException::class)
fun getInetAddressByName1ST(devName: String): String? {
    // An unknown name gives null here. Addresses come in enumeration order, so on a dual-stack
    // interface the result may be IPv4 or IPv6.
    val nif = NetworkInterface.getByName(devName)
    if (nif != null) {
        val addrs = nif.inetAddresses

        while (addrs.hasMoreElements()) {
            val addr = addrs.nextElement()
            if (addr != null && !addr.isLinkLocalAddress) {
                return addr.hostAddress
            }
        }
    }
    return null
}

// Get ipV4 default route
fun findIPv4DefaultRoute(prop: LinkProperties): RouteInfo? {
    for (route in prop.routes) {
        // Returns only the first matching route of the network.
        if (route.isDefaultRoute && route.gateway is Inet4Address) return route
    }
    return null
}

// get default gateway
fun getDefaultGateway(ctx: Context): RouteInfo? {
    val defaultsGW = ArrayList<RouteInfo>()
    val cm = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    for (network in cm.allNetworks) {
        val lp = cm.getLinkProperties(network)
        if (lp != null) {
            val gw = findIPv4DefaultRoute(lp)
            // Routes whose gateway is the wildcard address are skipped.
            if (gw != null && !gw.gateway.isAnyLocalAddress) {
                defaultsGW.add(gw)
                Log.d("###", "Find default gateway(" + defaultsGW.size + "): " + gw.`interface` + ":" + gw.gateway)
            }
        }
    }
    // With one candidate, that candidate wins. With several, the first whose interface name
    // contains wlan wins, e.g. wlan0 over rmnet0; otherwise the first one found wins, and no
    // candidates give null.
    if (defaultsGW.size == 1) {
        val gwRoute = defaultsGW[0]
        Log.d("###", "Return default gateway(1/1): " + gwRoute.`interface` + ":" + gwRoute.gateway)
        return gwRoute
    }
    for (gwRoute in defaultsGW) {
        if (gwRoute.`interface`.contains("wlan")) {
            Log.d("###", "Return default gateway(wlan): " + gwRoute.`interface` + ":" + gwRoute.gateway)
            return gwRoute
        }
    }
    if (defaultsGW.size >= 1) {
        val gwRoute = defaultsGW.get(0)
        Log.d("###", "Return default gateway(1st): " + gwRoute.`interface` + ":" + gwRoute.gateway)
        return gwRoute
    }
    return null
}
