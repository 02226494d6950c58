package com.baidu.yunapp.wk;

import android.app.Application;

import com.baidu.yunapp.wk.module.router.WKRouterManager;

import core.common.utils.app.AppContextProvider;

/**
 * The app's process start: fills the application-context holder that the modules read and sets up
 * the URI router. The SDKs are initialised later, once the user has accepted the agreement
 * (home.ContractSuc).
 */
public class WKApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppContextProvider.init(this);
        WKRouterManager.init(this);
    }
}
