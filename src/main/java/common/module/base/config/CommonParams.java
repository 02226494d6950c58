package common.module.base.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * The parameters sent with every signed request (see HttpUtils.buildSignedParams) and the
 * default app key and secret used when a request names none. The key and secret are
 * placeholders: the real ones are not part of the source.
 */
public class CommonParams {

    private static final String DEFAULT_APP_KEY = "YOUR_DEFAULT_APPKEY";
    private static final String DEFAULT_APP_SECRET = "YOUR_DEFAULT_APPSECRET";

    public static String getDefaultAppKey() {
        return DEFAULT_APP_KEY;
    }

    public static String getDefaultAppSecret() {
        return DEFAULT_APP_SECRET;
    }

    /**
     * The app and system params, as a query fragment without a leading '&':
     * pkg, vn (version name), vc (version code), os (SDK level) and lc (locale).
     */
    public static String getBaseParams(Context context) {
        String versionName = "";
        int versionCode = 0;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName != null ? info.versionName : "";
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // the app's own package is always there
        }
        StringBuilder sb = new StringBuilder();
        append(sb, "pkg", context.getPackageName());
        append(sb, "vn", versionName);
        append(sb, "vc", String.valueOf(versionCode));
        append(sb, "os", String.valueOf(Build.VERSION.SDK_INT));
        append(sb, "lc", Locale.getDefault().toString());
        return sb.toString();
    }

    /**
     * The base params plus those that describe the device, sent only where the user has agreed
     * to it: model, brand and aid (the ANDROID_ID).
     */
    public static String getPrivacyParams(Context context) {
        StringBuilder sb = new StringBuilder(getBaseParams(context));
        append(sb, "model", Build.MODEL);
        append(sb, "brand", Build.BRAND);
        append(sb, "aid", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        return sb.toString();
    }

    private static void append(StringBuilder sb, String key, String value) {
        if (value == null) {
            return;
        }
        if (sb.length() > 0) {
            sb.append('&');
        }
        try {
            sb.append(key).append('=').append(URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
