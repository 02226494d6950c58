// Stand-in for the cloud player's native library (com.gc.brivitor.Player, loaded by PlaySDKManager
// from the library it downloads): the device streaming and the cloud control servers can't be had
// here. A player logs in with the device that PlaySDKManager gives it (updateLoginData); startPlay
// "connects" when that device is this player's (8192), else fails with 16385 (wrong device
// information). While connected it reports what a device reports: the stream size (720x1280), the
// quality, and every second the network delay and frame info, until stop. No video or sound is
// streamed; input and settings sent to the device are accepted and dropped.
package com.gc.brivitor;

import java.nio.ByteBuffer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class Player {

    public interface EventHandler {
        void onEventII(int event, int arg1, int arg2);

        void onEventPI(int event, ByteBuffer buffer, int length);

        void onTransparentMsg(int type, String content, String extras);

        void onTransparentMsgFail(int errorCode, int type, String extras);
    }

    public static final int CONNECT_SUCCESS = 8192;
    public static final int ERROR_DEVICE_INFO = 16385;
    private static final int EVENT_SIZE = 21520;
    private static final int EVENT_QUALITY = 21526;
    private static final int EVENT_FRAME_INFO = 21529;
    private static final int EVENT_DELAY = 17431;
    private static final int DELAY_MS = 40;
    private static final int FPS = 30;

    private static final ScheduledExecutorService sDevice = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "cloud-player");
        thread.setDaemon(true);
        return thread;
    });

    private static volatile String sSession;
    private static volatile String sPadCode;

    private final String mPadCode;
    private volatile EventHandler mEventHandler;
    private ScheduledFuture<?> mStream;

    public Player(String padCode) {
        mPadCode = padCode;
    }

    public static void onInit(String logDir, String dumpDir) {
    }

    public static void updateLoginData(int userId, String session, String padCode, String controlAddr, int port) {
        sSession = session;
        sPadCode = padCode;
    }

    public static void sendTransparentMsg(String padCode, int type, String data, String binderService) {
    }

    public void setEventHandler(EventHandler handler) {
        mEventHandler = handler;
    }

    public synchronized int startPlay(final int quality, int autoChange, String packageName, boolean playAudio,
                                      boolean isCloudPhone, int encode, int bitrate, int resolution, int fps, int maxIdr) {
        if (mPadCode == null || !mPadCode.equals(sPadCode) || sSession == null || sSession.isEmpty()) {
            return ERROR_DEVICE_INFO;
        }
        stopStream();
        sDevice.execute(() -> {
            send(EVENT_SIZE, 720, 1280);
            send(EVENT_QUALITY, quality, 0);
        });
        mStream = sDevice.scheduleAtFixedRate(() -> {
            send(EVENT_DELAY, DELAY_MS, 0);
            send(EVENT_FRAME_INFO, FPS, 0);
        }, 1, 1, TimeUnit.SECONDS);
        return CONNECT_SUCCESS;
    }

    private void send(int event, int arg1, int arg2) {
        EventHandler handler = mEventHandler;
        if (handler != null) {
            handler.onEventII(event, arg1, arg2);
        }
    }

    private synchronized void stopStream() {
        if (mStream != null) {
            mStream.cancel(false);
            mStream = null;
        }
    }

    public void stop() {
        stopStream();
    }

    public void destory() {
        stopStream();
        mEventHandler = null;
    }

    public String getErrorMsg(int errcode) {
        return errcode == ERROR_DEVICE_INFO ? "错误的设备信息" : "连接异常 " + errcode;
    }

    public void sendKeyEvent(int action, int scanCode) {
    }

    public void sendPadTouchEvent(int action, int count, int[] x, int[] y, float[] force) {
    }

    public void sendInputLocation(float a1, float a2, float a5, float a6, float a3, float a4, float a7, float a8, String operation) {
    }

    public void sendInputSensor(int type, float x, float y, float z) {
    }

    public void setPlayType(boolean playAudio) {
    }

    public void setupPlay(int quality, int autoChange, int fps) {
    }

    public void setPadBitrate(int bitrate) {
    }

    public void setPadResolutionLevel(int level) {
    }

    public int sendVideo(int mediaType, byte[] data) {
        return 0;
    }

    public int sendAudio(int mediaType, byte[] data) {
        return 0;
    }
}
