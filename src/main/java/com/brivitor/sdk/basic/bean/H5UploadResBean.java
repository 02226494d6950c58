package com.brivitor.sdk.basic.bean;

/**
 * A file that an H5 page uploads (its resource name goes with it).
 */
public class H5UploadResBean {

    public String filePath;
}
