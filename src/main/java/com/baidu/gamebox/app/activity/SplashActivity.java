/*
 * Shows the splash layout for three seconds, then opens HomeActivity and finishes.
 */
package com.baidu.gamebox.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.baidu.yunapp.R;
import com.daldato.optimizer.base.CallbackHandler;
import com.daldato.optimizer.base.DxActivity;

public class SplashActivity extends DxActivity implements CallbackHandler.MessageCallback {

    private CallbackHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        handler = new CallbackHandler(this);
        // Message code 1 reaches handleMessage through CallbackHandler after 3000 ms and is the
        // only code that starts home; any other code is ignored.
        handler.sendEmptyMessageDelayed(1, 3000L);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                Intent intent = new Intent(this, HomeActivity.class);
                startActivity(intent);
                // finish keeps the splash out of the back stack, so back from home does not return
                // here.
                finish();
                break;
            default:
                break;
        }
    }

}
