// Stand-in for the mini-game ad SDK of the mini-app runtime (com.baidu.swan.game.ad, a host program and an ad service, not served): the conversion logs
// to the ad network. No ad network is reached here: each log goes to the device log and is kept in
// memory, in order, for a look.
package com.baidu.swan.game.ad.statistics;

import android.util.Log;

import com.baidu.swan.game.ad.entity.AdElementInfo;
import com.baidu.swan.game.ad.interfaces.IHttpRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GdtAdStatisticsManager {

    private static final List<AdReportInfo> sSent = Collections.synchronizedList(new ArrayList<>());

    private GdtAdStatisticsManager() {
    }

    public static void sendConversionLog(AdReportInfo info, AdElementInfo ad, IHttpRequest request) {
        Log.d("GdtAdStatistics", "conversion " + info.mConversionAction + " click " + info.mClickId
                + " package " + (ad == null ? null : ad.getPackageName()));
        sSent.add(info);
    }

    /**
     * The conversion logs given so far, oldest first.
     */
    public static List<AdReportInfo> sent() {
        return new ArrayList<>(sSent);
    }
}
