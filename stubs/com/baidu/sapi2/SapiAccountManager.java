// Stand-in for the passport sign-in SDK (com.baidu.sapi2): the session holder. Nobody is signed
// in by default and the app's own sign-in path never signs anyone in; only a test's own call to
// setSession holds a session, until logout.
package com.baidu.sapi2;

public final class SapiAccountManager {

    private static final SapiAccountManager sInstance = new SapiAccountManager();

    private volatile SapiAccount mSession;

    private SapiAccountManager() {
    }

    public static SapiAccountManager getInstance() {
        return sInstance;
    }

    public void init(SapiConfiguration configuration) {
    }

    public boolean isLogin() {
        return mSession != null;
    }

    public SapiAccount getSession() {
        return mSession;
    }

    public void logout() {
        mSession = null;
    }

    /**
     * For tests only: holds the given account as the signed-in session (null signs out).
     */
    public void setSession(SapiAccount account) {
        mSession = account;
    }
}
