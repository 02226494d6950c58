/*
 * Collects app, channel, ad, device and current-game identifiers into a multi-line text report and
 * shows it in a dialog that copies the report to the clipboard. getPlayDebugInfo builds the report
 * and calls getAdInfo for the ad line. showPlayDebugDialog builds the string once, so the text
 * shown and the text copied always match.
 */
package com.baidu.gamebox.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.baidu.gamebox.R;
import com.baidu.gamebox.common.base.ServerUrl;
import com.baidu.gamebox.common.widget.GBCommonDialog;
import com.baidu.gamebox.module.ad.AdManager;
import com.baidu.gamebox.module.cloudgame.model.GameAccountConfigInfo;
import com.baidu.gamebox.module.cloudgame.model.GameInfo;
import com.baidu.gamebox.module.cloudphone.model.DeviceInfo;

public class DebugUtils {

    /**
     * Joins the three ad ids as "[product-common-excitation]" and uses "N/A" for any null or empty
     * id; for example, ids "p1", "" and "e2" give "[p1-N/A-e2]".
     */
    public static String getAdInfo(Context context) {
        AdManager instance = AdManager.getInstance(context);
        String productid = instance.getProductid();
        String commonPid = instance.getCommonPid();
        String excitationPidPid = instance.getExcitationPidPid();
        return String.format("[%s-%s-%s]",
                TextUtils.isEmpty(productid) ? "N/A" : productid,
                TextUtils.isEmpty(commonPid) ? "N/A" : commonPid,
                TextUtils.isEmpty(excitationPidPid) ? "N/A" : excitationPidPid
        );
    }

    /**
     * Builds one "key = value" line per field, each ending in a newline. Game lines appear only
     * when gameInfo is non-null, the device code only when the game also has a DeviceInfo, and the
     * account-restoring flag only when that DeviceInfo has an account config.
     */
    public static String getPlayDebugInfo(Context context, GameInfo gameInfo) {
        StringBuilder sb = new StringBuilder();
        long time = System.currentTimeMillis();
        sb.append("time = ").append(UnitFormatUtils.getSimpleDateFormatString(time));
        sb.append("\n");
        sb.append("pkg = ").append(context.getPackageName());
        sb.append("\n");
        // Formats fixed literals only; the embedded newline makes this value span two lines of the
        // report.
        String versionInfo = String.format("v%s_%d %s\ncommit-%s %s",
                "3.0", 1, "rel",
                "8b5137b", "");
        sb.append("versionInfo = ").append(versionInfo);
        sb.append("\n");
        sb.append("dc = ").append(ServerUrl.sDistributeChannel);
        sb.append("\n");
        sb.append("sc = ").append(ServerUrl.sSubChannel == null ? "N/A" : ServerUrl.sSubChannel);
        sb.append("\n");
        sb.append("adinfo = ").append(getAdInfo(context));
        sb.append("\n");
        sb.append("ak = ").append(ServerUrl.HTTP_API_APPKEY);
        sb.append("\n");
        sb.append("cuid = ").append(DeviceUtils.getCUID());
        sb.append("\n");
        sb.append("imei = ").append(DeviceUtils.getIMEIFromSystem(context));
        sb.append("\n");
        if (gameInfo != null) {
            sb.append("gamePkg = ").append(gameInfo.getPkgName());
            sb.append("\n");
            sb.append("gameId = ").append(gameInfo.getGid());
            sb.append("\n");
            sb.append("gameName = ").append(gameInfo.getName());
            sb.append("\n");
            DeviceInfo deviceInfo = gameInfo.getDeviceInfo();
            if (deviceInfo != null) {
                sb.append("deviceCode = ").append(deviceInfo.getDeviceId());
                sb.append("\n");
                GameAccountConfigInfo accountInfo = deviceInfo.getGameAccountConfigInfo();
                if (accountInfo != null) {
                    sb.append("gameAccountRestoring = ").append(accountInfo.isCloudAccountRestoring);
                    sb.append("\n");
                }
            }
        }
        return sb.toString();
    }

    public static Dialog showPlayDebugDialog(final Activity activity, GameInfo gameInfo) {
        // Computed once and captured by the OK listener, so the clipboard gets exactly the text
        // shown even if the underlying values change later.
        final String debugInfo = getPlayDebugInfo(activity, gameInfo);
        GBCommonDialog gbCommonDialog = new GBCommonDialog(activity);
        gbCommonDialog.setTitleBarVisibility(View.GONE);
        gbCommonDialog.setMessage(debugInfo);
        final TextView messageView = gbCommonDialog.getMessageView();
        if (messageView != null) {
            // Shrinks the message to 12dip so the long report fits; this step is skipped when the
            // dialog exposes no message view.
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        }
        gbCommonDialog.setOkBtn(R.string.dx_common_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the OK button is visible, because cancel is hidden below, and pressing it
                // copies the report under the label "debugInfo".
                ClipBoardUtils.setClipboardText(activity, "debugInfo", debugInfo, true);
            }
        });
        gbCommonDialog.setCancelBtnVisible(false);
        gbCommonDialog.show();
        return gbCommonDialog;
    }

}
