package com.baidu.swan.game.ad.downloader.model;

/**
 * Where an ad's app download stands; value() is what DownloadInfo and the store keep.
 */
public enum DownloadState {
    NOT_START(0),
    PREPARE_DOWNLOAD(1),
    DOWNLOADING(2),
    DOWNLOAD_PAUSED(3),
    DOWNLOADED(4),
    DOWNLOAD_FAILED(5),
    DELETED(6),
    WAIT(7);

    private final int mValue;

    DownloadState(int value) {
        mValue = value;
    }

    public int value() {
        return mValue;
    }

    /**
     * The state of a stored value; NOT_START for a value no state has.
     */
    public static DownloadState convert(int value) {
        for (DownloadState state : values()) {
            if (state.mValue == value) {
                return state;
            }
        }
        return NOT_START;
    }
}
