package app.update.util;

import android.content.Context;
import android.content.Intent;

import app.settings.Logger;

import com.baidu.yunapp.wk.base.WKServerUrl;
import com.baidu.yunapp.wk.utils.ApkUtil;
import com.daldato.appupdate.UpdateConstants;
import com.daldato.appupdate.UpdateInfo;
import com.daldato.library.dxbase.DXBConfig;
import com.daldato.library.dxbase.DXBNetworkState;
import com.daldato.library.dxbase.DXBPackageUtils;
import com.daldato.library.network.DownloadInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;

import lib.mobile.base.util.IoUtils;

/**
 * The update check: asks the update server (path "appupdate/check" of the app's server) for a
 * version newer than the installed one, and keeps its answer in UpdatePrefs for every process.
 */
public class UpdateManager {

    private static final String KEY_INFO = "update-info";

    private static volatile UpdateManager sInstance;

    private final Context mContext;

    private UpdateManager(Context context) {
        mContext = context;
    }

    public static UpdateManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (UpdateManager.class) {
                if (sInstance == null) {
                    sInstance = new UpdateManager(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    /**
     * The last answer of the server, null before the first one. An available update comes with
     * its updateType (priority 3 forced, 2 prompted) and where its APK downloads to.
     */
    public UpdateInfo getUpdateInfo() {
        UpdateInfo info = UpdateUtils.parseUpdateInfo(UpdatePrefs.getString(mContext, KEY_INFO));
        if (info != null && info.available) {
            info.updateType = info.priority >= 3 ? UpdateInfo.TYPE_FORCED
                    : info.priority == 2 ? UpdateInfo.TYPE_PROMPT : 0;
            info.downloadData = new DownloadInfo(info.downloadURL, ApkUtil.getApkFile(info.downloadURL));
        }
        return info;
    }

    /**
     * Whether the server's last answer is a version newer than the installed one.
     */
    public boolean hasUpdate() {
        UpdateInfo info = getUpdateInfo();
        return info != null && info.available && info.versionCode > UpdateUtils.getVersionCode(mContext);
    }

    /**
     * Asks the server and keeps its answer; blocks.
     *
     * @return the answer
     * @throws IOException when the server can't be reached or answers nothing that can be read
     */
    public UpdateInfo checkUpdate() throws IOException {
        HashMap<String, String> params = new HashMap<>();
        params.put("pkg", mContext.getPackageName());
        params.put("vc", String.valueOf(UpdateUtils.getVersionCode(mContext)));
        params.put("vn", DXBPackageUtils.getVersionName(mContext));
        String url = WKServerUrl.COMMON_URL + "appupdate/check?" + DXBNetworkState.buildQuery(params, "UTF-8");
        HttpURLConnection conn = DXBNetworkState.openConnection(mContext, url);
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("update check: HTTP " + conn.getResponseCode());
            }
            String body;
            try (InputStream in = conn.getInputStream()) {
                body = IoUtils.readStream(in);
            }
            UpdateInfo info = UpdateUtils.parseUpdateInfo(body);
            if (info == null) {
                throw new IOException("update check: unreadable answer");
            }
            if (DXBConfig.SHOULD_LOG) {
                Logger.log("update check: available " + info.available + ", vc " + info.versionCode);
            }
            UpdatePrefs.putString(mContext, KEY_INFO, UpdateUtils.toJson(info));
            return getUpdateInfo();
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Tells the app that a newer version is known ({@link UpdateConstants#ACTION_UPDATE_AVAILABLE}),
     * which announces it in a notification.
     */
    public void announce(UpdateInfo info) {
        Intent intent = new Intent(UpdateConstants.ACTION_UPDATE_AVAILABLE);
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("new_vc", info.versionCode);
        intent.putExtra("new-vn", info.versionName);
        intent.putExtra("update-pri", info.priority);
        intent.putExtra("update-dspt", info.description);
        mContext.sendBroadcast(intent, UpdateConstants.permission(mContext.getPackageName()));
    }
}
