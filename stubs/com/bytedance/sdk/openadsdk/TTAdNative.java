// Stand-in for the CSJ ad SDK (com.bytedance.sdk.openadsdk): the ad loader. No ad is filled, so
// each load answers its listener's onError with the no-ad code; only a test's own call
// (fillRewardVideos) makes rewarded videos load.
package com.bytedance.sdk.openadsdk;

import java.util.List;

public class TTAdNative {

    /** The SDK's "no ad filled" error. */
    public static final int ERROR_NO_AD = 20001;
    private static final String MSG_NO_AD = "no ad filled";

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);
    }

    private static volatile int sRewardVideos;

    /**
     * For tests only: the next count rewarded-video loads are filled.
     */
    public static void fillRewardVideos(int count) {
        sRewardVideos = count;
    }

    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        if (sRewardVideos > 0) {
            sRewardVideos--;
            listener.onRewardVideoAdLoad(new TTRewardVideoAd());
        } else {
            listener.onError(ERROR_NO_AD, MSG_NO_AD);
        }
    }

    public void loadSplashAd(AdSlot slot, SplashAdListener listener, int timeoutMs) {
        listener.onError(ERROR_NO_AD, MSG_NO_AD);
    }

    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        listener.onError(ERROR_NO_AD, MSG_NO_AD);
    }

    public void loadInteractionExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        listener.onError(ERROR_NO_AD, MSG_NO_AD);
    }

    public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
        listener.onError(ERROR_NO_AD, MSG_NO_AD);
    }
}
