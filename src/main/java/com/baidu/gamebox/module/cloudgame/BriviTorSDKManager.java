/*
 * Wraps a single process-wide play SDK instance behind static methods, so callers never touch the
 * SDK object directly. Calls that drive the SDK (init, play, the send and set methods, stop,
 * destory) catch every Throwable and print it rather than let it reach the caller; init instead
 * reports it as an init failure. Listeners handed to the set methods and to init are placed in
 * wrapper classes that hold them weakly, log each event, and forward it only while the original
 * listener is still reachable. The four getters and getVersion have no try/catch.
 */
package com.baidu.gamebox.module.cloudgame;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.baidu.gamebox.common.base.ServerUrl;
import com.baidu.gamebox.common.utils.LogHelper;
import com.brivitor.playsdk.ControlCountdownListener;
import com.brivitor.playsdk.ErrorInfo;
import com.brivitor.playsdk.OnSwitchQualityListener;
import com.brivitor.playsdk.PlayInitListener;
import com.brivitor.playsdk.PlaySDKManager;
import com.brivitor.playsdk.RemotePlayCallback;
import com.brivitor.playsdk.fragment.PlayFragment;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Red Finger Play SDK 接口
 */
public class BriviTorSDKManager {
    public static final String TAG = "BriviTorSDKManager";

    /**
     * Obtained once when the class loads and shared by every static method here, so init, play,
     * listener registration and stop all act on the same SDK state.
     */
    public static final PlaySDKManager sBase = PlaySDKManager.getInstance();

    public static final boolean DEBUG = false;

    /**
     * Handed to the SDK as one of the arguments of init.
     */
    public static final String CHECK_LIB_URL = "http://socheck.cloud-control.top";

    public static final int TIMEOUT_TYPE_BACKGROUND = 1;
    public static final int TIMEOUT_TYPE_FOREGROUND = 2;

    /**
     * Base for all four wrappers: holds the caller's listener only through a WeakReference, so the
     * SDK's hold on a wrapper does not keep the caller's object alive. The caller must keep its
     * own strong reference, or events will be logged and then dropped once the listener is
     * collected.
     */
    public static class ListenerWrapper<T> {
        /**
         * Public and non-final, so code outside the constructor can replace or null it;
         * fetchReceiver allows for that.
         */
        public WeakReference<T> mReceiver;

        public ListenerWrapper(T listener) {
            mReceiver = new WeakReference<>(listener);
        }

        /**
         * Returns null when there is no reference or the referent has been cleared by garbage
         * collection; every forwarding method checks for null and then skips the call without
         * error.
         */
        public T fetchReceiver() {
            if (mReceiver == null || mReceiver.get() == null) {
                return null;
            }
            return mReceiver.get();
        }
    }

    /**
     * Registered with the SDK in place of the caller's RemotePlayCallback by setPlayListener. Each
     * override logs the event with its arguments and then forwards the same arguments unchanged.
     */
    public static class RemotePlayCallbackWrapper extends ListenerWrapper<RemotePlayCallback>
            implements RemotePlayCallback {
        public static final String TAG = BriviTorSDKManager.TAG + "#RemotePlayCallbackWrapper";

        public RemotePlayCallbackWrapper(RemotePlayCallback listener) {
            super(listener);
        }

        @Override
        public void onConnectSuccess(String msg, int type) {
            LogHelper.d(TAG, "onConnectSuccess() msg = %s, type = %d", msg, type);
            RemotePlayCallback listener = fetchReceiver();
            if (listener != null) {
                listener.onConnectSuccess(msg, type);
            }
        }

        @Override
        public void onFrameInfo(int fps, int size) {
            LogHelper.d(TAG, "onFrameInfo() fps = %d, size = %d", fps, size);
            RemotePlayCallback listener = fetchReceiver();
            if (listener != null) {
                listener.onFrameInfo(fps, size);
            }
        }

        @Override
        public void onNetworkDelay(int delay) {
            LogHelper.d(TAG, "onNetworkDelay() delay = " + delay);
            RemotePlayCallback listener = fetchReceiver();
            if (listener != null) {
                listener.onNetworkDelay(delay);
            }
        }

        @Override
        public void onPlayFailed(ErrorInfo errorInfo) {
            LogHelper.d(TAG, "onPlayFailed() errorInfo = " + errorInfo);
            RemotePlayCallback listener = fetchReceiver();
            if (listener != null) {
                listener.onPlayFailed(errorInfo);
            }
        }

        @Override
        public void onReceiverBuffer() {
            LogHelper.d(TAG, "onReceiverBuffer()");
            RemotePlayCallback listener = fetchReceiver();
            if (listener != null) {
                listener.onReceiverBuffer();
            }
        }

        @Override
        public void onScreenChange(int screen) {
            LogHelper.d(TAG, "onScreenChange() screen = " + screen);
            RemotePlayCallback listener = fetchReceiver();
            if (listener != null) {
                listener.onScreenChange(screen);
            }
        }

        /**
         * Unlike the other callbacks this one writes no log line before forwarding.
         */
        @Override
        public void onSensorInput(int type, int value) {
            RemotePlayCallback listener = fetchReceiver();
            if (listener != null) {
                listener.onSensorInput(type, value);
            }
        }

        @Override
        public void onTimeOut(int type, long timeout) {
            LogHelper.d(TAG, "onTimeOut() type = %d, timout = %d", type, timeout);
            RemotePlayCallback listener = fetchReceiver();
            if (listener != null) {
                listener.onTimeOut(type, timeout);
            }
        }

        @Override
        public void onTransparentMsg(int type, String data, String serviceName) {
            LogHelper.d(TAG, "onTransparentMsg() type = %d, data = %s, serviceName = %s", type, data, serviceName);
            RemotePlayCallback listener = fetchReceiver();
            if (listener != null) {
                listener.onTransparentMsg(type, data, serviceName);
            }
        }

        @Override
        public void onTransparentMsgFailed(int errorCode, int type, String serviceName) {
            LogHelper.d(TAG, "onTransparentMsgFailed() type = %d, errcode = %d, serviceName = %s", type, errorCode, serviceName);
            RemotePlayCallback listener = fetchReceiver();
            if (listener != null) {
                listener.onTransparentMsgFailed(errorCode, type, serviceName);
            }
        }

    }

