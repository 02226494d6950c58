package com.brivitor.sdk.device.view.impl;

import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitor.sdk.R;
import com.brivitor.sdk.base.uibase.fragment.BaseMvpFragment2;
import com.brivitor.sdk.device.activity.PlayActivity;
import com.brivitor.sdk.device.biz.play.PlayDataHolder;
import com.brivitor.sdk.device.biz.play.control.FloatMenuHandler;
import com.brivitor.sdk.device.biz.play.control.PlayMenuPresenter;
import com.brivitor.sdk.device.biz.play.dialog.RebootPresenter;
import com.brivitor.sdk.device.biz.play.player.KeyEventSender;
import com.brivitor.sdk.device.biz.play.player.PlayerController;
import com.brivitor.sdk.device.helper.OnPadStartupListener;
import com.brivitor.sdk.libcommon.uiutil.widget.ToastHelper;

/**
 * The cloud phone's picture and its controls: made of the player (PlayerController), the float
 * menu (PlayMenuPresenter) and the reboot (RebootPresenter). Once its view is up it starts the
 * player on the phone of its PlayDataHolder and tells its OnPadStartupListener.
 */
public class SwPlayFragment extends BaseMvpFragment2 {

    /** Tag of the dialog that switches the control line. */
    public static final String SWITCH_LINE_TAG = "SwitchLineDialog";

    public final PlayDataHolder holder;
    public final PlayerController playerController;
    public final PlayMenuPresenter menuPresenter;
    public final RebootPresenter rebootPresenter;
    public final KeyEventSender keySender = new KeyEventSender();
    public FloatMenuHandler floatMenuHandler;
    public OnPadStartupListener padStartupListener;

    public View displayLayout;
    public SurfaceView mCameraSurfaceView;
    /** Gravity of this screen's toasts; 0 keeps their own place. */
    public int direction = 0;

    public SwPlayFragment(PlayDataHolder holder) {
        this.holder = holder;
        playerController = addBizPresenter(new PlayerController());
        menuPresenter = addBizPresenter(new PlayMenuPresenter());
        rebootPresenter = addBizPresenter(new RebootPresenter());
    }

    public void setOnPadStartupListener(OnPadStartupListener listener) {
        padStartupListener = listener;
    }

    public PlayDataHolder dataHolder() {
        return holder;
    }

    public int getDirection() {
        return direction;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.device_fragment_play;
    }

    @Override
    public void inflateView(View view) {
        displayLayout = view.findViewById(R.id.fl_display);
        mCameraSurfaceView = view.findViewById(R.id.sv_camera);
        ((TextView) view.findViewById(R.id.tv_play_status)).setText(
                getString(R.string.device_play_connecting, holder.mPadCode));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        floatMenuHandler = new FloatMenuHandler(this, menuPresenter);
        initPlayer(-1);
        connect();
        if (padStartupListener != null) {
            padStartupListener.padStartupComplete(holder.mDecoder == PlayActivity.DECODER_SOFT);
        }
    }

    @Override
    public void onDestroy() {
        if (floatMenuHandler != null) {
            floatMenuHandler.onDestroy();
        }
        super.onDestroy();
    }

    public void initPlayer(int orientation) {
        playerController.initPlayer(orientation);
    }

    public void connect() {
        playerController.connect();
    }

    public void stopPlay(boolean keepRunning) {
        playerController.stopPlay(keepRunning);
    }

    /**
     * Leaves the phone: the player stops (the phone keeps running) and the play screen closes.
     */
    public void finish() {
        stopPlay(true);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * The phone can't be controlled on this line: the player stops and the screen stays, with the
     * menu, to reboot the phone or leave.
     */
    public void handleControlFailed(int code) {
        ToastHelper.show("控制云手机失败，请重启云手机或联系客服。错误码:" + code, direction);
        stopPlay(false);
        showFloatView();
    }

    /**
     * The phone's server ended the session after a long time without input.
     */
    public void onDisconnectedByNoAction() {
        ToastHelper.show("长时间未操作，已断开与云手机的连接", direction);
        finish();
    }

    public void onClickVolumeUp() {
        keySender.sendVolumeUp(playerController.player);
    }

    public void onClickVolumeDown() {
        keySender.sendVolumeDown(playerController.player);
    }

    /**
     * Opens the float menu over the picture.
     */
    public void showFloatView() {
        if (!isAdded()) {
            return;
        }
        menuPresenter.openMenu(getActivity(), playerController.isGranted() ? 1 : 2,
                holder.mPad.getMountStatus(), false, null);
    }

    /**
     * Names the grade as the quality dialog and the float menu do (device_quality_0..4): any grade
     * outside 0..3 is the last, 自动.
     */
    public void toastQualityChanged(int quality) {
        int[] names = {R.string.device_quality_0, R.string.device_quality_1,
                R.string.device_quality_2, R.string.device_quality_3};
        String name = getString(quality >= 0 && quality < names.length ? names[quality] : R.string.device_quality_4);
        ToastHelper.show("画质已切换为" + name, direction);
    }

    public void setDialogFps(int fps) {
        menuPresenter.setFps(fps);
    }

    public void setNetworkSpeed(int speed) {
        menuPresenter.setNetworkSpeed(speed);
    }

    public boolean isSwitchLineDialogShowing() {
        if (!isAdded()) {
            return false;
        }
        Fragment dialog = getChildFragmentManager().findFragmentByTag(SWITCH_LINE_TAG);
        return dialog instanceof DialogFragment && dialog.isVisible();
    }
}
