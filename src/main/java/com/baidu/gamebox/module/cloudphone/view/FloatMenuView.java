/*
 * Overlay menu for a running session: a tap on the ball toggles the panel, and every other tap
 * closes the panel and is passed to the MenuOperate set by the session, except the quality item,
 * which opens a single-choice dialog. The qualities come from the device info of the game given in
 * setGameInfoAndSetting. The chosen index is kept here, pushed to the streaming SDK and reported
 * through the GameQualityHandle. The ping and network labels change only when the session calls
 * their setters.
 */
package com.baidu.gamebox.module.cloudphone.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.gamebox.R;
import com.baidu.gamebox.module.cloudgame.BriviTorSDKManager;
import com.baidu.gamebox.module.cloudgame.GameManager;
import com.baidu.gamebox.module.cloudgame.model.AppSettingInfo;
import com.baidu.gamebox.module.cloudgame.model.GameInfo;
import com.baidu.gamebox.module.cloudphone.model.DeviceInfo;
import com.baidu.gamebox.module.cloudphone.model.GameQualityInfo;

import java.util.List;

/**
 * The float menu over play: the float ball opens and closes a panel with the delay, the network,
 * the stream quality (a choice among the device's qualities), feedback, back and exit. What the
 * panel does goes to the session through MenuOperate.
 */
public class FloatMenuView extends FrameLayout implements View.OnClickListener {

    public enum OperateType {
        GAME_EXIT,
        FEEDBACK_START,
        GET_ORITATION,
        CLEAN_DEVICE
    }

    public interface MenuOperate {
        int onMenuOperate(OperateType type);

        void onBackStack();
    }

    private final FloatMenuBall mBall;
    private final View mPanel;
    private final TextView mPing;
    private final TextView mNetwork;
    private final TextView mQuality;
    /**
     * Receives the panel's actions; while it is null, taps on panel items only close the panel,
     * the quality item included.
     */
    private MenuOperate mMenuOperate;
    private Activity mActivity;
    private GameInfo mGameInfo;
    private GameManager.GameQualityHandle mQualityHandle;
    /**
     * Index into the device's quality list. It is not checked here against the list's size, so the
     * label is refreshed only while it is in range.
     */
    private int mSelectedQuality;
    private AlertDialog mResolutionDialog;

    public FloatMenuView(Context context) {
        this(context, null);
    }

