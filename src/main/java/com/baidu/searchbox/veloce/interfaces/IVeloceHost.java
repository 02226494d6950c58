package com.baidu.searchbox.veloce.interfaces;

import android.os.Bundle;

/**
 * The host app as the runtime sees it: it is told the runtime's statistic events.
 */
public interface IVeloceHost {
    void onStatisticEvent(int event, String packageName, Bundle extra);
}
