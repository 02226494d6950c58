/*
 * A mutable holder for loss, latency and optimize rate, filled in by `Tornado.status()`.
 */
package com.baidu.yunjiasu.tornadosdk

data class TornadoNetworkStatus (var Loss: Float, var Latency: Float, var OptimizeRate: Float)
