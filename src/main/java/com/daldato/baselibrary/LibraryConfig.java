package com.daldato.baselibrary;

/**
 * Names that the libraries share with the app's manifest.
 */
public class LibraryConfig {
    /**
     * Authority of the feedback library's ContentProvider (GBFeedbackProivder).
     */
    public static final String FEEDBACK_AUTHORITY = "com.baidu.yunapp.feedback";

    private LibraryConfig() {
    }
}
