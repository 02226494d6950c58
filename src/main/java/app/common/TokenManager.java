package app.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The token of this install, made at its first use and kept in its preferences.
 */
public final class TokenManager {

    private static TokenManager sInstance;

    private final Context context;

    private TokenManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized TokenManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TokenManager(context);
        }
        return sInstance;
    }

    public synchronized String getToken() {
        SharedPreferences prefs = context.getSharedPreferences("stat_token", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).apply();
        }
        return token;
    }
}
