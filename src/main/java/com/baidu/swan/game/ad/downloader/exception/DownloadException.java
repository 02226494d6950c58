/*
 * Pairs a download failure's message and cause with an int code, read back through getCode.
 */
package com.baidu.swan.game.ad.downloader.exception;

/**
 * Why an ad's app download failed.
 */
public class DownloadException extends Exception {

    public static final int CODE_NETWORK = 1;
    public static final int CODE_FILE = 2;

    private final int mCode;

    /**
     * The code is stored as given; nothing limits it to CODE_NETWORK or CODE_FILE.
     */
    public DownloadException(int code, String message, Throwable cause) {
        super(message, cause);
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
