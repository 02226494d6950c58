/*
 * Runs a remote-device session inside a fragment: it builds a GL surface with a hidden countdown
 * banner, connects a Player on a background AsyncTask, and sends touch and key input to the remote
 * side scaled into the stream's own pixel space. Player callbacks arrive off the main thread.
 * Video and audio frames go straight to the video and audio handlers, and every other event is
 * queued on playMessageHandler, which sends connection results to showPlayResultCode and remote
 * events to showPlayEventHandlerOnEventII. reconnectionCount is the shared retry budget: it starts
 * at 3, reConnect and onDelayOperation spend it, and the first media frame or a frame-info event
 * refills it. connectFlag pairs Connect with stopPlay. onCreateView must run before Connect
 * because it sets mContext, playSDKManager and the handlers that Connect and its callbacks use. A
 * foreground and a background CountDownTimer stop play after idle time; touches and lifecycle
 * changes restart them.
 */
package com.brivitor.playsdk.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gc.brivitor.Player;
import com.brivitor.playsdk.AudioPlayerHandler;
import com.brivitor.playsdk.ControlCountdownListener;
import com.brivitor.playsdk.DecodingAbnormalListener;
import com.brivitor.playsdk.ErrorInfo;
import com.brivitor.playsdk.OnSwitchQualityListener;
import com.brivitor.playsdk.PlaySDKManager;
import com.brivitor.playsdk.RemotePlayCallback;
import com.brivitor.playsdk.Rlog;
import com.brivitor.playsdk.VideoPlayerHandler;
import com.brivitor.playsdk.api.NetWorkUtil;
import com.brivitor.playsdk.helper.Convert;
import com.brivitor.playsdk.helper.ScreenHelper;
import com.brivitor.playsdk.helper.ToastHelper;
import com.brivitor.playsdk.mediacoder.MyGLSurfaceView;
import com.brivitor.playsdk.util.Utils;
import com.brivitor.playsdk.widget.PlayerEventHandler;

import java.nio.ByteBuffer;

/**
 * Listens for system UI visibility changes only to refresh displayMetrics, which the touch mapping
 * reads to decide whether the window is landscape.
 */
public final class PlayFragment extends Fragment implements View.OnSystemUiVisibilityChangeListener {

    /**
     * What codes shared by playMessageHandler and its senders. PlayTask posts PLAY_FINISH, the
     * Player event handler posts PLAY_EVENT_HANDLER_ON_EVENT_II, and the frame listener posts
     * FIRST_FRAME_CALLBACK. The ON_EVENT, ON_EVENT_PI, advertisement and playing-message codes
     * reach cases that do nothing.
     */
    public static class MESSAGE_WHAT {
        public static final int FIRST_FRAME_CALLBACK = 0xd400;
        public static final int PLAY_EVENT_HANDLER_ON_EVENT_PI = 0x9400;
        public static final int PLAY_EVENT_HANDLER_ON_EVENT_II = 0x8400;
        public static final int PLAY_EVENT_HANDLER_ON_EVENT = 0x7400;
        public static final int PLAY_FINISH = 0x6400;
        public static final int BASE_MESSAGE_BASE = 20480 + 0x400;
        public static final int TIPS_NETWORK_EVENT = 0xa400;
        public static final int TIPS_ADVERTISEMENT_EVENT = 0xb400;
        public static final int TIPS_PLAYING_MESSAGE = 0xc400;
    }

    /**
     * Created by the first audio frame in onEventPI and released in releaseData. Later frames lock
     * on this object while they feed it data.
     */
    public AudioPlayerHandler audioPlayerHandler;
    public boolean startFlag = false;
    /**
     * True from Connect until stopPlay. While it is true a second Connect returns at once; while
     * it is false stopPlay does nothing and onEventPI drops frames.
     */
    public boolean connectFlag = false;
    public MyGLSurfaceView playerSurfaceView = null;
    /**
     * Shared with PlaySDKManager: Connect reuses the manager's player when one is set, and
     * otherwise creates one from PADCODE and stores it back in the manager.
     */
    public Player fingerPlayer = null;
    public Player.EventHandler eventHandler;
    public SurfaceTexture surfaceTexture;

    public DecodingAbnormalListener decodingAbnormalListener;
    /**
     * Stream resolution reported by the remote side. Both stay 0 until the first resolution event,
     * and they are used to scale touches and to size the surface.
     */
    public int origWidth = 0, origHeight = 0;
    public PlayTask playTask = null;
    /**
     * Set when the first decoded frame reaches the SurfaceTexture, so FIRST_FRAME_CALLBACK fires
     * once per fragment. Audio data is played only after this is set.
     */
    public boolean isCallbacked = false;
    /**
     * Latch that lets the decoder-failure listener stop play and report only the first failure.
     */
    public boolean isReport = false;
    /**
     * Set on a configuration change and cleared by the next success result, which is then reported
     * with code 2 instead of 0 or 1.
     */
    public boolean isChangeScreenDir = false;

    /**
     * 剩余重连次数，初始为3
     */
    public int reconnectionCount = 3;
    public Context mContext;

    public PlaySDKManager playSDKManager;

    /**
     * True until Connect starts a task, and true again once stopPlay stops an existing player.
     * Queued results and events are ignored while it is true.
     */
    public boolean isStoped = true;

    public OnSwitchQualityListener onSwitchQualityListener;
    public RemotePlayCallback playCallback;
    public ControlCountdownListener countdownListener;
    public DownstageTimer downstageTimer;
    public BackstageTimer backstageTimer;
    /**
     * Refreshed on create, on every global layout, on configuration changes and on system UI
     * changes; isLandscape compares its two pixel sides.
     */
    public DisplayMetrics displayMetrics = new DisplayMetrics();
    public FrameLayout rootLayout;
    public VideoPlayerHandler videoPlayerHandler;
    /**
     * The first audio frame only creates and prepares the audio handler, and its own data is not
     * played.
     */
    public boolean isAudioFirstFrame = true;
    public FrameLayout countDownLayout;
    public TextView countDownTextView;

    /**
     * Size last applied by mHandler; the resize runs only when the layout size or the video
     * orientation differs from what is recorded here.
     */
    public int mLastSurfaceWidth;
    public int mLastSurfaceHeight;
    /**
     * Root layout size captured in onGlobalLayout. mHandler uses it when the surface params hold
     * MATCH_PARENT or another non-positive size.
     */
    public int mFragmentWidth;
    public int mFragmentHeight;
    /**
     * Mirrors onResume and onPause. It picks which idle timer runs, gates audio playback and
     * allows orientation changes driven by the remote side.
     */
    public boolean isResumedStatus;

