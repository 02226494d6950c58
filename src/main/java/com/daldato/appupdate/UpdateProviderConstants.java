package com.daldato.appupdate;

import android.net.Uri;

/**
 * The update library's ContentProvider (BaseUpdateProvider), which keeps its settings for every
 * process of the app (see app.update.util.UpdatePrefs).
 */
public class UpdateProviderConstants {
    public static final String AUTHORITY = "com.baidu.yunapp.appupdate";
    /**
     * Columns "key", "type" (1 string, 2 int, 3 long, 4 boolean) and "value". insert() reads the
     * key ("value" is the default) and answers the value as the Uri's text; update() writes it.
     */
    public static final Uri CONTENT_URI_PREFS = Uri.parse("content://" + AUTHORITY + "/prefs");

    private UpdateProviderConstants() {
    }
}