    /**
     * Created by setOnSwitchQualityListener; it logs each quality-related change (bitrate, encode,
     * FPS, max IDR, quality, resolution) and forwards it to the caller's listener if it is still
     * alive.
     */
    public static class OnSwitchQualityListenerWrapper extends ListenerWrapper<OnSwitchQualityListener>
            implements OnSwitchQualityListener{
        public static final String TAG = BriviTorSDKManager.TAG + "#OnSwitchQualityListenerWrapper";

        public OnSwitchQualityListenerWrapper(OnSwitchQualityListener listener) {
            super(listener);
        }

        @Override
        public void onBitrateChange(int bitrate) {
            LogHelper.d(TAG, "onBitrateChange() bitRate = " + bitrate);
            OnSwitchQualityListener listener = fetchReceiver();
            if (listener != null) {
                listener.onBitrateChange(bitrate);
            }
        }

        @Override
        public void onEncodeChange(int encode) {
            LogHelper.d(TAG, "onEncodeChange() encode = " + encode);
            OnSwitchQualityListener listener = fetchReceiver();
            if (listener != null) {
                listener.onEncodeChange(encode);
            }
        }

        @Override
        public void onFPSChange(int fps) {
            LogHelper.d(TAG, "onFPSChange() fps = " + fps);
            OnSwitchQualityListener listener = fetchReceiver();
            if (listener != null) {
                listener.onFPSChange(fps);
            }
        }

        @Override
        public void onMaxIdrChange(int maxIdr) {
            LogHelper.d(TAG, "onMaxIdrChange() maxIdr = " + maxIdr);
            OnSwitchQualityListener listener = fetchReceiver();
            if (listener != null) {
                listener.onMaxIdrChange(maxIdr);
            }
        }

        @Override
        public void onQualityChange(int quality) {
            LogHelper.d(TAG, "onQualityChange() quality = " + quality);
            OnSwitchQualityListener listener = fetchReceiver();
            if (listener != null) {
                listener.onQualityChange(quality);
            }
        }

        @Override
        public void onResolutionChange(int width, int height) {
            LogHelper.d(TAG, "onResolutionChange() w = %d, h = %d", width, height);
            OnSwitchQualityListener listener = fetchReceiver();
            if (listener != null) {
                listener.onResolutionChange(width, height);
            }
        }

    }

    /**
     * Created by setCountdownListener; it logs the remaining time and forwards it.
     */
    public static class ControlCountdownListenerWrapper extends ListenerWrapper<ControlCountdownListener>
            implements ControlCountdownListener {
        public static final String TAG = BriviTorSDKManager.TAG + "#ControlCountdownListenerWrapper";

        public ControlCountdownListenerWrapper(ControlCountdownListener listener) {
            super(listener);
        }

        @Override
        public void onRemainingTime(int remainingTime) {
            LogHelper.d(TAG, "onRemainingTime() time = " + remainingTime);
            ControlCountdownListener listener = fetchReceiver();
            if (listener != null) {
                listener.onRemainingTime(remainingTime);
            }
        }
    }

