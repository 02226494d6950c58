/*
 * Plain holder of a transfer's length, URL and file name; its accessors go through A instead of
 * reading the fields directly.
 */
package com.brivitor.sdk.libnetwork.okhttp.progress;

import com.baidu.protect.sdk.A;

public class TransferInfo {
    public long length;
    public String url;
    public String fileName;

    public TransferInfo() {
    }

    /**
     * Sets only url, so length stays 0 and fileName stays null.
     */
    public TransferInfo(String url) {
        this.url = url;
    }

    public void setLength(long length) {
        A.V(-14762, this, length);
    }

    public long getLength() {
        return A.J(-14761, this, null);
    }


    public String getUrl() {
        return (String) A.L(-14764, this, null);
    }

    public String getFilePath() {
        return (String) A.L(-14763, this, null);
    }
}
