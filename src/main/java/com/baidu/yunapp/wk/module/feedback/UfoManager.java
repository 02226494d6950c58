/*
 * Opens feedback and FAQ screens from a feedback SDK. Each entry point first runs a one-time,
 * thread-guarded SDK setup that registers the device id and applies app theme colors, then starts
 * the activity for an SDK-built intent under a fixed channel id.
 */
package com.baidu.yunapp.wk.module.feedback;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.baidu.gamebox.common.utils.DeviceUtils;
import com.baidu.ufosdk.UfoSDK;
import com.baidu.yunapp.wk.R;

public class UfoManager {
    public static final int CHANNEL_ID_GAME_FRAGMENT = 33747;
    public static final int CHANNEL_ID_MY_FRAGMENT = 33746;
    public static final int CHANNEL_ID_MINI_GAME = 35201;
    public static final int CHANNEL_ID_BOOSTER = 35434;

    public static final Object sInitLock = new Object();
    public static volatile boolean sInited = false;

    /**
     * Double-checked lock. The volatile flag lets later calls skip the lock, and the second check
     * under the lock stops two racing threads from both initializing. The flag is set only after
     * initUfo returns, so if it throws the flag stays false and the next call retries.
     */
    public static void ensureInit(Context context) {
        if (!sInited) {
            synchronized (sInitLock) {
                if (!sInited) {
                    initUfo(context);
                    sInited = true;
                }
            }
        }
    }

    public static void initUfo(Context context) {
        UfoSDK.init(context);
        UfoSDK.setBaiduCuid(DeviceUtils.getCUID());
        UfoSDK.setListBgColor(ContextCompat.getColor(context, R.color.wk_common_bkg));
        UfoSDK.setListDividerColor(ContextCompat.getColor(context, R.color.dividerColor));
        UfoSDK.setSentBtnTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
    }

    /**
     * The caller picks the channel, for example CHANNEL_ID_GAME_FRAGMENT; the booster and help
     * entries use fixed channels instead.
     */
    public static final void startFeedBackGame(Context context, int channelId) {
        ensureInit(context);
        Intent intent = UfoSDK.getFeedbackManualIntent(context, channelId);
        context.startActivity(intent);
    }

    public static final void startFeedBooster(Context context) {
        ensureInit(context);
        UfoSDK.setFaceBottomEntrance(1);
        Intent intent = UfoSDK.getFeedbackManualIntent(context, CHANNEL_ID_BOOSTER);
        context.startActivity(intent);
    }

    public static final void startHelpAndFeedback(Context context) {
        ensureInit(context);
        UfoSDK.setFaceBottomEntrance(1);
        Intent intent = UfoSDK.getStartFaqIntent(context, CHANNEL_ID_MY_FRAGMENT, 0);
        context.startActivity(intent);
    }
}
