/*
 * Runs a cloud-phone play session on screen. onCreate records a statistics event, clears
 * device-mode state, binds the content layout, initialises SWRuntime and loads the saved quality
 * level. It then calls play(), which checks the intent extras and hands a PlayDataHolder to an
 * SwPlayFragment. Volume keys and the back button are passed on to that fragment, and leaving
 * takes two back presses within three seconds. The screen-orientation callback is registered in
 * onResume and removed in onDestroy, and the accelerometer listener is stopped in onPause.
 */
package com.brivitor.sdk.device.activity;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.baidu.protect.sdk.A;
import com.brivitor.sdk.R;
import com.brivitor.sdk.base.uibase.activity.BaseActivity;
import com.brivitor.sdk.base.utils.LogUtil;
import com.brivitor.sdk.basic.bean.ControlBean;
import com.brivitor.sdk.basic.bean.PadBean;
import com.brivitor.sdk.basic.helper.CacheDirHelper;
import com.brivitor.sdk.basic.helper.ControlServerHelper;
import com.brivitor.sdk.basic.helper.PermissionHelper2;
import com.brivitor.sdk.basic.helper.statistics.StatisticsHelper;
import com.brivitor.sdk.basic.data.sp.SharedPrefsHelper;
import com.brivitor.sdk.device.helper.DeviceModeHelper;
import com.brivitor.sdk.device.helper.OnPadStartupListener;
import com.brivitor.sdk.device.helper.PlayViewHelper;
import com.brivitor.sdk.device.biz.play.PlayDataHolder;
import com.brivitor.sdk.device.biz.play.DecoderCapability;
import com.brivitor.sdk.device.dialog.EnterDialog;
import com.brivitor.sdk.device.view.impl.SwPlayFragment;
import com.brivitor.sdk.libcommon.commonutil.Rlog;
import com.brivitor.sdk.libcommon.listener.AccelerometerListener;
import com.brivitor.sdk.libcommon.uiutil.FragmentUtil;
import com.brivitor.sdk.libcommon.uiutil.widget.ToastHelper;
import com.shouzhiyun.play.SWRuntime;

public class PlayActivity extends BaseActivity implements OnPadStartupListener {
    public static final String PAD_TAG = "pad";
    public static final String PAD_CONTRIL_BEAN_TAG = "padControlBean";
    public static final String USER_ID = "userId";
    public static final String SESSION_ID = "sessionId";
    public static final String CONTROL_CODE_LIST = "controlCodeList";
    public static final String PLAY_QUALITY_TAG = "play_quality";
    public static final String FULL = "full";
    public static final String VOICE = "voice";
    public static final String CAMERA = "camera";
    public static final String GRAVITY = "gravity";
    public static final String MIKE = "mike";
    public static final String PAD_MOUNT_TIME = "mountTime";
    public static final String USER_NAME = "userName";

    /**
     * Quality levels: auto, ultra HD, HD, SD and smooth. When no choice is saved, onCreate falls
     * back to 2, which is GRADE_LEVEL_ORDINARY.
     */
    public static final int GRADE_LEVEL_AUTO = 0; /**< 自适应 >*/
    public static final int GRADE_LEVEL_HD = 1; /**< 超清 >*/
    public static final int GRADE_LEVEL_ORDINARY = 2; /**< 高清 >*/
    public static final int GRADE_LEVEL_HS = 3; /**< 标清 >*/
    public static final int GRADE_LEVEL_LS = 4; /**< 流畅 >*/
    /**
     * Set in onCreate before play() runs, so startPlay copies the loaded value into the
     * PlayDataHolder.
     */
    public int mPlayQuality;

    public FrameLayout contentLayout;

    public SwPlayFragment playFragment;


    public PadBean pad;
      /** 机房控制服务列表 */
    public ControlBean mControlBean;
    public long mountTime;

    public static final int DECODER_SOFT = 1;
    public static final int DECODER_HARD = 2;
    /**
     * Time of the last back press that showed the hint. It starts at 0, so the first press always
     * shows the hint, because now minus 0 is more than 3000 ms.
     */
    public long exitTime;
    public int toastGravity = 0;


    /**
     * Nulled in onDestroy, so onPause and onBackPressed check it before use.
     */
    public EnterDialog exitDialog = new EnterDialog();

