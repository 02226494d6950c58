// Stand-in for the passport sign-in SDK (com.baidu.sapi2): the sign-in and account-centre pages.
// Sign-in is not available: every attempt fails through the listener.
package com.baidu.sapi2;

import android.content.Context;

import com.baidu.sapi2.shell.listener.WebAuthListener;
import com.baidu.sapi2.shell.result.WebAuthResult;

public final class PassportSDK {

    /** Result code of a sign-in that could not be done. */
    public static final int ERROR_LOGIN_UNAVAILABLE = -1;

    private static final PassportSDK sInstance = new PassportSDK();

    private PassportSDK() {
    }

    public static PassportSDK getInstance() {
        return sInstance;
    }

    public void startLogin(Context context, WebAuthListener listener) {
        WebAuthResult result = new WebAuthResult();
        result.setResultCode(ERROR_LOGIN_UNAVAILABLE);
        result.setResultMsg("sign-in is not available");
        listener.onFailure(result);
    }

    public void loadAccountCenter(Context context, String bduss) {
    }
}
