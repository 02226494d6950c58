/*
 * Turns a download response body into a DownloadInfo2 for the file download chain.
 * DownloadManager2.startDownload passes an instance to map, and its consumer casts each result to
 * DownloadInfo2.
 */
package com.brivitor.sdk.libnetwork.okhttp.download.convert;

import com.baidu.protect.sdk.A;
import com.brivitor.sdk.libnetwork.okhttp.download.DownloadInfo2;
import com.brivitor.sdk.libnetwork.okhttp.download.convert.ResponseConverter;

import java.io.File;

import okhttp3.ResponseBody;

/**
 * File Type Response Response-Convert
 *
 */

public class FileResponseConverter extends ResponseConverter {

    public FileResponseConverter(DownloadInfo2 info) {
        super(info);
    }

    @Override
    public DownloadInfo2 convert(ResponseBody body, File file, DownloadInfo2 info) throws Exception {
        // The value from A.L must be a DownloadInfo2, or this cast throws ClassCastException.
        return (DownloadInfo2) A.L(-14732, this, body, file, info);
    }

}
