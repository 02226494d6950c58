/*
 * Runs a VPN service on behalf of an Activity. `init` must come first: it stores the activity and
 * sets the flag that `start` checks. `start` registers a receiver for the service's status
 * broadcasts and copies credentials and options into `TrdRuntime`. After 100 ms it binds
 * `TrdVpnService` with the same values as intent extras. Broadcasts then flow back: START_OK sets
 * running, START_FAIL clears it and calls `stop`, and the data actions update the stats that
 * `status()` reads. `stop` unregisters, asks the bound interface to stop, unbinds, clears running
 * and reports TRD_STOP_OK.
 */
package com.baidu.yunjiasu.tornadosdk

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.util.Log

@SuppressLint("StaticFieldLeak")
object Tornado {

    lateinit var activity: Activity
    /**
     * Set and cleared only by `serviceConnection`, so it stays null until the bind connects;
     * `stop` then skips the remote stop call.
     */
    private var trdVpnInterface: ITrdVpnInterface? = null

    /**
     * Synchronized on the Tornado object because both callers and the broadcast receiver change
     * the flag.
     */
    @Synchronized
    fun setRunning(value: Boolean) {
        TrdRuntime.running = value
    }

    @Synchronized
    fun getRunning(): Boolean {
        return TrdRuntime.running
    }

    fun setAllowedAllApp(value: Boolean) {
        TrdRuntime.allowedAllApp = value
    }

    fun setAllowedGooglePlay(value: Boolean) {
        TrdRuntime.allowedGooglePlay = value
    }

    fun init(activity: Activity) {
        this.activity = activity
        TrdRuntime.inited = true
    }

    fun setStateCallback(cb: Callback<TornadoRunningEvent>) {
        TrdRuntime.cb = cb
    }

