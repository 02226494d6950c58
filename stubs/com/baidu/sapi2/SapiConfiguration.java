// Stand-in for the passport sign-in SDK (com.baidu.sapi2): the product line settings given at init.
package com.baidu.sapi2;

import android.content.Context;

public final class SapiConfiguration {

    private String mTpl;
    private String mAppId;
    private String mAppSignKey;

    public static class Builder {
        private final SapiConfiguration mConfig = new SapiConfiguration();

        public Builder(Context context) {
        }

        public Builder setProductLineInfo(String tpl, String appId, String appSignKey) {
            mConfig.mTpl = tpl;
            mConfig.mAppId = appId;
            mConfig.mAppSignKey = appSignKey;
            return this;
        }

        public SapiConfiguration build() {
            return mConfig;
        }
    }
}
