package com.daldato.appupdate;

import android.content.Context;

import com.daldato.optimizer.utils.StatsReporter;

/**
 * The screens' side of the update library: whether update prompts are on, and its events.
 */
public final class UpdateClient {

    private static UpdateClient sInstance;

    private final Context context;

    private UpdateClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized UpdateClient getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UpdateClient(context);
        }
        return sInstance;
    }

    /**
     * Whether the app may prompt for updates (on unless turned off).
     */
    public boolean isPromptEnabled() {
        return context.getSharedPreferences("update_client", Context.MODE_PRIVATE).getBoolean("prompt", true);
    }

    /**
     * Reports an update event ("dl-ck", "dl-sta", ...).
     */
    public void logEvent(String event) {
        StatsReporter.report("update", event, 1);
    }
}
