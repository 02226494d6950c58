// Stand-in for the passport sign-in SDK (com.baidu.sapi2): code and message of a sign-in attempt.
package com.baidu.sapi2.shell.result;

public class WebAuthResult {

    private int mResultCode;
    private String mResultMsg;

    public int getResultCode() {
        return mResultCode;
    }

    public void setResultCode(int resultCode) {
        mResultCode = resultCode;
    }

    public String getResultMsg() {
        return mResultMsg;
    }

    public void setResultMsg(String resultMsg) {
        mResultMsg = resultMsg;
    }
}
