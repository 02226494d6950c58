/*
 * Mutable defaults for setting up a VPN interface: address, DNS server, route, MTU, name, game and
 * region.
 */
package com.baidu.yunjiasu.tornadosdk

object TrdDefaultConf {
    var Addr = "10.233.233.233"
    var AddrPrefixLength = 30
    var DnsServer = "9.9.9.9"
    var Route = "0.0.0.0"
    var RoutePrefixLength = 0
    var Game = "10000"
    var Mtu = 1500
    var Name = "Tornado"
    var Region = "AUTO"
}
