// Stand-in for the CSJ ad SDK (com.bytedance.sdk.openadsdk): a rewarded video. Shown, it plays
// nothing: the reward is granted and the video closes at once.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public class TTRewardVideoAd {

    public interface RewardAdInteractionListener {
        void onRewardVerify(boolean rewardVerify);

        void onAdClose();
    }

    private RewardAdInteractionListener mListener;

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        mListener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        if (mListener != null) {
            mListener.onRewardVerify(true);
            mListener.onAdClose();
        }
    }
}
