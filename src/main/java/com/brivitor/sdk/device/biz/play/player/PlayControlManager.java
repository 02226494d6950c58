/*
 * Coordinates remote-control state for a play fragment. The constructor builds four handlers from
 * the fragment and a PlayerController, and bindPlayer gives each of them the same SWPlayer;
 * attachContext and onDestroy fan out to them as well. Event methods first check that the fragment
 * is still alive, then route the event to one handler, passing the shared hasControl flag with
 * camera and quality calls. Grant changes and remaining-time reports update hasControl, close
 * devices, show toasts or dialogs, and can schedule or trigger finishing the fragment.
 */
package com.brivitor.sdk.device.biz.play.player;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.SurfaceView;
import android.view.View;

import com.brivitor.sdk.device.biz.play.control.handler.CameraController;
import com.brivitor.sdk.device.biz.play.control.handler.ConnectionMsgHandler;
import com.brivitor.sdk.device.biz.play.control.handler.OrientationController;
import com.brivitor.sdk.device.biz.play.control.handler.VideoQualityController;
import com.brivitor.sdk.device.helper.DeviceModeHelper;
import com.brivitor.sdk.device.view.impl.SwPlayFragment;
import com.brivitor.sdk.libcommon.commonutil.Rlog;
import com.brivitor.sdk.libcommon.uiutil.LifeCycleChecker;
import com.brivitor.sdk.libcommon.uiutil.widget.ToastHelper;
import com.shouzhiyun.play.SWPlayer;

/**
 * 播放控制管理器。
 * 管理授权、各控制处理器、授权状态 UI。
 */
public class PlayControlManager {

    /**
     * Set once in the constructor; most entry points pass it to LifeCycleChecker before touching
     * the UI.
     */
    public SwPlayFragment fragment;
    /**
     * A ConnectionMsgHandler, and the only handler built with a reference back to this manager. It
     * also answers getControlNodeIndex and receives control-mode changes.
     */
    public ConnectionMsgHandler touchHandler;
    /**
     * keyHandler, screenHandler and audioHandler hold a CameraController, a VideoQualityController
     * and an OrientationController respectively, whatever their names suggest.
     */
    public CameraController keyHandler;
    public VideoQualityController screenHandler;
    public OrientationController audioHandler;
    /**
     * Null until bindPlayer and again after onDestroy; the grant dialog callbacks test it before
     * sending anything.
     */
    public SWPlayer player;
    /**
     * Null until the first positive onRemainingTime, which creates it on the calling thread; that
     * thread must have a Looper.
     */
    public android.os.Handler handler;
    /**
     * Starts false. setHasControl and onGrantChange write it; onConnected, the camera and quality
     * routes, and PlayerController.isGranted read it.
     */
    public boolean hasControl;

    public PlayControlManager(SwPlayFragment fragment, PlayerController controller) {
        this.fragment = fragment;
        touchHandler = new ConnectionMsgHandler(fragment, controller, this);
        keyHandler = new CameraController(fragment, controller);
        screenHandler = new VideoQualityController(fragment, controller);
        audioHandler = new OrientationController(fragment, controller);
    }

    /**
     * Until this runs, player is null, so the accept and deny buttons of the grant dialog send
     * nothing.
     */
    public void bindPlayer(SWPlayer player) {
        this.player = player;
        touchHandler.setPlayer(player);
        keyHandler.setPlayer(player);
        screenHandler.setPlayer(player);
        audioHandler.setPlayer(player);
    }

    /**
     * Skips the prompt without notice when the fragment is gone, so no dialog is built for a dead
     * screen.
     */
    public void showControlPrompt() {
        if (!LifeCycleChecker.isFragmentSurvival(fragment)) {
            return;
        }
        showControlRequest();
    }