    @Override
    public int getContentLayoutId() {
        return R.layout.device_activity_play;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatisticsHelper.onEvent("sdkPadPlay",null);
        DeviceModeHelper.clear();
        contentLayout = (FrameLayout) findViewById(R.id.fl_content);
        PlayViewHelper.bindContentLayout(this,contentLayout);

        // The runtime is initialised before play() builds the play fragment.
        SWRuntime.getInstance().init(getApplication(), PermissionHelper2.getPermissionList(mContext), 1, true, CacheDirHelper.getCacheDir());

        // The key is the stored user id followed by "radioGroupChecked". For example, user 42
        // gives "42radioGroupChecked", and a missing user id gives "0radioGroupChecked". A missing
        // quality defaults to 2.
        int playQuality = (int) SharedPrefsHelper.get(mContext,SharedPrefsHelper.get(mContext,USER_ID,0)+"radioGroupChecked",2);
         mPlayQuality = playQuality;
        play();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the callback added in each onResume, then nulls it so the guard in onResume
        // skips registration.
        AccelerometerListener.newInstance().removeScreenChangedCallBack(screenCallback);
        screenCallback = null;
        Rlog.d("momInfo","playActivity_onDestroy");
        DeviceModeHelper.clear();
        exitDialog = null;
    }

    /**
     * 屏幕方向变化监听
     */
    public AccelerometerListener.ScreenChangedCallBack screenCallback = new AccelerometerListener.ScreenChangedCallBack() {
        @Override
        public void directionChangedCallBack(int action) {
            A.V(-14994, this, action);
        }
    };

    /**
     * Reads the pad, control bean and mount time from the intent and finishes with a toast on a
     * bad pad or user. Playback starts only for control protocol "2.0"; other protocols are only
     * logged and create no fragment.
     */
    private void play() {
        pad = (PadBean) getIntent().getSerializableExtra(PAD_TAG);
        mControlBean = (ControlBean) getIntent().getSerializableExtra(PAD_CONTRIL_BEAN_TAG);
        mountTime = getIntent().getLongExtra(PAD_MOUNT_TIME,0);

        if (pad == null) {
            ToastHelper.show("设备异常",toastGravity);
            finish();
            return;
        }else if (pad.getMountStatus() != null&&pad.getMountStatus().intValue() != 2&&mountTime==0) {//不允许进入
            ToastHelper.show("连接云手机失败，请重连或联系客服。错误码:2106004",toastGravity);
            finish();
            return;
        }

        final int userId = getIntent().getIntExtra(USER_ID, -1);
        final String sessionId = getIntent().getStringExtra(SESSION_ID);
        final boolean isFull = getIntent().getBooleanExtra(FULL, true);
        final boolean isVoice = getIntent().getBooleanExtra(VOICE, true);
        final boolean isCamera = getIntent().getBooleanExtra(CAMERA, false);
        final boolean isGravity = getIntent().getBooleanExtra(GRAVITY, false);
        final boolean isMike = getIntent().getBooleanExtra(MIKE, false);
        // A missing USER_ID extra reads as -1, which leads to the "not logged in" toast and
        // finish().
        if (userId > 0) {
            if ("2.0".equals(pad.getControlProtocol())) {
                // The decoder constant follows device capability: DECODER_HARD (2) when hardware
                // decoding is supported, otherwise DECODER_SOFT (1).
                if (DecoderCapability.isHardDecodeSupported(this)) {
                    Rlog.d("playDXVA","goHardDecoder");
                    startPlay(pad,mountTime, PlayActivity.DECODER_HARD, pad.getIdcCode(),
                            userId, sessionId, isFull, isVoice, isCamera, isGravity, isMike);
                } else {
                    Rlog.d("playDXVA","goSoftDecoder");
                    startPlay(pad,mountTime, PlayActivity.DECODER_SOFT, pad.getIdcCode(),
                            userId, sessionId, isFull, isVoice, isCamera, isGravity, isMike);
                }

            } else {
                LogUtil.info("TO PLAY: onEnterControlClick control protocol:" + pad.getControlProtocol());
            }


            // Only the first entry of the control info list is used, together with the pad's IDC
            // domain name. An empty or missing list leaves the control server untouched.
            if (mControlBean!=null&&pad != null && mControlBean.getControlInfoList() != null && mControlBean.getControlInfoList().size() > 0) {

                ControlServerHelper.setControlServer(mControlBean.getControlInfoList().get(0).getControlIp(),
                        mControlBean.getControlInfoList().get(0).getControlPort(), pad.getIdcDomainName());
                Rlog.d("padNet", "控制IP:" + mControlBean.getControlInfoList().get(0).getControlIp());
                Rlog.d("padNet", "控制端口:" + mControlBean.getControlInfoList().get(0).getControlPort());
                Rlog.d("padNet", "机房域名:" + pad.getIdcDomainName());

            }


        } else {
            ToastHelper.show("账号未登录",toastGravity);
            finish();
        }
    }


