/*
 * Turns connection result codes and control-mode changes into reactions on a SwPlayFragment.
 * onMessage stores each code on the presenter and in DecoderCapability, acts on it through
 * handleConnectError, then reports it. For most codes handleConnectError shows a toast and
 * finishes; for two codes it moves to the next control node and reconnects. controlNodeIndex is
 * the state carried between calls and only grows. onControlModeChanged settles whether the user
 * has control and passes that to the PlayControlManager.
 */
package com.brivitor.sdk.device.biz.play.control.handler;

import com.brivitor.sdk.basic.SingletonHolder;
import com.brivitor.sdk.basic.bean.ControlBean;
import com.brivitor.sdk.base.utils.NetworkUtils2;
import com.brivitor.sdk.device.helper.DeviceModeHelper;
import com.brivitor.sdk.device.biz.play.DecoderCapability;
import com.brivitor.sdk.device.biz.play.player.PlayControlManager;
import com.brivitor.sdk.device.biz.play.player.PlayerController;
import com.brivitor.sdk.device.view.impl.SwPlayFragment;
import com.brivitor.sdk.libcommon.commonutil.Rlog;
import com.brivitor.sdk.libcommon.uiutil.LifeCycleChecker;
import com.brivitor.sdk.libcommon.uiutil.widget.ToastHelper;

public class ConnectionMsgHandler extends PlayControllerBase {

    public PlayControlManager controlSwitcher;
    /**
     * Position in the control bean's node list, exposed through getControlNodeIndex; starts at 0
     * and is advanced only by the retry branch.
     */
    public int controlNodeIndex = 0;

    public ConnectionMsgHandler(SwPlayFragment fragment,
                                PlayerController playPresenter, PlayControlManager adapter) {
        super(fragment, playPresenter);
        controlSwitcher = adapter;
    }

    public int getControlNodeIndex() {
        return controlNodeIndex;
    }

    /**
     * Returns at once if the fragment is gone, so a message arriving after teardown touches
     * nothing.
     */
    public void onMessage(int arg1) {
        if (!LifeCycleChecker.isFragmentSurvival(fragment)) {
            return;
        }
        playPresenter.setControlNode(arg1);

        DecoderCapability.recordConnectResult(fragment.dataHolder().mPadCode, arg1);
        handleConnectError(arg1);
        // The code, as a string, fills both of the last two report arguments.
        DecoderCapability.reportPlayEvent(fragment.getActivity(), fragment.dataHolder().mPadCode, "3", fragment.dataHolder().mPadGrade, arg1 + "", arg1 + "");
    }

    private void handleConnectError(int errorCode) {
        if (!LifeCycleChecker.isFragmentSurvival(fragment)) {
            return;
        }
        final int direction = fragment.getDirection();

        final ControlBean mControlBean = fragment.dataHolder().mControlBean;
        // Network loss is checked before the code, so with no network every code ends in the same
        // toast and finish.
        if (!NetworkUtils2.isNetworkAvailable(SingletonHolder.APPLICATION)) {
            ToastHelper.show("网络异常，请检查网络后重试", direction);
            finishActivity();
        } else if (errorCode == 196614) {
            fragment.onDisconnectedByNoAction();
        } else if (errorCode == 196613) {
            ToastHelper.show("云手机被其他客户端控制，若非本人操作，请及时修改密码", direction);
            finishActivity();
        } else if (errorCode == 196616) {
            ToastHelper.show("云手机已被禁用。错误码:" + errorCode, direction);
            finishActivity();
        } else if (errorCode == 196617) {
            ToastHelper.show("连接云手机失败，请刷新当前界面重试或联系客服。错误码:" + errorCode, direction);
            finishActivity();
        } else if (errorCode == 196618) {
            ToastHelper.show("无法控制不属于你的云手机。错误码:" + errorCode, direction);
            finishActivity();
        } else if (errorCode == 196619) {
            ToastHelper.show("控制失败，云手机已过期，请刷新当前界面。错误码:" + errorCode, direction);
            finishActivity();
        } else if (errorCode == 196620) {
            ToastHelper.show("云手机出现故障，请联系客服。错误码:" + errorCode, direction);
            finishActivity();
        } else if (errorCode == 196621) {
            ToastHelper.show("会话超时，请重新登录", direction);
            finishActivity();
        } else if (errorCode == 196622) {
            ToastHelper.show("云手机正在维护中，请关注维护通知。", direction);
            finishActivity();
        } else if (errorCode == 196623) {
            ToastHelper.show("控制失败，云手机授权已结束。错误码:" + errorCode, direction);
            finishActivity();
        } else if (errorCode == 196626) {
            ToastHelper.show("云手机的剩余控制时间不足,请联系客服", direction);
            finishActivity();
        } else if (mControlBean != null && mControlBean.getControlInfoList() != null
                && controlNodeIndex < mControlBean.getControlInfoList().size() - 1
                && (errorCode == 262254 || errorCode == 65539)) {
            // Retry with the next control node
            controlNodeIndex++;
            // The old player is stopped and a new one set up before connecting again, and connect
            // runs only when isGranted is true. With three nodes, a 65539 at index 0 or 1 retries,
            // taking the index to 1 and then 2. At index 2 the test 2 < 2 fails, so 65539 falls to
            // handleControlFailed and 262254 to the generic toast and finish.
            fragment.stopPlay(false);
            fragment.initPlayer(-1);
            if (playPresenter.isGranted())
                fragment.connect();
        } else if (errorCode == 196628
                || errorCode == 262259
                || errorCode == 262293
                || errorCode == 65539) {
            // 65539 reaches here only when the node list is missing or used up; these codes go to
            // the fragment instead of closing it here.
            fragment.handleControlFailed(errorCode);
        } else if (errorCode == 196653) {
            ToastHelper.show("服务器人数爆满，请稍后重试", direction);
            finishActivity();
        } else {
            // Every unmatched code shows its number and closes the screen.
            ToastHelper.show("连接云手机失败，请重连或联系客服。错误码:" + errorCode, direction);
            finishActivity();
        }
    }

    private void finishActivity() {
        fragment.finish();
    }

    public void onControlModeChanged(boolean hasControl) {
        if (!LifeCycleChecker.isFragmentSurvival(fragment)) {
            return;
        }
        Rlog.d("ConnectionMsgHandler", "MESSAGE_WHAT.ACCORDING_EVENT  shutDownLoading");
        // Needs the inherited player field to be set; the mode read here overrides the hasControl
        // argument.
        int pMode = player.getDataSource().currentControlMode();
        Rlog.d("ConnectionMsgHandler", "控制模式：" + pMode);
        // Mode 2 forces no control and shows the connected toast after 500 ms on the display
        // layout's queue. Mode 1 starts and readies DeviceModeHelper and forces control. Any other
        // mode keeps the caller's hasControl.
        if (pMode == 2) {
            hasControl = false;

            fragment.displayLayout.postDelayed(this::showConnectedToast, 500);
        } else if (pMode == 1) {
            DeviceModeHelper.onControlModeStart();
            DeviceModeHelper.onControlModeReady();
            hasControl = true;
        }
        controlSwitcher.setHasControl(hasControl);
        DecoderCapability.reportPlayEvent(fragment.getActivity(), fragment.dataHolder().mPadCode, "2", fragment.dataHolder().mPadGrade, "", "");
        playPresenter.showControls();
    }

    private void showConnectedToast() {
        ToastHelper.show("连接成功，开始观看云手机", fragment.getDirection());
    }

}
