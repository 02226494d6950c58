package com.daldato.library.dxbase;

/**
 * Settings of the libraries. They are plain statics so that a setting (a test or debug host
 * switch) can replace them before they are read.
 */
public class DXBConfig {

    /**
     * Whether the libraries write their log.
     */
    public static boolean SHOULD_LOG = false;

    /**
     * Root of the feedback server; a placeholder, the real host is not part of the source.
     */
    public static String URL_FEEDBACK = "http://feedback.example";

    private DXBConfig() {
    }
}
