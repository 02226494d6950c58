package com.baidu.gamebox.module.cloudphone;

import android.content.Context;

import com.baidu.gamebox.common.base.ServerUrl;
import com.baidu.gamebox.common.utils.DeviceUtils;
import com.baidu.gamebox.common.utils.LogHelper;
import com.baidu.gamebox.module.cloudphone.model.DeviceInfo;
import com.daldato.optimizer.threadpool.DxOptThreadPool;
import com.daldato.optimizer.utils.HttpUtils;

import org.json.JSONObject;

import java.util.Map;

/**
 * Gets cloud devices from the cloud-game server ({@code ServerUrl.GAME_HOST + "device/acquire"}),
 * with the session's parameters. The answer is {"code": 0, "response": {device}} for a device;
 * any other code is a refusal (1: no device free, with the queue in the response; 3: the play time
 * is used up), and -1 means the server could not be reached.
 */
public class DeviceManager {
    public static final String TAG = "DeviceManager";
    public static final int ERROR_NETWORK = -1;

    private static volatile DeviceManager sInstance;

    private final Context mContext;

    public interface DeviceHandleCallback {
        void onDeviceAcquireSuccess(DeviceInfo deviceInfo);

        void onDeviceAcquireFail(int errCode, DeviceInfo deviceInfo);
    }

    private DeviceManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static DeviceManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (DeviceManager.class) {
                if (sInstance == null) {
                    sInstance = new DeviceManager(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Asks for a device of the type; the callback hears the result on a worker thread.
     */
    public void acquireDevice(final DeviceInfo.DeviceType type, final Map<String, Object> extra,
                              final DeviceHandleCallback callback) {
        DxOptThreadPool.getInstance().addBkgTask(new Runnable() {
            @Override
            public void run() {
                StringBuilder params = new StringBuilder("type=").append(type.name().toLowerCase())
                        .append("&cuid=").append(DeviceUtils.getCUID());
                for (Map.Entry<String, Object> entry : extra.entrySet()) {
                    params.append('&').append(HttpUtils.encodeParam(entry.getKey(), String.valueOf(entry.getValue())));
                }
                int code;
                DeviceInfo deviceInfo = null;
                try {
                    String body = HttpUtils.requestWithParams(mContext, ServerUrl.GAME_HOST + "device/acquire",
                            params.toString());
                    JSONObject json = new JSONObject(body);
                    code = json.optInt("code", ERROR_NETWORK);
                    JSONObject response = json.optJSONObject("response");
                    if (response != null) {
                        deviceInfo = DeviceInfo.fromJson(response);
                    }
                } catch (Exception e) {
                    LogHelper.e(TAG, "acquireDevice() failed", e);
                    code = ERROR_NETWORK;
                }
                if (code == 0 && deviceInfo != null && deviceInfo.getToken() != null) {
                    callback.onDeviceAcquireSuccess(deviceInfo);
                } else {
                    callback.onDeviceAcquireFail(code == 0 ? ERROR_NETWORK : code, deviceInfo);
                }
            }
        });
    }
}
