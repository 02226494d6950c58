// Stand-in for the mini-game ad SDK of the mini-app runtime (com.baidu.swan.game.ad, a host program and an ad service, not served): one conversion log:
// the ad click it belongs to and the stage reached ("1" clicked, "2" downloaded, "3" installed).
package com.baidu.swan.game.ad.statistics;

public class AdReportInfo {
    public String mClickId;
    public String mConversionAction;
}