    /**
     * Counts reconnect attempts, both delayed and direct; disConnectNum counts disconnect events
     * whose code passes isNeedReconnect. Both go into every ErrorInfo and are cleared by
     * resetValue.
     */
    public int reConnectNum;
    public int disConnectNum;

    /**
     * Lets the first media frame of a session refill the retry budget to 3; resetValue sets it
     * again.
     */
    public boolean isFirstBuffer = true;
    /**
     * Starts at -1 so that the first resize message always runs the resize.
     */
    public int mLastVideoOrientation = -1;

    /**
     * Main-thread handler for the resize message 0x1, which resolutionChanged and the remote
     * orientation event send.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0x1:
                    // Fitted sizing only happens when Utils reports screen orientation 1;
                    // otherwise the surface keeps its current layout params.
                    if (Utils.getScreenOrientation() == 1) {
                        if (playerSurfaceView != null && origWidth > 0
                                && origHeight > 0) {
                            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) playerSurfaceView
                                    .getLayoutParams();
                            int lastWidth = layoutParams.width;
                            int lastHeight = layoutParams.height;
                            Rlog.writeLog("mHandler lastWidth = " + lastWidth + " , lastHeight = " + lastHeight);
                            // MATCH_PARENT and WRAP_CONTENT are negative constants, so in those
                            // cases the measured fragment size is used as the area to fit.
                            if (lastWidth <= 0 || lastHeight <= 0) {
                                lastWidth = mFragmentWidth;
                                lastHeight = mFragmentHeight;
                            }
                            int width = lastWidth;
                            int height = lastHeight;

                            // Example: a 1080x1920 area with a 720x1280 stream gives smaller =
                            // 1080. With video orientation 1 the surface becomes 607x1080
                            // (1080*720/1280 with integer division), centered on a black
                            // background.
                            int smaller = width < height ? width : height;
                            if (mLastSurfaceWidth != lastWidth
                                    || mLastSurfaceHeight != lastHeight
                                    || mLastVideoOrientation != Utils.getVideoOrientation()) {
                                if (Utils.getVideoOrientation() == 1) {
                                    layoutParams.height = smaller;
                                    layoutParams.width = smaller * origWidth / origHeight;
                                    layoutParams.gravity = Gravity.CENTER;
                                    rootLayout.setBackgroundColor(Color.BLACK);
                                    Rlog.writeLog("mHandler layoutParams.width = " + layoutParams.width + " , layoutParams.height = " + layoutParams.height);
                                    playerSurfaceView.setLayoutParams(layoutParams);
                                } else {
                                    // Any other video orientation fills the parent. layoutParams
                                    // is read again so that the recorded size holds the new
                                    // MATCH_PARENT values.
                                    playerSurfaceView
                                            .setLayoutParams(new FrameLayout.LayoutParams(
                                                    FrameLayout.LayoutParams.MATCH_PARENT,
                                                    FrameLayout.LayoutParams.MATCH_PARENT));
                                    layoutParams = (FrameLayout.LayoutParams) playerSurfaceView.getLayoutParams();
                                }
                                mLastSurfaceWidth = layoutParams.width;
                                mLastSurfaceHeight = layoutParams.height;
                            }
                        }
                    }
                    playerSurfaceView.setHandler(mHandler);
                    // Recorded after the comparison so that the next message checks against the
                    // orientation used this time.
                    mLastVideoOrientation = Utils.getVideoOrientation();
                    break;
            }
        }
    };

    /**
     * Input from the surface view is forwarded to the remote side. Keys go as hardware scan codes,
     * and touches go as pointer coordinates converted into the stream's resolution.
     */
    public PlayerEventHandler playerEventHandler = new PlayerEventHandler() {
        /**
         * onKeyDown event
         *
         * @param keyCode keyCode
         * @param event   event
         */
        @Override
        public void setOnKeyDown(int keyCode, KeyEvent event) {
            // Key down is sent with type 1 and key up with type 2, both keyed by scan code. A
            // failed send is only printed and does not reach the caller.
            if (fingerPlayer != null) {
                try {
                    fingerPlayer.sendKeyEvent(1, event.getScanCode());
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
        }

        /**
         * onKeyUp event
         *
         * @param keyCode keyCode
         * @param event   event
         */
        @Override
        public void setOnKeyUp(int keyCode, KeyEvent event) {
            if (fingerPlayer != null) {
                try {
                    fingerPlayer.sendKeyEvent(2, event.getScanCode());
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
        }

        // Buffers rebuilt on every touch event with one slot per pointer, then passed whole to
        // sendPadTouchEvent.
        private int mCountPoint;
        private int mX[];
        private int mY[];
        private float force[];

        @SuppressWarnings("Lint")
        @Override
        public void setOnTouchEvent(MotionEvent event) {
            // Every touch restarts the foreground idle timer while the fragment is resumed.
            resetTimer(isResumedStatus);
            float xRaio;
            float yRaio;
            int finger;
            int finger_count;
            // The masked action decides which remote touch type the switch at the end sends.
            finger = event.getAction() & MotionEvent.ACTION_MASK;
            // When video and screen orientation are both 1, each ratio is view size over stream
            // size. Example: a 1080-wide view over a 720-wide stream gives xRaio 1.5, so a touch
            // at x=540 maps to 360.
            if ((Utils.getVideoOrientation() == 1) && (Utils.getScreenOrientation() == 1)) {
                xRaio = playerSurfaceView.getWidth() / (origWidth * 1.0f);
                yRaio = playerSurfaceView.getHeight() / (origHeight * 1.0f);
            } else {
                // 适配横屏时分辨率为竖屏的情况
                if (origWidth < origHeight) {
                    // A portrait stream in a landscape window is shown rotated, so view width
                    // pairs with origHeight and view height with origWidth. Example: a 1920x1080
                    // view over a 720x1280 stream gives 1920/1280 = 1.5 and 1080/720 = 1.5.
                    xRaio = isLandscape(displayMetrics)
                            ? playerSurfaceView.getWidth() / (origHeight * 1.0f)
                            : playerSurfaceView.getWidth() / (origWidth * 1.0f);
                    yRaio = isLandscape(displayMetrics)
                            ? playerSurfaceView.getHeight() / (origWidth * 1.0f)
                            : playerSurfaceView.getHeight() / (origHeight * 1.0f);
                } else {
                    // A landscape stream uses straight ratios in a landscape window and swapped
                    // ones in a portrait window.
                    xRaio = isLandscape(displayMetrics)
                            ? playerSurfaceView.getWidth() / (origWidth * 1.0f)
                            : playerSurfaceView.getWidth() / (origHeight * 1.0f);
                    yRaio = isLandscape(displayMetrics)
                            ? playerSurfaceView.getHeight() / (origHeight * 1.0f)
                            : playerSurfaceView.getHeight() / (origWidth * 1.0f);
                }
            }
            // The pointer count sizes all three arrays and is also the count sent to the remote
            // side.
            finger_count = event.getPointerCount();
            mCountPoint = finger_count;
            mX = new int[finger_count];
            mY = new int[finger_count];
            force = new float[finger_count];
            if ((Utils.getVideoOrientation() == 1) && (Utils.getScreenOrientation() == 1)) {
                for (int i = 0; i < mCountPoint; i++) {
                    if (i < finger_count) {
                        force[i] = event.getPressure(i);
                        mX[i] = (int) (event.getX(i) / xRaio);
                        mY[i] = (int) (event.getY(i) / yRaio);
                    } else {
                        mX[i] = -1;
                        mY[i] = -1;
                        force[i] = 0.0f;
                    }
                }
            } else {
                for (int i = 0; i < mCountPoint; i++) {
                    if (i < finger_count) {
                        force[i] = event.getPressure(i);
                        if (origWidth < origHeight) {
                            if (isLandscape(displayMetrics)) {
                                // Turns the rotated touch back into portrait stream space: remote
                                // x counts down from origWidth along screen y, and remote y
                                // follows screen x. Example: with a 720x1280 stream and yRaio 1.5,
                                // a touch at screen y=300 gives x = 720 - 200 = 520.
                                mX[i] = (int) ((origWidth - event.getY(i) / yRaio));
                                mY[i] = (int) (event.getX(i) / xRaio);
                            } else {
                                mX[i] = (int) (event.getX(i) / xRaio);
                                mY[i] = (int) (event.getY(i) / yRaio);
                            }
                        } else {
                            mX[i] = (int) (event.getX(i) / xRaio);
                            mY[i] = (int) (event.getY(i) / yRaio);
                        }
                    } else {
                        mX[i] = -1;
                        mY[i] = -1;
                        force[i] = 0.0f;
                    }
                }
            }
            // A lifted pointer's slot is set to -1 with force -1. Pointer ids can exceed the
            // current pointer count, so the id is clamped to the last slot first.
            if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP || event.getActionMasked() == MotionEvent.ACTION_UP) {
                int pointerId = event.getPointerId(event.getActionIndex());
                pointerId = (pointerId < mCountPoint) ? pointerId : (mCountPoint - 1);
                if (pointerId >= 0 && pointerId < mCountPoint) {
                    mX[pointerId] = -1;
                    mY[pointerId] = -1;
                    force[pointerId] = -1.0f;
                }
            }
            // 远端触摸类型：4 按下，8 移动，16 抬起
            switch (finger) {
                case MotionEvent.ACTION_DOWN:
                    if (fingerPlayer != null) {
                        fingerPlayer.sendPadTouchEvent(4, mCountPoint, mX, mY, force);
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    if (fingerPlayer != null) {
                        fingerPlayer.sendPadTouchEvent(4, mCountPoint, mX, mY, force);
                    }
                    break;
                // On the final lift every coordinate is cleared and the up event is sent with a
                // pointer count of 0.
                case MotionEvent.ACTION_UP:
                    for (int i = 0; i < mCountPoint; i++) {
                        mX[i] = -1;
                        mY[i] = -1;
                    }
                    if (fingerPlayer != null) {
                        fingerPlayer.sendPadTouchEvent(16, 0, mX, mY, force);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (fingerPlayer != null) {
                        fingerPlayer.sendPadTouchEvent(8, mCountPoint, mX, mY, force);
                    }
                    break;
                // A secondary pointer lifting sends nothing to the remote side on its own.
                case MotionEvent.ACTION_POINTER_UP:
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Builds an ErrorInfo from the player's text for the code, whether the retry budget is still
     * full, the network type and both counters. It returns null when there is no player.
     */
    public ErrorInfo getErrMessage(int errcode) {
        if (fingerPlayer != null) {
            String errMessage = fingerPlayer.getErrorMsg(errcode);
            Rlog.e("getErrMessage:Hex:" + Integer.toHexString(errcode) + "  Dec:" + errcode);
            boolean firstConnect = isFirstConnect();
            int networkType = NetWorkUtil.getNetworkState(mContext);
            return new ErrorInfo(errcode, errMessage, firstConnect, networkType, disConnectNum, reConnectNum);
        } else {
            return null;
        }
    }
    /**
     * 监听事件
     */
    @SuppressWarnings("HandlerLeak")
    public Handler playMessageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread, so the callbacks and stops reached from here run there too.
            int what = msg.what;
            switch (what) {
                case MESSAGE_WHAT.PLAY_EVENT_HANDLER_ON_EVENT:
                    break;
                case MESSAGE_WHAT.PLAY_EVENT_HANDLER_ON_EVENT_II:
                    // The payload is the int[3] built in onEventII.
                    showPlayEventHandlerOnEventII(msg.obj);
                    break;
                case MESSAGE_WHAT.PLAY_EVENT_HANDLER_ON_EVENT_PI:
                    break;
                case MESSAGE_WHAT.PLAY_FINISH:
                    // The payload is the boxed int result posted by PlayTask.
                    showPlayResultCode(msg.obj);
                    break;
                case MESSAGE_WHAT.FIRST_FRAME_CALLBACK:
                    if (playCallback != null) {
                        Rlog.writeLog("FIRST_FRAME_CALLBACK");
                        playCallback.onReceiverBuffer();
                    }
                    break;
                case MESSAGE_WHAT.TIPS_NETWORK_EVENT:
                    // Shows a toast warning about mobile data use when the network is not Wi-Fi.
                    ToastHelper.show(mContext, "您现在用的是非WIFI，会产生很多流量");
                    break;
                case MESSAGE_WHAT.TIPS_ADVERTISEMENT_EVENT:
                    break;
                case MESSAGE_WHAT.TIPS_PLAYING_MESSAGE:
                    break;
            }
        }
    };

    /**
     * 获取或创建Player并开始连接
     */
    public void Connect() {
        // connectFlag turns a second Connect into a no-op until stopPlay clears it.
        if (connectFlag) {
            return;
        }
        connectFlag = true;
        if (playSDKManager.getPlayer() != null) {
            fingerPlayer = playSDKManager.getPlayer();
        } else {
            // An empty PADCODE is filled from shared preferences, which supply a literal default
            // when nothing is stored. The empty check is then repeated on the result.
            if (TextUtils.isEmpty(PlaySDKManager.PADCODE)) {
                SharedPreferences prefs = mContext.getSharedPreferences("PADCODE", Context.MODE_PRIVATE);
                PlaySDKManager.PADCODE = prefs.getString("mPadCode", "defaultCode");
            }
            if (TextUtils.isEmpty(PlaySDKManager.PADCODE)) {
                if (playCallback != null) {
                    // Reports error 10006 and returns with connectFlag still set, so another
                    // Connect needs stopPlay to run first.
                    playCallback.onPlayFailed(new ErrorInfo(10006, "App Exception", true, NetWorkUtil.getNetworkState(mContext), disConnectNum, reConnectNum));
                }
                return;
            } else {
                fingerPlayer = new Player(PlaySDKManager.PADCODE);
                playSDKManager.setPlayer(fingerPlayer);
            }
        }

        // The event handler is created once and reused across reconnects.
        if (eventHandler == null) {
            createEventHandler();
        }
        fingerPlayer.setEventHandler(eventHandler);
        // isStoped is cleared before the task starts so that its PLAY_FINISH result is processed
        // instead of dropped.
        isStoped = false;
        playTask = new PlayTask();
        // startPlay blocks, so it runs on the shared thread pool. Its result comes back through
        // playMessageHandler.
        playTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Builds the Player callbacks, which run off the main thread. Resolution updates are applied
     * directly, media frames go to the decoders, and all other events are queued as int[3] to
     * playMessageHandler.
     */
    public void createEventHandler() {
        eventHandler = new Player.EventHandler() {
            @Override
            public void onEventII(int arg1, int arg2, int arg3) {
                // EVENT_VIDEO_UPDATE_INFO_W_H
                if (arg1 == 21520) {
                    // Applied on the callback thread without queueing. resolutionChanged posts the
                    // surface resize to mHandler, and the decoder is told the new size here.
                    resolutionChanged(arg2, arg3);
                    if (videoPlayerHandler != null) {
                        videoPlayerHandler.updateScreenInfo(origWidth, origHeight);
                    }
                    Rlog.writeLog("EVENT_VIDEO_UPDATE_INFO_W_H");
                    return;
                }
                // The three ints are packed into one array because a Message carries a single obj.
                Message msg = new Message();
                msg.what = MESSAGE_WHAT.PLAY_EVENT_HANDLER_ON_EVENT_II;
                int[] message = new int[3];
                message[0] = arg1;
                message[1] = arg2;
                message[2] = arg3;
                msg.obj = message;
                if (playMessageHandler != null) {
                    playMessageHandler.sendMessage(msg);
                }
            }

            @Override
            public void onEventPI(int arg1, ByteBuffer byteBuffer, int arg2) {
                // Frames that arrive after stopPlay are ignored.
                if (!connectFlag) {
                    return;
                }
                // The first frame of a session shows the link works, so the retry budget is
                // refilled to 3.
                if (isFirstBuffer) {
                    reconnectionCount = 3;
                    isFirstBuffer = false;
                }
                // 21521 视频帧数据，46096 音频帧数据
                if (arg1 == 21521) {
                    if (videoPlayerHandler != null) {
                        videoPlayerHandler.putVideoData(byteBuffer, arg2);
                    }
                } else if (arg1 == 46096) {
                    if (isAudioFirstFrame) {
                        isAudioFirstFrame = false;
                        audioPlayerHandler = new AudioPlayerHandler();
                        audioPlayerHandler.prepare();
                    } else if (audioPlayerHandler != null) {
                        // Locks the handler while feeding it. Audio plays only while resumed and
                        // after the first video frame has rendered; otherwise the data is dropped.
                        synchronized (audioPlayerHandler) {
                            if (isResumedStatus && isCallbacked) {
                                //处理数据
                                byte[] bytes = Convert.convert2byteArray(byteBuffer);
                                audioPlayerHandler.onPlaying(bytes);
                            }
                        }
                    }
                }

                // Cleared once the frame has been handled, whether it was used or dropped, but not
                // when the connectFlag check returned early.
                byteBuffer.clear();

            }

            @Override
            public void onTransparentMsg(int rfUniqueId, String content, String extras) {
                // Messages from the remote side are logged and passed to the callback unchanged.
                Log.d("RendfingerTest", "onTransparentMsg type = " + rfUniqueId + ", data = " + content + " ,serviceName = " + extras);
                if(playCallback != null) {
                    playCallback.onTransparentMsg(rfUniqueId, content, extras);
                }
            }

            @Override
            public void onTransparentMsgFail(int type, int rfUniqueId, String extras) {
                // Failed message sends are logged and passed to the callback with the error type
                // first.
                Log.d("onTransparentMsgFail", "onTransparentMsg type = " + rfUniqueId + ", errcode = " + type + " ,serviceName = " + extras);
                if(playCallback != null) {
                    playCallback.onTransparentMsgFailed(type, rfUniqueId, extras);
                }
            }

        };
    }

    /**
     * 用于通知activity当前是否横屏
     *
     * @param config config
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Marks the change so the next successful connect result reports code 2.
        isChangeScreenDir = true;
        getActivity().getWindow().getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        // 判断当前是否横屏
        boolean screenDir = ScreenHelper.isLandscape(getActivity());
        if (playCallback != null) {
            // Landscape is reported as 0 and portrait as 1.
            playCallback.onScreenChange(screenDir ? 0 : 1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The whole view tree is built in code: a root FrameLayout holding the GL surface, with a
        // hidden countdown banner added above it.
        rootLayout = new FrameLayout(getActivity().getApplicationContext());
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        playerSurfaceView = new MyGLSurfaceView(getActivity());
        playerSurfaceView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        countDownLayout = new FrameLayout(getActivity().getApplicationContext());
        countDownLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        countDownLayout.setBackgroundColor(Color.parseColor("#AF000000"));
        countDownLayout.setPadding(7, 0, 7, 0);
        countDownLayout.setVisibility(View.GONE);
        countDownTextView = new TextView(getActivity().getApplicationContext());
        countDownTextView.setText("返回设备列表界面");
        countDownTextView.setTextColor(Color.WHITE);
        countDownTextView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        countDownLayout.addView(countDownTextView);
        rootLayout.addView(playerSurfaceView);
        rootLayout.addView(countDownLayout);
        // mContext is the application context and is set only here, so Connect and the error paths
        // need onCreateView to have run.
        mContext = getActivity().getApplicationContext();
        startFlag = false;
        Window window = getActivity().getWindow();
        if (window != null) {
            window.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        }
        playerSurfaceView.setPlayerEventHandler(playerEventHandler);
        // Asks the GL view to keep its EGL context across onPause so the surface texture can
        // survive backgrounding.
        playerSurfaceView.setPreserveEGLContextOnPause(true);
        surfaceTexture = playerSurfaceView.getSurfaceTexture();
        // Each new decoded frame requests a render, and the first one also posts
        // FIRST_FRAME_CALLBACK once.
        surfaceTexture
                .setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {

                    @Override
                    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                        if (playMessageHandler != null && !isCallbacked) {
                            Rlog.e("Call back first frame...");
                            playMessageHandler
                                    .sendEmptyMessage(MESSAGE_WHAT.FIRST_FRAME_CALLBACK);
                            isCallbacked = true;
                        }
                        playerSurfaceView.requestRender();
                    }

                });

        // The video decoder draws into this Surface, which wraps the view's texture, so decoded
        // frames trigger the frame-available listener above.
        Surface surface = new Surface(surfaceTexture);

        // Idle limits come from PlaySDKManager and tick every second; the ticks do nothing.
        downstageTimer = new DownstageTimer(PlaySDKManager.foregroundFreeTime, 1000);
        backstageTimer = new BackstageTimer(PlaySDKManager.backgrounderFreeTime, 1000);

        // Keeps the surface exactly the size of the root layout. Params are rewritten only when
        // the size differs, so the layout pass this triggers does not repeat endlessly.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (window != null) {
                    window.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                }
                if (playerSurfaceView != null) {
                    if ((mFragmentWidth != rootLayout.getWidth())
                            || (mFragmentHeight != rootLayout.getHeight())) {
                        mFragmentWidth = rootLayout.getWidth();
                        mFragmentHeight = rootLayout.getHeight();
                        Rlog.writeLog("onCreateView mFragmentWidth = " + mFragmentWidth + " , mFragmentHeight = " + mFragmentHeight);
                        ViewGroup.LayoutParams layoutParams = playerSurfaceView.getLayoutParams();
                        layoutParams.width = mFragmentWidth;
                        layoutParams.height = mFragmentHeight;
                        playerSurfaceView.setLayoutParams(layoutParams);
                    }
                }
            }
        });

        if (window != null) {
            window.getDecorView().setOnSystemUiVisibilityChangeListener(this);
        }
        // Video frames from onEventPI go to this handler, which gets the Surface and
        // playMessageHandler.
        videoPlayerHandler = new VideoPlayerHandler(surface, playMessageHandler);
        decodingAbnormalListener = new DecodingAbnormalListener() {
            @Override
            public void decoderAbnormal(int errcode) {
                // Only the first decoder failure stops play and the decoder and then reports the
                // error code.
                if (!isReport) {
                    isReport = true;
                    Rlog.w("Decoder abnormal, status : " + errcode);
                    stopPlay();
                    if (videoPlayerHandler != null) {
                        videoPlayerHandler.stopPlayVideo();
                    }
                    dealConnectOrPlayingFailed(errcode, "Decoding failure " + errcode);
                }
            }
        };
        videoPlayerHandler.setDecodingAbnormalListener(decodingAbnormalListener);
        // Registers this fragment with the singleton and takes over any listeners already set
        // there.
        playSDKManager = PlaySDKManager.getInstance();
        playSDKManager.bundleFragment(this);
        if (playSDKManager.getPlayCallback() != null) {
            playCallback = playSDKManager.getPlayCallback();
        }
        if (playSDKManager.getCountdownListener() != null) {
            countdownListener = playSDKManager.getCountdownListener();
        }
        if (playSDKManager.getSwitchQualityListener() != null) {
            onSwitchQualityListener = playSDKManager.getSwitchQualityListener();
        }
        if (Utils.getScreenOrientation() == 1) {
            ScreenHelper.setScreenOrientation(getActivity(), false);
        }
        return rootLayout;
    }

    /**
     * A full budget of 3 means no retry has been spent since the last refill.
     */
    private boolean isFirstConnect() {
        return reconnectionCount == 3;
    }

    @Override
    public void onDestroy() {
        // Play is stopped before releaseData destroys the player.
        stopPlay();
        releaseData();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Window window = getActivity().getWindow();
        if (window != null) {
            window.getDecorView().setOnSystemUiVisibilityChangeListener(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared before resetTimer so the background timer starts and the foreground one stops.
        isResumedStatus = false;
        if (playerSurfaceView != null) {
            playerSurfaceView.onPause();
        }
        resetTimer(isResumedStatus);
        // Play stops on pause only when the activity is finishing; otherwise the background timer
        // decides.
        if (getActivity() != null && getActivity().isFinishing()) {
            stopPlay();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        isResumedStatus = true;
        if (playerSurfaceView != null) {
            playerSurfaceView.onResume();
        }
        resetTimer(isResumedStatus);
    }
    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        getActivity().getWindow().getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
    }

    /**
     * true (resumed) restarts the foreground timer from its full time, hides the banner and
     * cancels the background timer. false cancels the foreground timer and starts the background
     * one.
     */
    private void resetTimer(boolean backstage) {
        if (backstage) {
            if (downstageTimer != null) {
                downstageTimer.cancel();
                downstageTimer.start();
            }
            if (countDownLayout != null) {
                if (countDownLayout.getVisibility() == View.VISIBLE) {
                    countDownLayout.setVisibility(View.GONE);
                }
            }
            if (backstageTimer != null) backstageTimer.cancel();
        } else {
            if (downstageTimer != null) downstageTimer.cancel();
            if (backstageTimer != null) backstageTimer.start();
        }
    }

    /**
     * Restores the retry budget, both counters and the first-buffer latch for a new session.
     */
    public void resetValue() {
        reconnectionCount = 3;
        reConnectNum = 0;
        disConnectNum = 0;
        isFirstBuffer = true;
    }

    public void setCountdownListener(ControlCountdownListener listener) {
        this.countdownListener = listener;
    }

    /**
     * 如果需要去监听错误状况，请调用这个方法创建一个监听器。
     */
    @SuppressWarnings("unused")
    public void setOnRemotePlayFailedListener(RemotePlayCallback playCallback) {
        this.playCallback = playCallback;
    }

    /**
     * 如果需要去获取当前画面的视频类型请调用这个类。
     */
    public void setOnSwitchQualityListener(OnSwitchQualityListener onSwitchQualityListener) {
        this.onSwitchQualityListener = onSwitchQualityListener;
    }

    /**
     * 处理连接结果码，失败时重连或回调错误信息
     *
     * @param result 结果码
     */
    private void showPlayResultCode(Object result) {
        // Results that arrive after stopPlay are dropped.
        if (isStoped) {
            return;
        }
        // Unboxes the Integer posted by PlayTask. -1 means startPlay threw or did not run, and it
        // falls to the default failure.
        int errcode = (int) result;
        Rlog.writeLog("onEvent:" + errcode + "\tHex:0x" + Integer.toHexString(errcode));
        if (8192 == errcode) {
            Rlog.e("connect controll service success!");
            if (playCallback != null) {
                if (isChangeScreenDir) {
                    isChangeScreenDir = false;
                    playCallback.onConnectSuccess("连接和握手成功", 2);
                } else {
                    // The report code comes from the budget. At 3 the callback gets 0 ("连接成功"), and
                    // below 3, including 0 after the last retry, it gets 1 ("重连成功"). A pending
                    // screen-direction change takes precedence and reports 2.
                    if (reconnectionCount == 3) {
                        playCallback.onConnectSuccess("连接成功", 0);
                    } else if (reconnectionCount < 3) {
                        playCallback.onConnectSuccess("重连成功", 1);
                    }
                }

            }
            return;
        } else {
            // Every result other than success stops the player first, and then the switch decides
            // between retrying and reporting.
            stopPlay();
        }

        // Codes 8197, 12292, 12293 and 16388 retry while budget remains and report when it is
        // spent. The other listed codes report at once, with 8194 reported under code 8197, and
        // unknown codes report with their own value.
        switch (errcode) {
            case 8193:
                //设备信息未找到
                dealConnectOrPlayingFailed(8193, "设备信息找不到");
                break;
            case 8194:
                dealConnectOrPlayingFailed(8197, "连接控制服务器失败");
                break;
            case 8197:
                //连接控制服务器失败
                if (!isHasReconnectCount()) {
                    dealConnectOrPlayingFailed(8197, "连接控制服务器失败");
                } else {
                    reConnect();
                }
                break;
            case 12290:
                dealConnectOrPlayingFailed(12290, "创建socket句柄失败");
                break;
            case 12292:
                if (!isHasReconnectCount()) {
                    dealConnectOrPlayingFailed(12292, "检测控制服务连接失败");
                } else {
                    reConnect();
                }
                break;
            case 12293:
                if (!isHasReconnectCount()) {
                    dealConnectOrPlayingFailed(12293, "检测连接不匹配");
                } else {
                    reConnect();
                }
                break;
            case 16385:
                //错误的设备信息
                dealConnectOrPlayingFailed(16385, "错误的设备信息");
                break;
            case 16387:
                //错误的服务信息
                dealConnectOrPlayingFailed(16387, "错误的服务信息");
                break;
            case 16388:
                if (!isHasReconnectCount()) {
                    dealConnectOrPlayingFailed(16388, "所有控制连接失败");
                } else {
                    reConnect();
                }
                break;
            default:
                //连接控制服务失败
                dealConnectOrPlayingFailed(errcode, "连接控制服务失败!");
                break;
        }
    }

    /**
     * Dispatches queued remote events by message[0], with message[1] and message[2] as the event
     * arguments.
     */
    private void showPlayEventHandlerOnEventII(Object msg) {
        if (isStoped) {
            return;
        }
        int[] message = (int[]) msg;
        // Arrays whose length is not 3 are dropped.
        if ((message != null) && (message.length != 3)) {
            return;
        }
        Rlog.e("showPlayEventHandlerOnEventII:" + message[0] + " , " + message[1] + " , " + message[2]);
        switch (message[0]) {
            case 13312:
                //连接控制失败
                stopPlay();
                dealConnectOrPlayingFailed(13312, "连接控制失败");
                break;
            case 21520: {
                //EVENT_VIDEO_UPDATE_INFO_W_H
                Rlog.w("EVENT_VIDEO_UPDATE_INFO_W_H origWidth ==  " + message[1] + "origHeight=" + message[2]);
                // A size equal to the current one is dropped, because onEventII already applies
                // size updates directly.
                if (origWidth == message[1] && origHeight == message[2]) {
                    Rlog.w("Already set wide information");
                    return;
                } else {
                    resolutionChanged(message[1], message[2]);
                }

                if (videoPlayerHandler != null) {
                    videoPlayerHandler.updateScreenInfo(origWidth, origHeight);
                }
                break;
            }
            case 33792:
                //连接异常，按错误码决定重连或回调失败
                if (message[2] == 1) {
                    if (reconnectionCount == 0) {
                        if (playCallback != null) {
                            stopPlay();
                            ErrorInfo errMessage = getErrMessage(message[1]);
                            dealConnectOrPlayingFailed(message[1], errMessage.getErrorDetails());
                        }
                        return;
                    } else {
                        reConnect();
                    }
                } else {
                    ErrorInfo errMessage = getErrMessage(message[1]);
                    if (isNeedReconnect(message[1])) {
                        disConnectNum = disConnectNum + 1;
                        if (!isHasReconnectCount()) {
                            if (errMessage != null) {
                                stopPlay();
                                dealConnectOrPlayingFailed(message[1], errMessage.getErrorDetails());
                            }
                            return;
                        } else {
                            reConnect();
                        }
                    } else {
                        stopPlay();
                        dealConnectOrPlayingFailed(message[1], errMessage.getErrorDetails());
                    }
                }
                break;
            case 13316:
                //控制时间不足
                int remainingTime = message[1];
                if (countdownListener != null) {
                    countdownListener.onRemainingTime(remainingTime);
                }
                Rlog.writeLog("Residual control time:" + remainingTime + " s");
                if (remainingTime == 0) {
                    if (playCallback != null) {
                        playCallback.onPlayFailed(new ErrorInfo(13316, "控制时间不足", isFirstConnect(), NetWorkUtil.getNetworkState(mContext), disConnectNum, reConnectNum));
                    }
                }
                // Negative times are clamped to 0, and stopPlay is posted after that many seconds.
                // Example: 30 posts stopPlay 30000 ms later, and 0 runs it on the next loop pass.
                int stopTime = remainingTime <= 0 ? 0 : remainingTime;
                if (playMessageHandler == null) return;
                playMessageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopPlay();
                    }
                }, stopTime * 1000L);
                break;

            case 21526:
                //video quality change
                Rlog.writeLog("QualityChange:" + message[1]);
                // The quality is stored globally. In auto mode listeners see the AUTO ordinal
                // instead of the concrete level.
                PlaySDKManager.mCurrentQuality = message[1];
                if (onSwitchQualityListener != null) {
                    if (PlaySDKManager.isAutoState) {
                        onSwitchQualityListener.onQualityChange(PlaySDKManager.VideoQuality.GRADE_LEVEL_AUTO.ordinal());
                    } else {
                        onSwitchQualityListener.onQualityChange(message[1]);
                    }
                }
                int mCurQuality = message[1];
                // Maps the ordinal back to the enum; a value that matches none of the four leaves
                // mVideoQuality unchanged.
                if (mCurQuality == PlaySDKManager.VideoQuality.GRADE_LEVEL_HD.ordinal()) {
                    PlaySDKManager.mVideoQuality = PlaySDKManager.VideoQuality.GRADE_LEVEL_HD;
                } else if (mCurQuality == PlaySDKManager.VideoQuality.GRADE_LEVEL_HS.ordinal()) {
                    PlaySDKManager.mVideoQuality = PlaySDKManager.VideoQuality.GRADE_LEVEL_HS;
                } else if (mCurQuality == PlaySDKManager.VideoQuality.GRADE_LEVEL_LS.ordinal()) {
                    PlaySDKManager.mVideoQuality = PlaySDKManager.VideoQuality.GRADE_LEVEL_LS;
                } else if (mCurQuality == PlaySDKManager.VideoQuality.GRADE_LEVEL_ORDINARY.ordinal()) {
                    PlaySDKManager.mVideoQuality = PlaySDKManager.VideoQuality.GRADE_LEVEL_ORDINARY;
                }
                break;
            case 21529:
                //帧信息更新
                Rlog.writeLog("帧数:" + message[1] + " 大小:" + message[2]);
                // Frame info shows the stream is flowing, so a partly spent budget is refilled to
                // 3.
                if (reconnectionCount < 3) {
                    reconnectionCount = 3;
                }
                if (playCallback != null)
                    playCallback.onFrameInfo(message[1], message[2]);
                break;
            case 25621:
                //远端屏幕方向变化
                boolean dir = message[1] % 2 != 0;
                if (isResumedStatus) {
                    ScreenHelper.setScreenOrientation(getActivity(),
                            dir);
                }
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(0x01);
                }
                break;
            case 17431:
                //网络延迟
                Rlog.writeLog("延迟:" + message[1]);
                if (playCallback != null) {
                    playCallback.onNetworkDelay(message[1]);
                }
                break;
            // Each encoder setting (bitrate, max IDR, encode, resolution, fps) is copied into a
            // PlaySDKManager static before the listener is told.
            case 21537:
                Rlog.d("EVENT_CONTROL_BITRATE_CHANGE:" + message[1]);
                int bitrate = message[1];
                PlaySDKManager.mCurrentBitrate = bitrate;
                if(onSwitchQualityListener != null) {
                    onSwitchQualityListener.onBitrateChange(bitrate);
                }
                break;
            case 21540:
                Rlog.d("EVENT_CONTROL_MAXIDR_CHANGE:idr=" + message[1]);
                int maxidr = message[1];
                PlaySDKManager.mCurrentMaxidr = maxidr;
                if(onSwitchQualityListener != null) {
                    onSwitchQualityListener.onMaxIdrChange(maxidr);
                }
                break;
            case 21538:
                Rlog.d("EVENT_CONTROL_ENCODE_CHANGE:" + message[0] + ",params[1]:" + message[1] + ",params[2]:" + message[2]);
                int encode = message[1];
                PlaySDKManager.mCurrentEncode = encode;
                if (onSwitchQualityListener != null) {
                    onSwitchQualityListener.onEncodeChange(encode);
                }
                break;
            case 21539:
                Rlog.d("EVENT_CONTROL_RESOLUTION_CHANGE:w=" + message[1] + " h=" + message[2]);
                PlaySDKManager.mCurrentResolutionW = message[1];
                PlaySDKManager.mCurrentResolutionH = message[2];
                if (onSwitchQualityListener != null) {
                    onSwitchQualityListener.onResolutionChange(PlaySDKManager.mCurrentResolutionW, PlaySDKManager.mCurrentResolutionH);
                }
                break;
            case 21536:
                Rlog.d("EVENT_CONTROL_FPS_CHANGE:" + message[1]);
                int fps = message[1];
                PlaySDKManager.mCurrentFPS = fps;
                if (onSwitchQualityListener != null) {
                    onSwitchQualityListener.onFPSChange(fps);
                }
                break;
            case 21541:
                //传感器输入
                if(playCallback != null && message != null) {
                    playCallback.onSensorInput(message[1], message[2]);
                }
            default:
                break;
        }
    }

    /**
     * 资源释放
     */
    private void releaseData() {
        if (fingerPlayer != null) {
            fingerPlayer.destory();
        }
        if (playerSurfaceView != null) {
            playerSurfaceView.setHandler(null);
            playerSurfaceView.stopRendering();
        }
        if (playMessageHandler != null) {
            // Removes pending results, delayed reconnects and delayed stops before the handler is
            // dropped.
            playMessageHandler.removeCallbacksAndMessages(null);
            playMessageHandler = null;
        }
        if (playCallback != null) {
            playCallback = null;
        }
        if (countdownListener != null) {
            countdownListener = null;
        }
        if (onSwitchQualityListener != null) {
            onSwitchQualityListener = null;
        }
        if (audioPlayerHandler != null) {
            audioPlayerHandler.release();
            audioPlayerHandler = null;
        }

        if (playerEventHandler != null) {
            playerEventHandler = null;
        }
        if (videoPlayerHandler != null) {
            videoPlayerHandler.stopPlayVideo();
        }

        if (decodingAbnormalListener != null) {
            decodingAbnormalListener = null;
        }

        if (downstageTimer != null) downstageTimer.cancel();
        if (backstageTimer != null) backstageTimer.cancel();
        if (eventHandler != null) eventHandler = null;
    }


    /**
     * Stores the new size and posts the resize; a size equal to the current one posts nothing.
     */
    private void resolutionChanged(int width, int height) {
        if ((origWidth == width) && (origHeight == height)) {
            return;
        }
        origWidth = width;
        origHeight = height;
        mHandler.sendEmptyMessage(0x01);
    }
    @SuppressWarnings("unused")
    public void stopPlay() {
        // Returns early unless Connect ran, so calling it twice is harmless. isStoped is set only
        // when a player exists.
        if (!connectFlag) {
            return;
        }
        connectFlag = false;
        startFlag = false;
        if (playTask != null) {
            // cancel(true) may interrupt the blocking connect. A result it has already posted is
            // then dropped by the isStoped check.
            playTask.cancel(true);
            playTask = null;
        }
        if (fingerPlayer != null) {
            fingerPlayer.stop();
            isStoped = true;
        }
    }

    /**
     * 连接失败处理的通用函数
     *
     * @param errorCode    错误编码
     * @param errorMessage 错误信息
     */
    public void dealConnectOrPlayingFailed(int errorCode, String errorMessage) {
        // Always reports the first-connect flag as true, whereas getErrMessage derives it from the
        // budget.
        int networkType = NetWorkUtil.getNetworkState(mContext.getApplicationContext());
        if (playCallback != null) {
            playCallback.onPlayFailed(new ErrorInfo(errorCode, errorMessage, true, networkType, disConnectNum, reConnectNum));
        }
    }

    /**
     * Compares the pixel sides of the last refreshed metrics; a square screen counts as portrait.
     */
    private boolean isLandscape(DisplayMetrics displayMetrics) {
        return displayMetrics.widthPixels > displayMetrics.heightPixels;
    }

    /**
     * Foreground idle timer, restarted by touches and by onResume. When it runs out it hides the
     * banner, stops play and calls onTimeOut with 2 and the foreground limit.
     */
    public class DownstageTimer extends CountDownTimer {

        public DownstageTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            countDownLayout.setVisibility(View.GONE);
            Rlog.writeLog("ControlTimer onFinish");
            stopPlay();
            if (playCallback != null) {
                playCallback.onTimeOut(2, PlaySDKManager.foregroundFreeTime);
            }
        }

    }

    /**
     * Background idle timer, started on pause and cancelled on resume. When it runs out it stops
     * play and calls onTimeOut with 1 and the background limit.
     */
    public class BackstageTimer extends CountDownTimer {

        public BackstageTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            stopPlay();
            if (playCallback != null) {
                playCallback.onTimeOut(1, PlaySDKManager.backgrounderFreeTime);
            }
        }
    }

    /**
     * Runs the blocking startPlay off the main thread, using settings read from PlaySDKManager
     * statics.
     */
    public class PlayTask extends AsyncTask<Object, Object, Object> {
        @Override
        public Object doInBackground(Object... objects) {
            Rlog.e("start to connect!");
            if (fingerPlayer != null) {
                Message message = new Message();
                message.what = MESSAGE_WHAT.PLAY_FINISH;
                int ret = -1;
                int quality = PlaySDKManager.mVideoQuality.ordinal();
                int encodeInt;
                int resolutionInt;
                int bitrate;
                int fps;
                int maxIdr;
                // A DEFAULT encode falls back to VPU and a default resolution to the 720x1280
                // level. Non-positive bitrate, fps and max IDR are sent as -1.
                if(PlaySDKManager.mEncodeType == PlaySDKManager.EncodeType.DEFAULT) {
                    encodeInt = PlaySDKManager.EncodeType.VPU.ordinal();
                }else {
                    encodeInt = PlaySDKManager.mEncodeType.ordinal();
                }
                if(PlaySDKManager.mResolutionLevel == PlaySDKManager.ResolutionLevel.LEVEL_DEFAULT) {
                    resolutionInt = PlaySDKManager.ResolutionLevel.LEVEL_720_1280.ordinal();
                }else {
                    resolutionInt = PlaySDKManager.mResolutionLevel.ordinal();
                }
                bitrate = PlaySDKManager.mBitrate > 0 ? PlaySDKManager.mBitrate : -1;
                fps = PlaySDKManager.mFps > 0 ? PlaySDKManager.mFps : -1;
                maxIdr = PlaySDKManager.mMaxidr > 0 ? PlaySDKManager.mMaxidr : -1;
                try {
                    // AUTO quality starts at ORDINARY; automatic switching is requested separately
                    // through isAutoChange.
                    quality = PlaySDKManager.mVideoQuality == PlaySDKManager.VideoQuality.GRADE_LEVEL_AUTO
                            ? PlaySDKManager.VideoQuality.GRADE_LEVEL_ORDINARY.ordinal()
                            : PlaySDKManager.mVideoQuality.ordinal();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Only a connect with a full budget passes the package name, and retries pass
                    // null.
                    if (reconnectionCount == 3) {
                        ret = fingerPlayer.startPlay(quality, PlaySDKManager.isAutoChange ? 1 : 0, PlaySDKManager.mPackageName, PlaySDKManager.playAudio, PlaySDKManager.isCloudPhone, encodeInt, bitrate, resolutionInt, fps, maxIdr);
                        Rlog.w("reconnectionCount:" + reconnectionCount + ", package:" + PlaySDKManager.mPackageName);
                    } else {
                        Rlog.w("reconnectionCount:" + reconnectionCount + ", package:" + "NULL");
                        ret = fingerPlayer.startPlay(quality, PlaySDKManager.isAutoChange ? 1 : 0, null, PlaySDKManager.playAudio, PlaySDKManager.isCloudPhone, encodeInt, bitrate, resolutionInt, fps, maxIdr);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Rlog.e("start to connect:" + ret);
                message.obj = ret;
                // While the handler still exists, the result is always posted as PLAY_FINISH, even
                // when it stays -1 because startPlay threw or never ran. That leaves the failure
                // handling to showPlayResultCode.
                Handler handler = playMessageHandler;
                if (handler != null) {
                    handler.sendMessage(message);
                }
            }
            return null;
        }
    }


    /**
     * 判断是否需要重连
     */
    private boolean isNeedReconnect(int errCode) {
        return (errCode >= 131073 && errCode <= 131079)
                || errCode == 196628
                || errCode == 65541
                || errCode == 8197
                || errCode == 16388
                || errCode == 12292
                || errCode == 12293;
    }

    /**
     * 判断是否还有重连次数
     */
    private boolean isHasReconnectCount() {
        // A positive budget means one more retry is allowed.
        return reconnectionCount > 0;
    }

    /**
     * 重连
     */
    private void reConnect() {
        // While the network is connecting, or reports 177 (logged as no network), it retries after
        // 1500 ms through onDelayOperation. Otherwise it spends one retry and reconnects at once.
        // Every path counts one reconnect. Example: from 3, two delayed retries and one direct
        // retry leave 0, and the next retriable failure is reported.
        Rlog.writeLog("reConnect");
        if (NetWorkUtil.isConnecting(mContext)) {
            Rlog.e("reConnect networkState :Connecting");
            reConnectNum = reConnectNum + 1;
            onDelayOperation(1500);
        } else if (NetWorkUtil.getNetworkState(mContext) == 177) {
            Rlog.e("reConnect networkState :No network");
            // The no-network toast shows only while the budget is full, so it appears at most once
            // until the budget is refilled.
            if (reconnectionCount == 3) {
                ToastHelper.show(mContext, "无网络可用，请连接!");
            }
            reConnectNum = reConnectNum + 1;
            onDelayOperation(1500);
        } else {
            Rlog.e("reConnect networkState :Connected");
            reconnectionCount--;
            reConnectNum = reConnectNum + 1;
            // stopPlay must come first so connectFlag is cleared; otherwise Connect would return
            // early.
            stopPlay();
            Connect();
        }
    }

    /**
     * 获取断开连接次数
     */
    @SuppressWarnings("unused")
    public int getDisconnectNumber() {
        return disConnectNum;
    }

    /**
     * 获取重连次数
     */
    @SuppressWarnings("unused")
    public int getReconnectNumber() {
        return reConnectNum;
    }

    /**
     * 延迟后重连
     *
     * @param delay 延迟毫秒数
     */
    private void onDelayOperation(long delay) {
        Rlog.writeLog("onDelayOperation:" + delay + "ms");
        Rlog.e("delay " + delay + "ms reconnection!");
        if (playMessageHandler == null) return;
        playMessageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                reconnectionCount = reconnectionCount - 1;
                stopPlay();
                Connect();
            }
        }, delay);
    }

}
