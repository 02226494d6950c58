// Stand-in for the mini-app runtime's package manager (com.baidu.swan.pms, a host program, not served): a package as the
// package server describes it, and where its download stands.
package com.baidu.swan.pms.model;

public class PMSPackage {
    public String bundleId;
    public long versionCode;
    public String versionName;
    public long size;
    public String md5;
    public String downloadUrl;
    /** Bytes downloaded so far. */
    public long currentSize;
    /** Where the download is written. */
    public String filePath;
}
