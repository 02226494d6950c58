package com.brivitor.sdk.basic.bean;

/**
 * The H5 pages' resource package that the SDK's server offers: its version, the MD5 of its file and
 * where to download it.
 */
public class ResFileBean {

    private String version;
    private String fileMd5;
    private String downLoadUrl;

    public String getVersion() {
        return version;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    public String getDownLoadUrl() {
        return downLoadUrl;
    }
}
