package app.info;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.daldato.optimizer.utils.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The install's channel info: its distribution channel and when it was first installed.
 */
public final class LcInfoUtils {

    private LcInfoUtils() {
    }

    /**
     * JSON {"ch": channel, "it": first install time}; null when the package can't be read.
     */
    public static String getLcInfo(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            JSONObject lc = new JSONObject();
            String channel = HttpUtils.getDistributeChannel();
            lc.put("ch", channel != null ? channel : "");
            lc.put("it", info.firstInstallTime);
            return lc.toString();
        } catch (PackageManager.NameNotFoundException | JSONException e) {
            return null;
        }
    }
}
