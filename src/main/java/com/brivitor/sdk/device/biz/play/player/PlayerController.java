/*
 * Presenter for SwPlayFragment that owns the SWPlayer, its data source, a PlayControlManager, a
 * SwPlayerListener and a KeyEventSender. It also keeps flags for play start, reconnecting,
 * screen-share readiness and first connect. Lifecycle overrides and the connection, render,
 * screen-share, quality and clipboard methods pass this and their arguments to A.V, A.Z or A.I
 * under fixed keys. Only setPlayParams, isGranted and showControls have bodies here: the first
 * writes play parameters into dataSource, the second reads the manager's control flag, and the
 * third shows the toolbar.
 */
package com.brivitor.sdk.device.biz.play.player;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.baidu.protect.sdk.A;
import com.brivitor.sdk.base.uibase.mvp.biz.BaseBizModel;
import com.brivitor.sdk.base.uibase.mvp.biz.BaseBizPresenter;
import com.brivitor.sdk.device.view.impl.SwPlayFragment;
import com.shouzhiyun.play.SWDataSource;
import com.shouzhiyun.play.SWPlayer;
import com.shouzhiyun.play.l;

/**
 * 播放器控制器。
 * 持有 SWPlayer、数据源与控制管理器；多数方法体由加固 SDK 按编号分派执行。
 */
public class PlayerController extends BaseBizPresenter<SwPlayFragment, BaseBizModel> {

    /**
     * Starts null, as do controlManager and dataSource, which have no initialiser.
     */
    public SWPlayer player = null;
    /**
     * Created together with the controller, so each controller has one listener even before any
     * player exists.
     */
    public SwPlayerListener listener = new SwPlayerListener();
    public PlayControlManager controlManager;
    public l playHelper;
    public SWDataSource dataSource;
    /**
     * All these flags start false except isFirstConnect, which starts true.
     */
    public boolean playStarted = false;
    public boolean reconnecting = false;
    public boolean screenShareReady = false;
    public boolean isFirstConnect = true;
    public KeyEventSender keySender;
    /**
     * Static, so every controller shares it. final fixes only the reference; any code can
     * overwrite the five entries.
     */
    public static final int[] keyCodes = {1, 2, 3, 4, 0};

    /**
     * 播放器事件回调
     */
    public static SWPlayer.a_2 playerListener = new SWPlayer.a_2() {
        // The listener is static, so one instance serves all controllers, and its methods pass the
        // anonymous listener itself, not a controller, to A.V.
        @Override
        public void a(SWPlayer player, int w, int h) {
            A.V(-15116, this, player, w, h);
        }

        @Override
        public void b(SWPlayer player, int videoId, int position) {
            A.V(-15115, this, player, videoId, position);
        }
    };

    private void setPlayParams(String camera, int channel, int w, int h, int orientation,
                               int rotation, int fps, int codec, int bitRate, int gainA,
                               boolean isAutoDeck, int deckIndexRed, int deckIndexGreen,
                               int businessType) {
        // Forwards the first thirteen values to dataSource.setPlayParams in the same order, then
        // sets businessType separately. dataSource must already be assigned, or this throws
        // NullPointerException.
        dataSource.setPlayParams(camera, channel, w, h, orientation, rotation, fps,
                codec, bitRate, gainA, isAutoDeck, deckIndexRed, deckIndexGreen);
        dataSource.setBusinessType(businessType);
    }

    private void connectRemote(String ak, int screenPush, int gainA, String cameraId,
                               String userId, int dataServer) {
        A.V(-15110, this, ak, screenPush, gainA, cameraId, userId, dataServer);
    }

    private void destroyRemote() {
        A.V(-15109, this, null);
    }

    private void showToolbar() {
        A.V(-15112, this, null);
    }

    private void hideToolbar() {
        A.V(-15111, this, null);
    }

    private void enableTouch() {
        A.V(-15106, this, null);
    }

    private void releaseBase() {
        A.V(-15105, this, null);
    }

    private void applyVisible(boolean visible) {
        A.V(-15108, this, visible);
    }

    public void setControlNode(int index) {
        A.V(-15107, this, index);
    }

    /**
     * Whether this side holds control of the phone (granted by its control server).
     */
    public boolean isGranted() {
        // False while no manager exists; otherwise it reads hasControl, which PlayControlManager
        // sets through setHasControl and onGrantChange.
        return controlManager != null && controlManager.hasControl;
    }

    /**
     * Shows the play controls once the control mode is known.
     */
    public void showControls() {
        // Calls the private showToolbar directly, giving outside code a public path to it.
        showToolbar();
    }

    @Override
    public void onViewCreated(LayoutInflater inflater, View view, Bundle savedInstanceState) {
        A.V(-15134, this, inflater, view, savedInstanceState);
    }

    /**
     * 初始化播放器。
     */
    public void initPlayer(int orientation) {
        A.V(-15121, this, orientation);
    }

    public void init() {
        A.V(-15122, this, null);
    }

    public void syncDataSource() {
        A.V(-15135, this, null);
    }

    public void resumeRender() {
        A.V(-15132, this, null);
    }

    public void stopDataSource() {
        A.V(-15130, this, null);
    }

    public void pauseRender() {
        A.V(-15131, this, null);
    }

    public void onSurfaceReady() {
        A.V(-15129, this, null);
    }

    public boolean isPlayViewHidden() {
        return A.Z(-15126, this, null);
    }

    public void retryConnect() {
        A.V(-15133, this, null);
    }

    @Override
    public void onAttach(Context context) {
        A.V(-15213, this, context);
    }

    public void startScreenShare() {
        A.V(-15136, this, null);
    }

    public void connect() {
        A.V(-15125, this, null);
    }

    /**
     * This value comes from A.I, not from controlManager.getControlNodeIndex.
     */
    public int getControlNodeIndex() {
        return A.I(-15128, this, null);
    }

    public void setPlayVisible(boolean visible) {
        A.V(-15127, this, visible);
    }

    public boolean isPlayerNotReadyForScreenShare(int type) {
        return A.Z(-15124, this, type);
    }

    public boolean isStartFlag() {
        return A.Z(-15123, this, null);
    }

    public void changeControlNode(int index) {
        A.V(-15214, this, index);
    }

    @Override
    public void onResume() {
        A.V(-15210, this, null);
    }

    @Override
    public void onPause() {
        A.V(-15215, this, null);
    }

    @Override
    public void onStop() {
        A.V(-15209, this, null);
    }

    @Override
    public void onDestroy() {
        A.V(-15216, this, null);
    }

    public void stopPlay(boolean keepRunning) {
        A.V(-15206, this, keepRunning);
    }

    public void setVideoQuality(int quality) {
        A.V(-15211, this, quality);
    }

    public void sendClipboardText2Sdk(String clipboardText) {
        A.V(-15212, this, clipboardText);
    }
}