    /**
     * Created by init around a non-null listener, so both init outcomes reported by the SDK are
     * logged before they are forwarded.
     */
    public static class PlayInitListenerWrapper extends ListenerWrapper<PlayInitListener>
            implements PlayInitListener {
        public static final String TAG = BriviTorSDKManager.TAG + "#PlayInitListenerWrapper";

        public PlayInitListenerWrapper(PlayInitListener listener) {
            super(listener);
        }

        @Override
        public void initFailed(int errCode, String errMsg) {
            LogHelper.d(TAG, "initFailed() errCode = %d, errMsg = %s", errCode, errMsg);
            PlayInitListener listener = fetchReceiver();
            if (listener != null) {
                listener.initFailed(errCode, errMsg);
            }
        }

        @Override
        public void initSuccess() {
            LogHelper.d(TAG, "initSuccess()");
            PlayInitListener listener = fetchReceiver();
            if (listener != null) {
                listener.initSuccess();
            }
        }

    }

    /**
     * Passes the fragment to the SDK; a Throwable from the SDK is printed, and the caller gets no
     * sign that binding failed.
     */
    public static void bundleFragment(PlayFragment fragment) {
        try {
            sBase.bundleFragment(fragment);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 释放资源
     */
    public static void destory() {
        try {
            sBase.destory();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 获取倒计时监听
     */
    public static ControlCountdownListener getCountdownListener() {
        // The four getters call the SDK with no try/catch, so unlike the setters any Throwable
        // from the SDK reaches the caller.
        return sBase.getCountdownListener();
    }

    /**
     * 获取播放监听
     */
    public static RemotePlayCallback getPlayCallback() {
        return sBase.getPlayCallback();
    }

    /**
     * 获取切换清晰度回调的监听
     */
    public static OnSwitchQualityListener getSwitchQualityListener() {
        return sBase.getSwitchQualityListener();
    }

    /**
     * 获取当前用户名
     */
    public static String getUserName() {
        return sBase.getUserName();
    }

    /**
     * 获取此版本号
     */
    public static String getVersion() {
        // Called on the class, not on sBase, so it does not depend on the instance or on init
        // having run.
        return PlaySDKManager.getVersion();
    }

    /**
     * 初始化
     * @param app           Application context
     * @param id            渠道id
     * @param asyncInit     传给 SDK 的第三个参数，同时决定是否设置日志目录
     * @param listener      初始化回调
     */
    public static void init(Application app, String id, boolean asyncInit,
                                  PlayInitListener listener, boolean enableLog) {
        // Any Throwable thrown while the log directory is prepared or while the SDK's init runs is
        // turned into an initFailed callback instead of being thrown to the caller.
        try {
            String logPath = null;
            if (asyncInit) {
                // getDir creates the private directory if it is missing, so the log path is only
                // set when asyncInit is true. When asyncInit is false, logPath stays null even if
                // enableLog is true.
                File logDir = app.getDir("gb_brivitor_log", Context.MODE_PRIVATE);
                if (logDir != null) {
                    logPath = logDir.getPath();
                    if (!TextUtils.isEmpty(logPath)) {
                        // The path is handed over with a trailing separator, e.g.
                        // ".../app_gb_brivitor_log/".
                        logPath += File.separator;
                    }

                }
            }
            // A null listener is passed as null, not as a wrapper around nothing. Any Throwable in
            // this block reaches the listener as initFailed.
            sBase.init(app, id, asyncInit, listener == null ?
                    null : new PlayInitListenerWrapper(listener), CHECK_LIB_URL,
                    ServerUrl.sDistributeChannel, ServerUrl.sSubChannel, enableLog, logPath);
        } catch (Throwable t) {
            // The caller's own listener is called here, not the wrapper, so this failure is not
            // written by the wrapper's log line. If the listener is null the failure is silently
            // lost.
            if (listener != null) {
                listener.initFailed(PlaySDKManager.INIT_ERROR_JNI_EXCEOTION, t.toString());
            }
        }
    }

    /**
     * 初始化红手指 SDK
     */
    public static void initBrivitor(Application app, PlayInitListener listener, boolean enableLog) {
        // Fixes the id and passes asyncInit as false. Because of that, init never creates a log
        // directory on this path and the SDK gets a null log path whatever enableLog is.
        LogHelper.d(TAG, "initBrivitor()");
        init(app, "Baidu", false, listener, enableLog);
    }

    /**
     * 播放云机
     * @param deviceName            设备名
     * @param quality               清晰度
     * @param token                 token
     * @param videoEnable           是否使能视频
     * @param audioEnable           是否使能音频
     * @param encodeType            编码类型
     * @param resolutionLevel       分辨率
     * @param bitrate               码率
     * @param maxIdr                最大IDR间隔
     * @param fps                   帧率
     */
    public static void play(String deviceName, PlaySDKManager.VideoQuality quality,
              String token, boolean videoEnable, boolean audioEnable,
              PlaySDKManager.EncodeType encodeType, PlaySDKManager.ResolutionLevel resolutionLevel,
              int bitrate, int maxIdr, int fps) {
        try {
            // All ten settings go straight to the SDK in the same order. A failure is only
            // printed, so a caller that needs to know the session failed must rely on onPlayFailed
            // through the play listener.
            sBase.play(deviceName, quality, token, videoEnable, audioEnable,
                    encodeType, resolutionLevel, bitrate, maxIdr, fps);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 发送音频
     */
    public static void sendAudio(int type, byte[] audioData) {
        try {
            // The byte array is passed as given, with no check for null or length.
            sBase.sendAudio(type, audioData);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 发送码率设置
     */
    public static void sendBitrateToDevice(int bitrate) {
        try {
            // The bitrate, FPS and resolution senders each pass a single value straight through,
            // and the quality listener's callbacks are where changes from the device side come
            // back.
            sBase.sendBitrateToDevice(bitrate);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 发送指令到设备
     */
    public static void sendCommandToDevices(PlaySDKManager.Command command) {
        try {
            // The command goes to the SDK unchanged; a Throwable from the SDK is only printed.
            sBase.sendCommandToDevices(command);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 发送帧率给云端
     */
    public static void sendFPSToDevice(int fps) {
        try {
            sBase.sendFPSToDevice(fps);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 发送传感器输入
     */
    public static void sendInputSensor(int type, float x, float y, float z) {
        try {
            // Sends one sensor reading with three axes; the type tells the SDK how to read x, y
            // and z.
            sBase.sendInputSensor(type, x, y, z);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 发送分辨率到设备
     */
    public static void sendResolutionLevelToDevice(PlaySDKManager.ResolutionLevel resolutionLevel) {
        try {
            sBase.sendResolutionLevelToDevice(resolutionLevel);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 透传
     */
    public static void sendTransparentMsg(int type, String content, String serviceName) {
        // The log line is written before the send is tried, so a line in the log does not prove
        // that the message went out.
        LogHelper.d(TAG, "sendTransparentMsg() type = %d, data = %s, binderService = %s",
                type, content, serviceName);
        try {
            // Replies and failures for this message come back through onTransparentMsg and
            // onTransparentMsgFailed on the registered play listener.
            sBase.sendTransparentMsg(type, content, serviceName);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 设置倒计时控制监听
     */
    public static void setCountdownListener(ControlCountdownListener listener) {
        try {
            // Each call builds a new wrapper, so registering the same listener twice gives the SDK
            // two different wrapper objects. A null listener is passed through as null, with no
            // wrapper.
            sBase.setCountdownListener(listener == null ?
                    null : new ControlCountdownListenerWrapper(listener));
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 设置无操作延迟时间
     */
    public static void setNoOpsDelayTime(long ms, long interval) {
        try {
            // Both values are passed on unchanged, with no check on their range.
            sBase.setNoOpsDelayTime(ms, interval);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 设置切换视频质量监听
     */
    public static void setOnSwitchQualityListener(OnSwitchQualityListener listener) {
        try {
            // Same pattern as setCountdownListener: each call builds a new weak wrapper, and null
            // is passed through as null.
            sBase.setOnSwitchQualityListener(listener == null ?
                    null : new OnSwitchQualityListenerWrapper(listener));
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 设置播放监听
     */
    public static void setPlayListener(RemotePlayCallback listener) {
        try {
            // Only the wrapper is registered, so the SDK holds the caller's callback weakly. If
            // the caller drops its reference while a session is running, events such as
            // onPlayFailed or onTimeOut stop being delivered.
            sBase.setPlayListener(listener == null ?
                    null : new RemotePlayCallbackWrapper(listener));
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 设置播放类型
     */
    public static void setPlayType(boolean isReferPlay) {
        try {
            // The same flag is also the second argument of setVideoBitrateMode, so callers may
            // need to keep the two in step.
            sBase.setPlayType(isReferPlay);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 设置码率模式
     */
    public static void setVideoBitrateMode(int mode, boolean isReferPlay) {
        try {
            // The mode value is passed to the SDK unchanged, with no check here.
            sBase.setVideoBitrateMode(mode, isReferPlay);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 停止播放
     */
    public static void stop() {
        try {
            // Any Throwable is printed, so the SDK's stop and destory both fail silently as far as
            // the caller can tell.
            sBase.stop();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
