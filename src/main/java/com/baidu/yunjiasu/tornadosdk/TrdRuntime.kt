/*
 * Process-wide state shared by Tornado and its receiver: credentials and options from `start`, the
 * inited and running flags, the event callback, and stats updated from broadcasts.
 */
package com.baidu.yunjiasu.tornadosdk

object TrdRuntime {
    var ak = ""
    var sk = ""
    var uuid = ""
    var pack = "10000"
    var region = "JP"
    var running = false
    var allowedAllApp = false
    var allowedGooglePlay = false
    var inited = false
    var cb: Callback<TornadoRunningEvent>? = null

    // stat
    var loss: Long = 0
    var latency: Long = 0
    var optimizerate: Long = 0
}
