package app.settings;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device's make, model and screen, as the reports send them.
 */
public final class DeviceUtils2 {

    private DeviceUtils2() {
    }

    public static String getModName(Context context) {
        return Build.MODEL;
    }

    /**
     * JSON {"b": brand, "m": model, "v": Android release, "s": SDK level, "w"/"h": screen pixels}.
     */
    public static String getDeviceInfo(Context context) {
        JSONObject info = new JSONObject();
        try {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            info.put("b", Build.BRAND);
            info.put("m", getModName(context));
            info.put("v", Build.VERSION.RELEASE);
            info.put("s", Build.VERSION.SDK_INT);
            info.put("w", metrics.widthPixels);
            info.put("h", metrics.heightPixels);
        } catch (JSONException e) {
            // the keys are plain
        }
        return info.toString();
    }
}
