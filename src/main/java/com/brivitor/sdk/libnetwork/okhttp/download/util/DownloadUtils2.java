package com.brivitor.sdk.libnetwork.okhttp.download.util;

import com.brivitor.sdk.libnetwork.okhttp.download.DownloadInfo2;

import java.io.File;

public final class DownloadUtils2 {

    private DownloadUtils2() {
    }

    /**
     * @return true when the task's file is there whole: as long as its known total size
     */
    public static boolean isDownloaded(DownloadInfo2 info) {
        File file = new File(info.getFilePath());
        return info.getTotalSize() > 0 && file.isFile() && file.length() == info.getTotalSize();
    }
}
