/*
 * Works as a pass-through screen. On creation it hands itself to
 * DefaultUriRequest.startFromProxyActivity to start routing, and it finishes itself when routing
 * reports success or error.
 */
package com.baidu.yunapp.wk.module.router;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sankuai.waimai.router.common.DefaultUriRequest;
import com.sankuai.waimai.router.core.OnCompleteListener;

import com.daldato.optimizer.base.BaseActivity;
import com.sankuai.waimai.router.core.UriRequest;

//路由代理中转activity
public class UriProxyActivity extends BaseActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishing in both callbacks means the proxy screen does not stay open after routing,
        // whatever the outcome.
        DefaultUriRequest.startFromProxyActivity(this, new OnCompleteListener() {
            @Override
            public void onSuccess(@NonNull UriRequest request) {
                finish();
            }

            @Override
            public void onError(@NonNull UriRequest request, int errorCode) {
               finish();
            }
        });
    }
}