    /**
     * Returns without binding if `init` was not called or a start already succeeded. Running only
     * turns true on START_OK, so a second call made before that broadcast also proceeds.
     */
    fun start(ak: String, sk: String, uuid: String, packageName: String, region: String) {
        if (!TrdRuntime.inited) {
            Log.d("TRD", "--- Not init")
            return
        }
        if (getRunning()) {
            Log.d("TRD", "--- Vpn running")
            return
        }
        // unRegisterReceiver
        try {
            // Unregistering first keeps repeated starts from registering the receiver twice; the
            // exception thrown when it was not registered is ignored.
            activity.unregisterReceiver(broadcastReceiver)
        } catch (e: Exception) {}
        // regRecv
        try {
            val filter = IntentFilter()
            filter.addAction(Action.START_OK)
            filter.addAction(Action.START_FAIL)
            filter.addAction(Action.DATA_LOSS)
            filter.addAction(Action.DATA_LATENCY)
            filter.addAction(Action.DATA_OPTIMIZERATE)
            // On Android 13 and later, RECEIVER_NOT_EXPORTED keeps the receiver from getting
            // broadcasts sent by other apps.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                activity.registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
            } else {
                activity.registerReceiver(broadcastReceiver, filter)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        TrdRuntime.ak = ak
        TrdRuntime.sk = sk
        TrdRuntime.uuid = uuid
        TrdRuntime.pack = packageName
        TrdRuntime.region = region
        Log.d("TRD", "--- Set Region=$region, Game=$packageName")

        // The same values go to the service both through `TrdRuntime` and as extras.
        val intent = Intent(activity, TrdVpnService::class.java)
            .putExtra("pack", packageName)
            .putExtra("region", region)
            .putExtra("ak", ak)
            .putExtra("sk", sk)
            .putExtra("uuid", uuid)
            .putExtra("allowedAllApp", TrdRuntime.allowedAllApp)
            .putExtra("allowedGooglePlay", TrdRuntime.allowedGooglePlay)

        // bindService
        handler.postDelayed({
            // BIND_AUTO_CREATE creates the service if it is not running; only the boolean result
            // of the bind request is logged.
            Log.d("TRD", "--- bindService:" + activity.bindService(intent,serviceConnection, Context.BIND_AUTO_CREATE))
        }, 100)
    }

    /**
     * Each step catches its own errors, so `stop` can be called even when nothing was started.
     * Unbinding sits in `finally` so it happens even if the remote stop throws.
     */
    fun stop() {
        try {
            activity.unregisterReceiver(broadcastReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            trdVpnInterface?.stop()
        } catch (e: Exception) {
        } finally {
            try {
                activity.unbindService(serviceConnection)
            } catch (e: Exception) {}
        }
        setRunning(false)
        TrdRuntime.cb?.onEvent(TornadoRunningEvent.TRD_STOP_OK)
        Log.d("TRD", "--- Vpn stop")
    }

    /**
     * One instance is reused, so callers that keep the returned object see later updates.
     */
    private var trdStat = TornadoNetworkStatus(0.0f, 0.0f, 0.0f)
    /**
     * The no-argument Handler uses the Looper of the thread that first touches Tornado, so that
     * thread needs one.
     */
    private var handler = Handler()

    fun status(): TornadoNetworkStatus {
        // Stats are stored as Long and converted to Float here.
        trdStat.Latency = TrdRuntime.latency.toFloat()
        trdStat.Loss = TrdRuntime.loss.toFloat()
        trdStat.OptimizeRate = TrdRuntime.optimizerate.toFloat()
        return trdStat
    }

    fun running(): Boolean {
        return getRunning()
    }

    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A null intent matches no branch and is ignored.
            when (intent?.action) {
                Action.START_OK -> {
                    setRunning(true)
                    TrdRuntime.cb?.onEvent(TornadoRunningEvent.TRD_START_OK)
                    Log.d("TRD", "--- START_OK")
                }
                Action.START_FAIL -> {
                    setRunning(false)
                    TrdRuntime.cb?.onEvent(TornadoRunningEvent.TRD_START_FAIL)
                    // `stop` also reports TRD_STOP_OK, so a failed start delivers START_FAIL and
                    // then STOP_OK to the callback.
                    stop()
                    Log.d("TRD", "--- START_FAIL")
                }
                Action.DATA_LOSS -> if (intent != null) {
                    // Values arrive as strings; a missing or non-numeric value leaves the previous
                    // stat unchanged.
                    var tmp = intent.getStringExtra("TRD_LOSS")
                    tmp?.toLongOrNull()?.let { TrdRuntime.loss = it }
                }
                Action.DATA_LATENCY -> if (intent != null) {
                    var tmp = intent.getStringExtra("TRD_LATENCY")
                    tmp?.toLongOrNull()?.let { TrdRuntime.latency = it }
                }
                Action.DATA_OPTIMIZERATE -> if (intent != null) {
                    var tmp = intent.getStringExtra("TRD_OPTIMIZERATE")
                    tmp?.toLongOrNull()?.let { TrdRuntime.optimizerate = it }
                }
            }
        }
    }

    // service connection
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {
            trdVpnInterface = null
        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            trdVpnInterface = ITrdVpnInterface.Stub.asInterface(service)
        }
    }

    // service constants
    object Action {
        /**
         * These action strings must match what the service broadcasts, or the receiver never
         * fires.
         */
        const val START_OK = "com.baidu.yunjiasu.tornadosdk.vpnservice.START_OK"
        const val START_FAIL = "com.baidu.yunjiasu.tornadosdk.vpnservice.START_FAIL"
        const val DATA_LOSS = "com.baidu.yunjiasu.tornadosdk.vpnservice.DATA.LOSS"
        const val DATA_LATENCY = "com.baidu.yunjiasu.tornadosdk.vpnservice.DATA.LATENCY"
        const val DATA_OPTIMIZERATE = "com.baidu.yunjiasu.tornadosdk.vpnservice.DATA.OPTIMIZERATE"
    }
}
