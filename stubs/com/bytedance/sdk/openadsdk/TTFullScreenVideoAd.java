// Stand-in for the CSJ ad SDK (com.bytedance.sdk.openadsdk): a loaded full-screen video ad (filled
// only when a test fills one, see TTAdNative).
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public interface TTFullScreenVideoAd {

    interface FullScreenVideoAdInteractionListener {
        void onAdClose();
    }

    void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener);

    void showFullScreenVideoAd(Activity activity);
}