    public FloatMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.gb_float_menu_layout, this, true);
        mBall = findViewById(R.id.float_ball);
        mPanel = findViewById(R.id.menu_panel);
        mPing = findViewById(R.id.menu_ping);
        mNetwork = findViewById(R.id.menu_network);
        mQuality = findViewById(R.id.menu_quality);
        mBall.setOnClickListener(this);
        mQuality.setOnClickListener(this);
        findViewById(R.id.menu_feedback).setOnClickListener(this);
        findViewById(R.id.menu_back).setOnClickListener(this);
        findViewById(R.id.menu_exit).setOnClickListener(this);
        mPanel.setVisibility(GONE);
    }

    public void setMenuOperate(MenuOperate menuOperate) {
        mMenuOperate = menuOperate;
    }

    public void setGameInfoAndSetting(Activity activity, GameInfo gameInfo, AppSettingInfo settingInfo) {
        mActivity = activity;
        mGameInfo = gameInfo;
    }

    public void setGameQualityHandle(GameManager.GameQualityHandle handle, int selectedIndex) {
        mQualityHandle = handle;
        mSelectedQuality = selectedIndex;
        // Refreshes the label at once; if no game info with qualities was set before this call,
        // the label stays as it was.
        updateQualityText();
    }

    /**
     * @return the index of the quality in use among the device's (0 is the lowest)
     */
    public int getSelectedGameQuality() {
        return mSelectedQuality;
    }

    public void onPingChanged(int ping) {
        mPing.setText(getContext().getString(R.string.gb_menu_ping, ping));
    }

    /**
     * @param type 1 wifi, 4 mobile, other: unknown
     */
    public void onNetworkTypeChanged(int type) {
        // Only codes 1 and 4 are told apart; any other code, such as 0, shows the other-network
        // text.
        mNetwork.setText(type == 1 ? R.string.gb_menu_network_wifi
                : type == 4 ? R.string.gb_menu_network_mobile : R.string.gb_menu_network_other);
    }

    public void floatBallVisible() {
        mBall.setVisibility(VISIBLE);
    }

    public void floatBallInvisible() {
        // The panel is closed too, so it never stays open while the ball can't be tapped to close
        // it.
        mPanel.setVisibility(GONE);
        mBall.setVisibility(INVISIBLE);
    }

    /**
     * Offers the device's qualities; the one chosen is asked of the device.
     */
    public void showResolutionDialog() {
        final List<GameQualityInfo> qualities = getQualities();
        // Nothing happens when there is no live activity to host the dialog, or when the device
        // offers no qualities.
        if (mActivity == null || mActivity.isFinishing() || qualities.isEmpty()) {
            return;
        }
        String[] names = new String[qualities.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = qualityName(qualities.get(i), i);
        }
        // An open dialog is closed first, so at most one quality dialog is kept and tracked.
        dismissResolutionDialog();
        mResolutionDialog = new AlertDialog.Builder(mActivity)
                .setTitle(R.string.gb_menu_quality_title)
                .setSingleChoiceItems(names, mSelectedQuality, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes the same list the names were built from, captured when the
                        // dialog opened, so a later change of game info can't shift the choice.
                        selectQuality(qualities.get(which), which);
                        dialog.dismiss();
                    }
                })
                .create();
        mResolutionDialog.show();
    }

    public void dismissResolutionDialog() {
        if (mResolutionDialog != null && mResolutionDialog.isShowing()) {
            mResolutionDialog.dismiss();
        }
        mResolutionDialog = null;
    }

    private void selectQuality(GameQualityInfo quality, int index) {
        mSelectedQuality = index;
        // The picture quality's ordinal sets the bitrate mode. Bitrate and frame rate are sent
        // only when positive, so a value of 0 or below sends nothing.
        BriviTorSDKManager.setVideoBitrateMode(quality.getPicQuality().ordinal(), false);
        if (quality.getBitRate() > 0) {
            BriviTorSDKManager.sendBitrateToDevice(quality.getBitRate());
        }
        if (quality.getMaxFrameRate() > 0) {
            BriviTorSDKManager.sendFPSToDevice(quality.getMaxFrameRate());
        }
        if (mQualityHandle != null) {
            mQualityHandle.onQualityChange(quality.getPicQuality().ordinal());
        }
        updateQualityText();
    }

    private List<GameQualityInfo> getQualities() {
        DeviceInfo deviceInfo = mGameInfo != null ? mGameInfo.getDeviceInfo() : null;
        // Without game info or device info this is an empty list, which makes the dialog return
        // early and leaves the label unchanged.
        return deviceInfo != null ? deviceInfo.getGameQualities() : java.util.Collections.<GameQualityInfo>emptyList();
    }

    private String qualityName(GameQualityInfo quality, int index) {
        // Unnamed qualities are numbered from 1, so index 0 is shown as level 1.
        return quality.name != null ? quality.name : getContext().getString(R.string.gb_menu_quality_level, index + 1);
    }

    private void updateQualityText() {
        List<GameQualityInfo> qualities = getQualities();
        if (mSelectedQuality >= 0 && mSelectedQuality < qualities.size()) {
            mQuality.setText(qualityName(qualities.get(mSelectedQuality), mSelectedQuality));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.float_ball) {
            // The ball only toggles the panel; it never reaches MenuOperate.
            mPanel.setVisibility(mPanel.getVisibility() == VISIBLE ? GONE : VISIBLE);
            return;
        }
        // Every other item closes the panel before its action runs, even when no MenuOperate is
        // set.
        mPanel.setVisibility(GONE);
        if (mMenuOperate == null) {
            return;
        }
        if (id == R.id.menu_quality) {
            showResolutionDialog();
        } else if (id == R.id.menu_feedback) {
            mMenuOperate.onMenuOperate(OperateType.FEEDBACK_START);
        } else if (id == R.id.menu_back) {
            mMenuOperate.onBackStack();
        } else if (id == R.id.menu_exit) {
            mMenuOperate.onMenuOperate(OperateType.GAME_EXIT);
        }
    }
}
