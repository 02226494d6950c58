package com.daldato.dxservice.stat;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import core.common.utils.app.AppContextProvider;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.GZIPOutputStream;

/**
 * Helpers of the stats service: when reports are due, the client's info, times and packing.
 */
public final class StatUtils {

    /**
     * At most this many reports a day.
     */
    public static final int REPORTS_PER_DAY = 3;

    /**
     * The zone of the report server's times.
     */
    public static final TimeZone defaultTimeZone = TimeZone.getTimeZone("GMT+08:00");

    private StatUtils() {
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("stat_report", Context.MODE_PRIVATE);
    }

    static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    /**
     * How many reports were sent today.
     */
    public static int reportsToday(Context context) {
        SharedPreferences prefs = prefs(context);
        return today().equals(prefs.getString("day", null)) ? prefs.getInt("count", 0) : 0;
    }

    public static boolean isReportDue(Context context) {
        return reportsToday(context) < REPORTS_PER_DAY;
    }

    public static void markReported(Context context) {
        prefs(context).edit()
                .putString("day", today())
                .putInt("count", reportsToday(context) + 1)
                .putLong("last", System.currentTimeMillis())
                .apply();
    }

    public static String formatTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
    }

    /**
     * JSON {"p": package, "vn": version name, "vc": version code} of this app.
     */
    public static String getClientInfo() {
        JSONObject info = new JSONObject();
        Context context = AppContextProvider.getAppContext();
        try {
            PackageInfo pkg = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            info.put("p", pkg.packageName);
            info.put("vn", pkg.versionName);
            info.put("vc", pkg.versionCode);
        } catch (Exception e) {
            // sent as far as it was filled
        }
        return info.toString();
    }

    /**
     * The UTF-8 text, gzipped.
     */
    public static byte[] zip(String text) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }
}
