package com.baidu.gamebox.module.videorecorder;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.baidu.gamebox.common.utils.LogHelper;
import com.baidu.gamebox.module.cloudgame.BriviTorSDKManager;
import com.baidu.gamebox.module.cloudgame.model.GameInfo;
import com.baidu.gamebox.module.cloudphone.view.FloatMenuView;
import com.baidu.gamebox.module.pass.AuthManager;
import com.baidu.gamebox.module.videorecorder.view.RecordShareDialog;
import com.baidu.operationsdk.commonlib.OperationAction;

import core.common.utils.app.AppContextProvider;

import org.json.JSONObject;

import java.util.Map;

/**
 * The device's recordings and screenshots of a session: their results as the device reports them
 * (a recording's "videoUrl" and "coverUrl", a screenshot's "url", once the device has put them on
 * the upload server; without them the device uploads later and reports it), which open the share
 * dialog; the uploads that the dialog starts; and the end of recording.
 */
public class RecorderManager {
    public static final String TAG = "RecorderManager";

    private static final RecorderManager sInstance = new RecorderManager();

    private volatile Map<String, String> mLastResult;
    private volatile String mCaptureUrl;

    public static RecorderManager getInstance() {
        return sInstance;
    }

    public void handleRecordResult(Activity activity, Map<String, String> data, GameInfo gameInfo, FloatMenuView menuView) {
        mLastResult = data;
        VideoInfo videoInfo = new VideoInfo();
        videoInfo.setVideoUrl(data.get("videoUrl"));
        videoInfo.setCoverUrl(data.get("coverUrl"));
        showShareDialog(activity, RecordShareDialog.EXTRA_SHARE_VIDEO, gameInfo, menuView, videoInfo);
    }

    public void handleCaptureResult(Activity activity, Map<String, String> data, GameInfo gameInfo, FloatMenuView menuView) {
        mLastResult = data;
        mCaptureUrl = data.get("url");
        showShareDialog(activity, RecordShareDialog.EXTRA_SHARE_IMGAGE, gameInfo, menuView, null);
    }

    private void showShareDialog(final Activity activity, final int type, final GameInfo gameInfo,
                                 final FloatMenuView menuView, final VideoInfo videoInfo) {
        LogHelper.d(TAG, "showShareDialog() type = %d, %s", type, mLastResult);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                int orientation = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                        ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                RecordShareDialog dialog = new RecordShareDialog(activity, orientation, type,
                        gameInfo != null ? gameInfo.getPkgName() : null);
                dialog.setVideoInfo(videoInfo);
                dialog.setMenuView(menuView);
                dialog.show();
            }
        });
    }

    /**
     * Makes the upload server's record of the video. A video the device has not uploaded yet (no
     * address) keeps the session's device until the device reports the upload.
     */
    public void startVideoUpload(Context context, VideoInfo videoInfo, UploadManager.UploadCallback callback) {
        if (TextUtils.isEmpty(videoInfo.getVideoUrl())) {
            RecordShareManager.getInstance(context).setUploadPending(true);
        }
        UploadManager.createVideoRecord(context, videoInfo, callback);
    }

    /**
     * Hands the last screenshot's uploaded address to the share manager's callback on the main
     * thread once this call has returned (the caller sets what the address is for after it), as
     * the device's upload result comes later; without one, the device's upload result does.
     */
    public void startImageUpload() {
        final String url = mCaptureUrl;
        if (!TextUtils.isEmpty(url)) {
            AppContextProvider.post(() -> deliverImageUrl(url));
        }
    }

    private void deliverImageUrl(String url) {
        RecordShareManager.UploadImageCallback callback =
                RecordShareManager.getInstance(AppContextProvider.getAppContext()).getUploadImageCallback();
        if (callback != null) {
            callback.onImageUrl(url);
        }
    }

    public void handleUploadVideoResult(Context context, Map<String, String> data) {
        RecordShareManager share = RecordShareManager.getInstance(context);
        share.setVideoId(data.get("vid"));
        share.setUploadPending(false);
    }

    public void handleUploadImageResult(Context context, Map<String, String> data) {
        LogHelper.d(TAG, "image uploaded %s", data.get("url"));
        mCaptureUrl = data.get("url");
        if (!TextUtils.isEmpty(mCaptureUrl)) {
            deliverImageUrl(mCaptureUrl);
        }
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