    /**
     * Locks the screen to portrait, bundles every session parameter into one holder, and registers
     * this activity as the startup listener before adding the fragment to R.id.fragmentContainer.
     * The method is synchronized on the activity.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    private synchronized void startPlay(PadBean pad,long mountTime, int decoder, String idcCode, int userId, String sessionId, boolean isFull, boolean isVoice,
                                        boolean isCamera, boolean isGravity, boolean isMike) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        PlayDataHolder holder =  new PlayDataHolder(pad,mControlBean,mPlayQuality,mountTime,decoder, idcCode, userId,
                    sessionId, isFull, isVoice, isCamera, isGravity, isMike);
        playFragment= new SwPlayFragment(holder);
        playFragment.setOnPadStartupListener(this);
        FragmentUtil.setupActivityFragment(this, R.id.fragmentContainer, playFragment);
    }

    @Override
    public void finish() {

        super.finish();
    }



    public void padStartupBegin() {
    }

    @Override
    public void padStartupComplete(boolean isSoftDecoder) {


    }

    /**
     * Used as the exit dialog's OK action. It does nothing when no fragment was created, for
     * example for a protocol other than "2.0".
     */
    private void finishPlayFragment() {

        if(playFragment!=null){
            playFragment.finish();
        }



    }



    @Override
    public void onResume() {
        super.onResume();
        if (screenCallback != null) {
            AccelerometerListener.newInstance().addScreenChangedCallBack(screenCallback);
            AccelerometerListener.newInstance().start(getApplicationContext());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops sensor updates while the activity is paused and dismisses any open exit dialog.
        AccelerometerListener.newInstance().stop();

        if(exitDialog!=null){
            exitDialog.dismiss();
        }


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Rlog.d("onKeyDwn","onKeyDown");

        // Volume keys go to the fragment, and the method returns false without calling super.
        // Every other key falls through to the default handling.
        switch (keyCode) {


            case KeyEvent.KEYCODE_VOLUME_UP:
                if (playFragment != null) {

                    playFragment.onClickVolumeUp();
                }

                return false;


            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if(playFragment!=null){
                    playFragment.onClickVolumeDown();
                }



                return false;

        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {

        Rlog.d("playActivity","onBackPressed exitTime = "+exitTime);



        // Trace: a press at 10000 with exitTime 0 shows the hint and stores 10000. A press at
        // 11500 (a gap of 1500, at most 3000) takes the exit path. A press at 14000 instead (a gap
        // of 4000) shows the hint again.
        if((System.currentTimeMillis() - exitTime) > 3000){
            ToastHelper.show("再按一次返回云手机列表",toastGravity);
            if(playFragment!=null){
                playFragment.showFloatView();
            }


            exitTime = System.currentTimeMillis();


        }else{


            // After onDestroy the dialog is gone, so a late back press is ignored.
            if(exitDialog==null){
                return;
            }


            exitDialog.setOkClickeListener(() -> finishPlayFragment());

            // When "dialogplay_exit" is false, which is the default, the confirmation dialog
            // opens. When it is true, the fragment is finished at once.
            boolean showRemind = (boolean) SharedPrefsHelper.get(mContext,"dialogplay_exit",false);
            if(!showRemind){
                openDialog(exitDialog,exitDialog.getArgumentsBundle("返回云手机列表","返回云手机列表，云手机会不锁屏持续运行","确定", "play_exit"));

            }else{


                if(playFragment!=null){
                    playFragment.finish();
                }

            }

        }



    }




    public enum Delayed {
        /**
         * 流畅
         */
        SMOOTH,
        /**
         * 晦涩
         */
        SLOW,
        /**
         * 卡顿
         */
        BLOCK
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Passes every window focus change on to DeviceModeHelper.
        DeviceModeHelper.onWindowFocus(hasFocus);
    }
}
