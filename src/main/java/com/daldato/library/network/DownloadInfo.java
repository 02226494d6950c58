package com.daldato.library.network;

import java.io.File;

/**
 * A file to download: its address and where it goes.
 */
public class DownloadInfo {
    public String url;
    public File file;

    public DownloadInfo(String url, File file) {
        this.url = url;
        this.file = file;
    }
}
