/*
 * Menu presenter for SwPlayFragment, paired with a plain BaseBizModel. It holds a
 * FloatMenuHandler, one vertical and one horizontal menu dialog with a shown flag for each, and a
 * long fps value. Every method, public or private, passes this and its arguments to A.V under a
 * fixed key. openMenu, showMenuDialog and openHorizontalMenu take the same five values: an
 * activity, an int grant state, a boxed control state, a camera flag and a string.
 */
package com.brivitor.sdk.device.biz.play.control;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.baidu.protect.sdk.A;
import com.brivitor.sdk.base.uibase.mvp.biz.BaseBizModel;
import com.brivitor.sdk.base.uibase.mvp.biz.BaseBizPresenter;
import com.brivitor.sdk.device.dialog.FloatMenuHorizontalDialog;
import com.brivitor.sdk.device.dialog.FloatMenuVerticalDialog;
import com.brivitor.sdk.device.view.impl.SwPlayFragment;

/**
 * 播放控制菜单 Presenter。
 * 持有菜单对话框（横屏/竖屏）；方法体由加固 SDK 按编号分派执行。
 */
public class PlayMenuPresenter extends BaseBizPresenter<SwPlayFragment, BaseBizModel> {

    /**
     * No statement in this class assigns menuHandler, so it stays null until other code sets it.
     */
    public FloatMenuHandler menuHandler;
    /**
     * Both dialogs start null and both shown flags start false, so a new presenter holds no dialog
     * object until code assigns one.
     */
    public FloatMenuVerticalDialog verticalMenuDialog = null;
    public FloatMenuHorizontalDialog horizontalMenuDialog = null;
    /**
     * fps is a long, the same type setFps receives, and starts at 0.
     */
    public long fps = 0;
    public boolean verticalMenuShown = false;
    public boolean horizontalMenuShown = false;

    @Override
    public void onAttach(Context context) {
        A.V(-15097, this, context);
    }

    private void showTip(FragmentActivity activity, String message) {
        A.V(-15076, this, activity, message);
    }

    /**
     * controlState is an Integer, so null can be passed here and in openMenu and
     * openHorizontalMenu; any code that unboxes it must allow for that.
     */
    private void showMenuDialog(FragmentActivity activity, int grantState, Integer controlState,
                                 boolean isCameraAvailable, String floatMenuServer) {
        A.V(-15075, this, activity, grantState, controlState, isCameraAvailable, floatMenuServer);
    }

    public void openMenu(FragmentActivity activity, int grantState, Integer controlState,
                         boolean isCameraAvailable, String floatMenuServer) {
        A.V(-15102, this, activity, grantState, controlState, isCameraAvailable, floatMenuServer);
    }

    public void hideMenu() {
        A.V(-15101, this, null);
    }

    public void resetMenu() {
        A.V(-15104, this, null);
    }

    public void sendMenuMessage(int state, String robotCode) {
        A.V(-15103, this, state, robotCode);
    }

    public void openHorizontalMenu(FragmentActivity fragmentManager, int grantState,
                                   Integer controlState, boolean isSdkCameraState, String robotCode) {
        A.V(-15098, this, fragmentManager, grantState, controlState, isSdkCameraState, robotCode);
    }

    @Override
    public void onDestroy() {
        A.V(-15100, this, null);
    }

    public void setFps(long fpsValue) {
        A.V(-15099, this, fpsValue);
    }

    public void setNetworkSpeed(int speed) {
        A.V(-15094, this, speed);
    }
}
