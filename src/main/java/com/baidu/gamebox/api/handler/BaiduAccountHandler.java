package com.baidu.gamebox.api.handler;

/**
 * Callbacks of the account sign-in and its access token.
 */
public class BaiduAccountHandler {
    public interface LoginCallback {
        void onSuccess();

        void onFailure();
    }

    public interface AccessTokenCallback {
        void onSuccess(String accessToken);

        void onFailure();
    }
}
