/*
 * Runs a device VPN whose tunnel traffic is handed to the native Tun2tornado engine. A start or a
 * bind passes its Intent to start, which runs setupVPN at most once per process. setupVPN reads
 * the region, the package, the keys and the app-filter flags from the extras and initialises the
 * engine on the calling thread. On one worker thread it then builds the tun interface, finds the
 * tun0 address and the default gateway, and calls startTornado with the tunnel's descriptor. The
 * engine calls back through the nested Service class to protect its own sockets and to report
 * status, which is rebroadcast as Intents, and bound clients get a TrdVpnInterface whose stop
 * tears everything down and exits the process.
 */
package com.baidu.yunjiasu.tornadosdk

import android.content.Intent
import android.content.pm.PackageManager
import android.net.VpnService
import android.os.IBinder
import android.os.ParcelFileDescriptor
import android.util.Log
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.system.exitProcess
import tun2tornado.Tun2tornado
import tun2tornado.VpnServiceCtl

class TrdVpnService : VpnService() {

    /**
     * One worker thread runs the tunnel setup and the startTornado call, so they stay off the
     * thread that delivers the service callbacks.
     */
    private val executorService: ExecutorService = Executors.newFixedThreadPool(1)

    /**
     * Holds the tunnel descriptor from establish(). It is null until setup succeeds and again
     * after a failed start or a stop. The worker thread writes it and stopVPN reads it.
     */
    private var pfd: ParcelFileDescriptor? = null

    /**
     * Set on the first start and never cleared, so later start or bind calls do nothing, even when
     * the first call came with a null Intent.
     */
    private var running = false

    // stop VPN
    private fun stopVPN() {
        // The order is: refuse new worker tasks, stop the engine, then close the tunnel descriptor
        // before the service stops; exitProcess ends the process, so no service state outlives
        // this call.
        executorService.shutdown()
        Tun2tornado.stopTornado()
        pfd?.close()
        pfd = null
        stopSelf()
        Log.d("TRD_SC", " --- end stopVPN")
        exitProcess(0)
    }

