package com.baidu.gamebox.module.videorecorder;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.baidu.gamebox.R;
import com.baidu.gamebox.common.utils.LogHelper;
import com.baidu.gamebox.common.utils.ToastUtils;
import com.baidu.gamebox.module.cloudgame.BriviTorSDKManager;
import com.baidu.gamebox.module.cloudgame.model.GameInfo;
import com.baidu.gamebox.module.cloudphone.view.FloatMenuView;
import com.baidu.gamebox.module.pass.AuthManager;
import com.baidu.operationsdk.commonlib.OperationAction;

import org.json.JSONObject;

import java.util.Map;

/**
 * The device's recordings and screenshots of a session: their results as the device reports them
 * ("url" of the file), the upload results ("vid" of an uploaded video), and the end of recording.
 */
public class RecorderManager {
    public static final String TAG = "RecorderManager";

    private static final RecorderManager sInstance = new RecorderManager();

    private volatile Map<String, String> mLastResult;

    public static RecorderManager getInstance() {
        return sInstance;
    }

    public void handleRecordResult(Activity activity, Map<String, String> data, GameInfo gameInfo, FloatMenuView menuView) {
        handleResult(activity, data, R.string.gb_record_done);
    }

    public void handleCaptureResult(Activity activity, Map<String, String> data, GameInfo gameInfo, FloatMenuView menuView) {
        handleResult(activity, data, R.string.gb_capture_done);
    }

    private void handleResult(Activity activity, Map<String, String> data, int message) {
        mLastResult = data;
        LogHelper.d(TAG, "result %s", data);
        if (!activity.isFinishing()) {
            ToastUtils.toast(activity, message, Toast.LENGTH_SHORT);
        }
    }

    public void handleUploadVideoResult(Context context, Map<String, String> data) {
        RecordShareManager share = RecordShareManager.getInstance(context);
        share.setVideoId(data.get("vid"));
        share.setVideoUpload(false);
    }

    public void handleUploadImageResult(Context context, Map<String, String> data) {
        LogHelper.d(TAG, "image uploaded %s", data.get("url"));
    }

    public void handleUploadThumbResult(Context context, Map<String, String> data) {
        LogHelper.d(TAG, "thumb uploaded %s", data.get("url"));
    }

    /**
     * @return the last recording or screenshot result of the device, or null
     */
    public Map<String, String> getLastResult() {
        return mLastResult;
    }

    /**
     * Asks the device to stop recording the game.
     */
    public void stopRecording(Context context, String pkg) {
        if (!Recorder.isReady()) {
            return;
        }
        try {
            JSONObject message = new JSONObject();
            message.put("action", OperationAction.RECORD_RESULT.name());
            message.put("event", "stop");
            message.put("pkg", pkg);
            BriviTorSDKManager.sendTransparentMsg(AuthManager.MSG_TYPE_OPERATION, message.toString(),
                    AuthManager.OPERATION_SERVICE);
        } catch (Exception e) {
            LogHelper.e(TAG, "stopRecording() failed", e);
        }
    }
}
