package com.daldato.optimizer.utils;

import android.content.Context;
import android.content.SharedPreferences;

import app.common.TaskScheduler;
import app.report.EventReporter;
import app.stats.StatsFlusher;

import core.common.utils.app.AppContextProvider;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's usage stats: each report is an event {"m": module, "k": key, "c": count, "t": time},
 * stored in the stats store "d" and sent by EventReporter.
 */
public final class StatsReporter {

    private StatsReporter() {
    }

    public static void report(String module, String key, int count) {
        final Context context = AppContextProvider.getAppContext();
        if (context == null) {
            return;
        }
        JSONObject event = new JSONObject();
        try {
            event.put("m", module);
            event.put("k", key);
            event.put("c", count);
            event.put("t", System.currentTimeMillis());
        } catch (JSONException e) {
            return;
        }
        StatsFlusher.getInstance(context).add(event);
        TaskScheduler.schedule(new Runnable() {
            @Override
            public void run() {
                StatsFlusher.getInstance(context).flush();
            }
        }, 0);
    }

    /**
     * Names the store's key (the report app key, or the package) and writes what is held.
     */
    public static void prepare() {
        Context context = AppContextProvider.getAppContext();
        if (context == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("d", Context.MODE_PRIVATE);
        if (prefs.getString("pk", null) == null) {
            String key = HttpUtils.getReportAppKey();
            prefs.edit().putString("pk", key != null ? key : context.getPackageName()).apply();
        }
        StatsFlusher.getInstance(context).flush();
    }

    /**
     * Sends the stored events, when a report is due.
     */
    public static void upload() {
        Context context = AppContextProvider.getAppContext();
        if (context == null) {
            return;
        }
        new EventReporter(context).tryUpload();
    }
}