    // set up VPN
    private fun setupVPN(intent: Intent) {

        //callback service
        val Service = Service(this)
        // Every extra must be present with the expected type; a missing extra fails the !! or the
        // cast with an exception.
        val selectedNode = intent!!.extras!!.get("region") as String
        val gameNet = intent!!.extras!!.get("pack") as String
        val ak = intent!!.extras!!.get("ak") as String
        val sk = intent!!.extras!!.get("sk") as String
        val uuid = intent!!.extras!!.get("uuid") as String
        val allowedAllApp = intent!!.extras!!.get("allowedAllApp") as Boolean
        val allowedGooglePlay = intent!!.extras!!.get("allowedGooglePlay") as Boolean

        Log.d("TRD_SC", "--- Set Region=" + selectedNode + ", Game=" + gameNet)

        // Engine init runs on the caller's thread. A false result or an exception ends setup here,
        // before any tunnel or worker task exists.
        try {
            // init tornado
            if (!Tun2tornado.initTornado(ak, sk, uuid, "debug", "stdout")) {
                Log.e("TRD", " --- Tun2tornado.initTornado() failed")
                return
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            return
        }

        executorService.submit(Runnable {

            val vpnServiceBuilder = Builder()
                    //set session name
                    .setSession(TrdDefaultConf.Name)
                    .setMtu(TrdDefaultConf.Mtu)
                    //set local IP and prefix length
                    .addAddress(TrdDefaultConf.Addr, TrdDefaultConf.AddrPrefixLength)
                    //set DNS server
                    .addDnsServer(TrdDefaultConf.DnsServer)
                    //set route for VPN
                    .addRoute(TrdDefaultConf.Route, TrdDefaultConf.RoutePrefixLength)

            // When allowedAllApp is true no allow-list is set, so every app's traffic uses the
            // tunnel. Otherwise only the game package and the listed packages that are installed
            // use it.
            if (!allowedAllApp) {
                try {
                    // A missing game package is fatal: the start-fail broadcast is sent and the
                    // service stops. Absent packages in the loops below are skipped.
                    vpnServiceBuilder.addAllowedApplication(gameNet)
                } catch (e: PackageManager.NameNotFoundException) {
                    Log.e("TRD", "--- game package not found: " + gameNet)
                    application.sendBroadcast(Intent("com.baidu.yunjiasu.tornadosdk.vpnservice.START_FAIL"))
                    stopSelf()
                    return@Runnable
                }
                //allow requested packages (those that this device has: another one throws)
                for (packet in RequestPackages.INSTANCE.packages) {
                    try {
                        vpnServiceBuilder.addAllowedApplication(packet)
                    } catch (e: PackageManager.NameNotFoundException) {}
                }
                //playstore
                if (allowedGooglePlay) {
                    try {
                        vpnServiceBuilder.addAllowedApplication("com.android.vending")
                    } catch (e: PackageManager.NameNotFoundException) {}
                }
            }

            // establish() gives null, for example when VPN permission has not been granted; the
            // service then stops here.
            pfd = vpnServiceBuilder.establish()

            if (pfd == null) {
                Log.e("TRD", "--- establish() failed ")
                stopSelf()
                return@Runnable
            }
            // get address of tun0
            val tunIp = getInetAddressByName1ST("tun0")

            var strDefaultGW: String? = null
            // get default gateway
            val defaultRoute = getDefaultGateway(this)
            if (defaultRoute != null) {
                strDefaultGW = defaultRoute.gateway?.hostAddress
            }

            Log.d("TRD_SC", "--- Set Gateway=" + strDefaultGW + ", tunIP=" + tunIp)
            // Only the raw descriptor number is passed, and pfd still owns it. Success is reported
            // later through notify with TRD_START_OK.
            if (!Tun2tornado.startTornado(strDefaultGW, tunIp, pfd!!.fd, Service, selectedNode, gameNet)) {
                Log.d("TRD_SC", " --- Tun2tornado.startTornado() failed")
                val intentAlert = Intent("com.baidu.yunjiasu.tornadosdk.vpnservice.START_FAIL")
                application.sendBroadcast(intentAlert)
                pfd?.close()
                pfd = null
                stopSelf()
                return@Runnable
            }

            Log.d("TRD_SC", " --- Tun2tornado.startTornado blocking stop")
        })
    }

    private fun start(intent: Intent?) {
        Log.d("TRD_SC", "--- Vpn running")
        // Only the first call proceeds. A null Intent still consumes that one chance, because
        // running is set before the check.
        if (running) return
        running = true
        //開始網路轉換
        if (intent == null) {
            return
        }
        setupVPN(intent)
    }

    override fun onCreate() {
        super.onCreate()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d("TRD_SC", " --- onStartCommand")
        start(intent)
        // START_NOT_STICKY means the system does not recreate the service after killing it.
        return android.app.Service.START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? {
        Log.d("TRD_SC", " --- onBind")
        start(intent)
        // Binding also starts the tunnel from the bind Intent's extras and returns the stop
        // interface.
        return binder
    }

    override fun onUnbind(intent: Intent?): Boolean {
        Log.d("TRD_SC", " --- onUnbind")
        return super.onUnbind(intent)
    }

    private val binder = TrdVpnInterface(this)

    /**
     * Callback handed to the engine. protect keeps an engine socket outside the tunnel so that its
     * traffic does not loop back in, and notify turns engine events into broadcasts.
     */
    class Service(service: TrdVpnService) : VpnServiceCtl {
        private val vpnService = service
        override fun protect(fd: Long): Boolean {
            Log.d("TRD_SC", "### Protected FD: " + fd)
            return vpnService.protect(fd.toInt())
        }

        override fun notify(event: String?, err: String?) {
            // Unknown events are ignored. For the failure events, err holds the error text; for
            // the metric events, it carries the value.
            when (event) {
                "TRD_STOP_OK" -> {
                    Log.d("TRD_SC", "--- notify:" + "TRD_STOP_OK")
                }
                "TRD_START_OK" -> {
                    val intentAlert = Intent("com.baidu.yunjiasu.tornadosdk.vpnservice.START_OK")
                    vpnService.sendBroadcast(intentAlert)
                    Log.d("TRD_SC", "--- notify:" + "TRD_START_OK")
                }
                "TRD_START_FAILED" -> {
                    val intentAlert = Intent("com.baidu.yunjiasu.tornadosdk.vpnservice.START_FAIL")
                    vpnService.sendBroadcast(intentAlert)
                    Log.e("TRD_SC", "--- notify:" + "TRD_START_FAILED" + " Fail to start trd-vpn-service, err: " + err)
                }
                "TRD_ERROR" -> Log.e("TRD_SC", "--- Get err: " + err)
                "TRD_STOP_FAILED" ->  Log.e("TRD_SC", "--- notify:" + "TRD_STOP_FAILED" + " Fail to stop trd-vpn-service, err: " + err)
                "TRD_LATENCY" -> {
                    val intentAlert: Intent;
                    // An err that contains 999 anywhere, such as "999" or "1999", is broadcast as
                    // "0"; any other value, null included, is forwarded unchanged.
                    if (err?.contains("999") == true) {
                        intentAlert =
                                Intent("com.baidu.yunjiasu.tornadosdk.vpnservice.DATA.LATENCY")
                                .putExtra("TRD_LATENCY", "0")
                    } else {
                        intentAlert =
                                Intent("com.baidu.yunjiasu.tornadosdk.vpnservice.DATA.LATENCY")
                                        .putExtra("TRD_LATENCY", err)
                    }
                    vpnService.sendBroadcast(intentAlert)
                    if (err != null) Log.d("TRD_SC", "@@@ notify:" + "TRD_LATENCY:" + err)
                }
                "TRD_LOSS" -> {
                    val intentAlert: Intent;
                    // Same rule with 100: "100" or "1000" become "0", while "12" is sent as "12".
                    if (err?.contains("100") == true) {
                        intentAlert =
                                Intent("com.baidu.yunjiasu.tornadosdk.vpnservice.DATA.LOSS")
                                        .putExtra("TRD_LOSS", "0")
                    } else {
                        intentAlert =
                                Intent("com.baidu.yunjiasu.tornadosdk.vpnservice.DATA.LOSS")
                                        .putExtra("TRD_LOSS", err)
                    }
                    vpnService.sendBroadcast(intentAlert)
                    if (err != null) Log.d("TRD_SC", "@@@ notify:" + "TRD_LOSS:" + err)
                }
                "TRD_OPTIMIZERATE" -> {
                    val intentAlert =
                            Intent("com.baidu.yunjiasu.tornadosdk.vpnservice.DATA.OPTIMIZERATE")
                                    .putExtra("TRD_OPTIMIZERATE", err)
                    vpnService.sendBroadcast(intentAlert)
                    if (err != null) Log.d("TRD_SC", "@@@ notify:" + "TRD_OPTIMIZERATE:" + err)
                }
            }
        }
    }

    // Tornado VPN Interface
    class TrdVpnInterface(service: TrdVpnService) : ITrdVpnInterface.Stub() {
        private val vpnService = service
        override fun stop() {
            // Invoked over Binder by a bound client; the call ends the whole service process.
            vpnService.stopVPN()
        }

    }

}
