// Stand-in for the mini-game ad SDK of the mini-app runtime (com.baidu.swan.game.ad, a host program and an ad service, not served): the host's HTTP
// client that the ad SDK sends its logs with. No ad log is sent here, so none of it is called.
package com.baidu.swan.game.ad.interfaces;

public interface IHttpRequest {
}
