/*
 * Entry screen that first runs a launcher-duplicate check, then hands control to UserContract and
 * waits for onContractFinished. Acceptance runs ContractSuc.init and the splash ad in the adView
 * container. When the ad flow calls back, SPLASH_END is posted with a 300 ms delay, and
 * handleMessage leads to either HomeTabActivity or GuideActivity. Declining closes the screen.
 */
package com.baidu.yunapp.wk.home;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.daldato.optimizer.base.CallbackHandler;

import com.baidu.yunapp.wk.R;
import com.baidu.yunapp.wk.base.WKAppConfigMgr;
import com.baidu.yunapp.wk.module.ad.CsjConfig;
import com.baidu.yunapp.wk.module.game.VersionSetting;
import com.baidu.yunapp.wk.repoter.MtjStatsHelper;
import com.daldato.optimizer.base.BaseActivity;

/**
 * 启动页面
 */
public class SplashActivity extends BaseActivity implements
        CallbackHandler.MessageCallback, UserContract.Callback {
    public static final String TAG = "SplashActivity";

    public static final int SPLASH_END = 1;

    public CallbackHandler mHandler;

    public static final int NON_SPLASH_TIME = 300;
    //广告容器
    public FrameLayout adView;

    /**
     * 克隆Intent
     *
     * @param targetIntent
     */
    private void cloneIntent(Intent targetIntent) {
        try {
            Intent srcIntent = getIntent();
            if (null == srcIntent) {
                return;
            }
            targetIntent.putExtras(srcIntent);
            targetIntent.setAction(srcIntent.getAction());
        } catch (Exception e) {
            // do nothing
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == SPLASH_END) {
            goToMain();
        }
    }

    /**
     * 跳转主界面
     */
    private void goToMain() {
        realGoMain();
    }

    /**
     * 跳转的真正处理
     */
    private void realGoMain() {
        // A true result from isShowGuide goes straight to HomeTabActivity and false goes to
        // GuideActivity. Both routes copy the launching extras and action and finish this screen.
        if (WKAppConfigMgr.isShowGuide(this)) {
            Intent target = new Intent(this, HomeTabActivity.class);
            cloneIntent(target);
            startActivity(target);
            finish();
        } else {
            Intent intent = new Intent(this, GuideActivity.class);
            cloneIntent(intent);
            startActivity(intent);
            finish();
        }
    }

    private Boolean isAndroid5() {
        return Build.VERSION.SDK_INT >= 21; // 5.0以上版本
    }

    // ========================= LifeCircle 管理 =========================== //
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        adView = findViewById(com.baidu.yunapp.R.id.ad_root);

        VersionSetting.INSTANCE.versionSettingInit();
        // Android 5.0以上，不是任务栈根且由桌面主入口启动时，直接结束本页面
        if (isAndroid5() && !isTaskRoot() && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && getIntent().getAction() != null
                && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
            // Reached when this activity is not its task's root yet was launched by the
            // MAIN/LAUNCHER intent, meaning the app's task already exists; finishing here skips
            // the splash and contract flow.
            finish();
            return;
        }

        // Created before UserContract.init so the handler exists whenever the contract callback
        // schedules SPLASH_END.
        mHandler = new CallbackHandler(this);

        UserContract.init(getActivity(), this);

        MtjStatsHelper.reportEvent("page_splash");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onContractFinished(boolean isChecked) {
        //更新UI(广告的初始化和开机动画)
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This body runs through runOnUiThread, so SDK init, the ad view and finish happen
                // on the main thread whichever thread reports the contract result.
                if (isChecked) {
                    ContractSuc.INSTANCE.init();
                    CsjConfig app = CsjConfig.INSTANCE;
                    app.initSplashAd(SplashActivity.this, adView, () -> {
                        // Posts SPLASH_END after NON_SPLASH_TIME (300 ms); handleMessage then
                        // calls goToMain.
                        mHandler.sendEmptyMessageDelayed(SPLASH_END, NON_SPLASH_TIME);
                        return null;
                    });

                } else {
                    // Declining the contract closes the splash unless it is already finishing.
                    if (!isFinishing()) {
                        finish();
                    }
                }
            }
        });
    }
}
