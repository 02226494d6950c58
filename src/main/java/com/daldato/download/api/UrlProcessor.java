package com.daldato.download.api;

import android.content.Context;

/**
 * Turns a download's url into the one that is fetched (signing it, for one).
 */
public interface UrlProcessor {
    String process(Context context, String url);
}