    /**
     * The toast receives quality, while speed is the value passed to setDialogFps; onFpsChanged
     * below passes fps there instead.
     */
    public void onQualityChanged(int quality, int speed) {
        if (!LifeCycleChecker.isFragmentSurvival(fragment)) {
            return;
        }
        fragment.toastQualityChanged(quality);
        fragment.setDialogFps(speed);
    }

    public void onFpsChanged(int fps, int speed) {
        if (!LifeCycleChecker.isFragmentSurvival(fragment)) {
            return;
        }
        fragment.setDialogFps(fps);
        fragment.setNetworkSpeed(speed);
    }

    /**
     * Delegates straight to the ConnectionMsgHandler, with no lifecycle check, unlike the event
     * methods.
     */
    public int getControlNodeIndex() {
        return touchHandler.getControlNodeIndex();
    }

    public void setHasControl(boolean control) {
        hasControl = control;
    }

    /**
     * Pushes the current hasControl to the ConnectionMsgHandler, so call setHasControl first when
     * the mode is known before connecting.
     */
    public void onConnected() {
        if (!LifeCycleChecker.isFragmentSurvival(fragment)) {
            return;
        }
        touchHandler.onControlModeChanged(hasControl);
    }

    /**
     * Each event method from here to onKeyboardEvent drops the event once the fragment is gone.
     * Otherwise it routes audio to OrientationController.setOrientation, mouse to
     * ConnectionMsgHandler.onMessage, touch and keyboard to CameraController, and screen to
     * VideoQualityController.
     */
    public void onAudioEvent(int event) {
        if (!LifeCycleChecker.isFragmentSurvival(fragment)) {
            return;
        }
        audioHandler.setOrientation(event);
    }

    public void onMouseEvent(int event) {
        if (!LifeCycleChecker.isFragmentSurvival(fragment)) {
            return;
        }
        touchHandler.onMessage(event);
    }

    public void onTouchEvent(int event) {
        if (!LifeCycleChecker.isFragmentSurvival(fragment)) {
            return;
        }
        // Camera and quality calls receive the current hasControl value together with the event.
        keyHandler.setCameraFlag(event, hasControl);
    }

    public void onScreenEvent(int event) {
        if (!LifeCycleChecker.isFragmentSurvival(fragment)) {
            return;
        }
        screenHandler.setQuality(event, hasControl);
    }

    public void onKeyboardEvent(int state) {
        if (!LifeCycleChecker.isFragmentSurvival(fragment)) {
            return;
        }
        keyHandler.setCameraState(state, hasControl);
    }

    /**
     * Only 1 and 2 act. On 1, hasControl becomes true and a toast appears. On 2, it becomes false,
     * the camera and microphone close, the camera surface is hidden and a dialog is shown. Any
     * other value leaves all state untouched.
     */
    public void onGrantChange(int grantState) {
        if (!LifeCycleChecker.isFragmentSurvival(fragment)) {
            return;
        }
        if (grantState == 1) {
            hasControl = true;
            Rlog.d("mediacode_log", "GRANT_CHANGE_EVENT");
            // When the CameraController reports no available camera, the VideoQualityController is
            // released as soon as control is gained.
            if (!keyHandler.isCameraAvailable()) {
                screenHandler.release();
            }
            ToastHelper.show("控制权限变更,您进入控制模式", fragment.getDirection());
        } else if (grantState == 2) {
            hasControl = false;
            DeviceModeHelper.closeCamera();
            DeviceModeHelper.closeMicrophone();
            // INVISIBLE hides the camera preview but keeps its layout space; a null view is
            // skipped.
            SurfaceView cameraView = fragment.mCameraSurfaceView;
            if (cameraView != null) {
                cameraView.setVisibility(View.INVISIBLE);
            }
            // The dialog is skipped while the switch-line dialog is showing, but the camera and
            // microphone above are closed regardless.
            showGrantRevoked();
        }
    }

