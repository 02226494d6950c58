package com.daldato.library.dxbase;

import com.daldato.optimizer.utils.TrafficStatsUtils;

/**
 * Tags the traffic of the calling thread with the scene of the request it runs.
 */
public class e_2 {

    private e_2() {
    }

    public static void a(int tag) {
        TrafficStatsUtils.setThreadStatsTag(tag);
    }

    public static void a() {
        TrafficStatsUtils.clearThreadStatsTag();
    }
}
