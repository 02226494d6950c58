// Stand-in for the passport sign-in SDK (com.baidu.sapi2): the session holder. Nobody is ever
// signed in: there is no session.
package com.baidu.sapi2;

public final class SapiAccountManager {

    private static final SapiAccountManager sInstance = new SapiAccountManager();

    private SapiAccountManager() {
    }

    public static SapiAccountManager getInstance() {
        return sInstance;
    }

    public void init(SapiConfiguration configuration) {
    }

    public boolean isLogin() {
        return false;
    }

    public SapiAccount getSession() {
        return null;
    }

    public void logout() {
    }
}