    /**
     * time is a delay in milliseconds for postDelayed. For example, 0 or -5 finishes at once with
     * a toast, while 60000 schedules showTimeUpAndFinish about one minute later.
     */
    public void onRemainingTime(int time) {
        if (!LifeCycleChecker.isFragmentSurvival(fragment)) {
            return;
        }
        if (time <= 0) {
            ToastHelper.show("云手机的剩余控制时间不足,请联系客服", fragment.getDirection());
            finishIfAlive();
        } else {
            if (handler != null) {
                handler = null;
            }
            // new Handler() binds to the current thread's Looper and throws if the thread has
            // none, so this must run on a Looper thread such as the main thread.
            handler = new android.os.Handler();
            handler.postDelayed(() -> showTimeUpAndFinish(), time);
        }
    }

    /**
     * A null token removes every pending callback and message on the current handler, including a
     * scheduled time-up. Before the first positive onRemainingTime, handler is null and this does
     * nothing.
     */
    public void cancelPendingMessages() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Only the other three handlers receive the context; ConnectionMsgHandler does not.
     */
    public void attachContext(Context context) {
        keyHandler.initWithContext(context);
        screenHandler.initWithContext(context);
        audioHandler.initWithContext(context);
    }

    /**
     * Clearing player after the handlers are destroyed means any later grant dialog answer sends
     * nothing.
     */
    public void onDestroy() {
        touchHandler.onDestroy();
        keyHandler.onDestroy();
        screenHandler.onDestroy();
        audioHandler.onDestroy();
        player = null;
    }


    /**
     * Sends true through the player's data source. If either the player or the data source is
     * null, the answer is dropped without notice.
     */
    private void onGrantAccepted(DialogInterface dialog, int which) {
        if (player != null && player.getDataSource() != null) {
            player.getDataSource().sendControlGrant(true);
        }
    }

    private void onGrantDenied(DialogInterface dialog, int which) {
        if (player != null && player.getDataSource() != null) {
            player.getDataSource().sendControlGrant(false);
        }
    }

    /**
     * Built only when the fragment exists and no switch-line dialog is open, and it cannot be
     * cancelled. The "确定" label sits on the negative button and sends true; "取消" sits on the
     * positive button and sends false, so moving a label changes the answer it sends.
     */
    private void showControlRequest() {
        SwPlayFragment f = fragment;
        if (f != null && !f.isSwitchLineDialogShowing()) {
            new AlertDialog.Builder(fragment.getActivity())
                    .setNegativeButton("确定", (dialog, which) -> onGrantAccepted(dialog, which))
                    .setPositiveButton("取消", (dialog, which) -> onGrantDenied(dialog, which))
                    .setMessage("您的云手机正在受控，是否请求强制控制")
                    .setCancelable(false)
                    .create()
                    .show();
        }
    }

    /**
     * Uses the same guard as the request dialog. Its single button only dismisses, because
     * onGrantChange has already changed the state.
     */
    private void showGrantRevoked() {
        SwPlayFragment f = fragment;
        if (f != null && !f.isSwitchLineDialogShowing()) {
            new AlertDialog.Builder(fragment.getActivity())
                    .setNegativeButton("确定", (dialog, which) -> dialog.dismiss())
                    .setMessage("授权方已经收回控制权，您进入观看模式")
                    .setCancelable(false)
                    .create()
                    .show();
        }
    }

    /**
     * Re-checks the lifecycle, so finish() never runs on a fragment that LifeCycleChecker reports
     * as gone.
     */
    private void finishIfAlive() {
        boolean alive = LifeCycleChecker.isFragmentSurvival(fragment);
        if (!alive) {
            return;
        }
        fragment.finish();
    }

    /**
     * Runs from the delayed runnable, by which time the fragment may be gone; the check then stops
     * both the toast and the finish.
     */
    private void showTimeUpAndFinish() {
        boolean alive = LifeCycleChecker.isFragmentSurvival(fragment);
        if (!alive) {
            return;
        }
        ToastHelper.show("云手机的剩余控制时间不足,请联系客服", fragment.getDirection());
        finishIfAlive();
    }
}
