// Stand-in for the ad SDK's player-control icon type (com.baidu.mobads, not served): the four
// icons of a linear video ad's controls.
package com.baidu.mobads.interfaces;

import android.graphics.Bitmap;

public interface IXAdResource4LinearInventory {

    Bitmap getMuteOn();

    Bitmap getMuteOff();

    Bitmap getFullScreenOn();

    Bitmap getFullScreenOff();
}
