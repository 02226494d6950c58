// Stand-in for the CSJ ad SDK (com.bytedance.sdk.openadsdk): the ad loader. No ad is filled, so
// each load answers its listener's onError with the no-ad code; only a test's own call
// (fillRewardVideos, fillFullScreenVideos) makes rewarded or full-screen videos load.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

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

    private static volatile int sFullScreenVideos;
    private static final List<Activity> sFullScreenShown = new CopyOnWriteArrayList<>();

    /**
     * For tests only: the next count full-screen video loads are filled.
     */
    public static void fillFullScreenVideos(int count) {
        sFullScreenVideos = count;
        sFullScreenShown.clear();
    }

    /**
     * For tests only: the pages that filled full-screen videos were shown on, oldest first.
     */
    public static List<Activity> fullScreenShown() {
        return new ArrayList<>(sFullScreenShown);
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
        if (sFullScreenVideos > 0) {
            sFullScreenVideos--;
            listener.onFullScreenVideoAdLoad(new TTFullScreenVideoAd() {
                private FullScreenVideoAdInteractionListener mListener;

                @Override
                public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener l) {
                    mListener = l;
                }

                // Shown, it plays nothing: the video closes at once.
                @Override
                public void showFullScreenVideoAd(Activity activity) {
                    sFullScreenShown.add(activity);
                    if (mListener != null) {
                        mListener.onAdClose();
                    }
                }
            });
        } else {
            listener.onError(ERROR_NO_AD, MSG_NO_AD);
        }
    }
}
