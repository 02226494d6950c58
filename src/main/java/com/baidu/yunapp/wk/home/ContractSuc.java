/*
 * Runs the app's one-time startup of data and third-party SDKs once the user has accepted the
 * contract. SplashActivity calls init from its contract callback before starting the splash ad.
 * INSTANCE is the single shared object.
 */
package com.baidu.yunapp.wk.home;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import core.common.utils.app.AppContextProvider;

import com.baidu.swan.facade.init.SwanAppInitHelper;
import com.baidu.yunapp.wk.module.game.DataPack;
import com.baidu.yunapp.wk.module.passport.BDPassportPubApi;
import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.brivitor.sdk.BriviTorSdk;

public final class ContractSuc {

    public static final ContractSuc INSTANCE = new ContractSuc();

    /**
     * Called once the user has accepted the contract. The steps run in order, and any Throwable
     * stops the remaining ones and is logged.
     */
    public final void init() {
        Context app = AppContextProvider.getContext();
        try {
            DataPack.INSTANCE.forHeadData();
            // The Swan modules and the ad SDK need an Application, so any other context type skips
            // just these two steps; passport, BriviTor and Glide setup still run.
            if (app instanceof Application) {
                SwanAppInitHelper.initModules((Application) app);
                // 穿山甲广告SDK初始化
                TTAdSdk.init(app, new TTAdConfig.Builder()
                        .appId("YOUR_CSJ_APP_ID")
                        .appName("游帮帮APP")
                        .titleBarTheme(1)
                        .allowShowNotify(true)
                        .debug(true)
                        .directDownloadNetworkType(4)
                        .supportMultiProcess(false)
                        .build());
            }
            //百度通行证初始化
            BDPassportPubApi.getInstance(app);

            //初始化红手指SDK
            BriviTorSdk.init(app);

            // Creating the Glide singleton here moves its setup cost ahead of the first image
            // load.
            Glide.get(app);
        } catch (Throwable throwable) {
            Log.e("ContractSuc", "init failed, remaining steps skipped", throwable);
        }
    }
}
