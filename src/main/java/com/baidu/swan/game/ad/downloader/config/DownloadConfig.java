/*
 * Holds the download settings: database column names, the request method, a fixed worker count and
 * a pluggable database controller set with a chained setter.
 */
package com.baidu.swan.game.ad.downloader.config;

import com.baidu.swan.game.ad.downloader.interfaces.IDownloadDBController;

public class DownloadConfig {

    public static final String TAG = "AdDownload";
    public static final String METHOD = "GET";
    /**
     * getDownloadThread returns this constant whatever the instance holds, so the pool size can
     * only change here.
     */
    public static final int DOWNLOAD_THREAD = 3;

    public static class Db {
        public static final String ID = "_id";
        public static final String URI = "uri";
        public static final String PACKAGENAME = "packagename";

        public static final String PATH = "path";

        public static final String PROGRESS = "progress";

        public static final String SIZE = "size";
        public static final String STATUS = "status";

        public static final String CREATEAT = "createAt";
    }

    public IDownloadDBController mDownloadDBController;

    public IDownloadDBController getDownloadDBController() {
        return mDownloadDBController;
    }
    /**
     * Returns this so the setter can be chained while building a config.
     */
    public DownloadConfig setDownloadDBController(IDownloadDBController downloadDBController) {
        this.mDownloadDBController = downloadDBController;
        return this;
    }


    public int getDownloadThread() {
        return DOWNLOAD_THREAD;
    }

    public String getMethod() {
        return METHOD;
    }
}
