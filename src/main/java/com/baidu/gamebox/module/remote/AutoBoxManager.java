/*
 * Builds a JSON operation message from the action's name, the event and the game's package name,
 * adds optional data, and sends it to the operation service as a transparent message of the
 * operation type. The short overload fixes the action to AUTOBOX and sends no data. A missing game
 * or setting info drops the event without a message, and any failure while building or sending is
 * logged rather than thrown.
 */
package com.baidu.gamebox.module.remote;

import com.baidu.gamebox.common.utils.LogHelper;
import com.baidu.gamebox.module.cloudgame.BriviTorSDKManager;
import com.baidu.gamebox.module.cloudgame.model.AppSettingInfo;
import com.baidu.gamebox.module.cloudgame.model.GameInfo;
import com.baidu.gamebox.module.pass.AuthManager;
import com.baidu.operationsdk.commonlib.OperationAction;

import org.json.JSONObject;

/**
 * Tells the cloud device's game automation (auto box) what happens in the session: an event of
 * the game, as an operation message.
 */
public class AutoBoxManager {
    public static final String TAG = "AutoBoxManager";

    public static void sendGameAction(GameInfo gameInfo, AppSettingInfo settingInfo, String event) {
        // The three-argument form always uses AUTOBOX and leaves the data key out.
        sendGameAction(gameInfo, settingInfo, event, OperationAction.AUTOBOX, null);
    }

    public static void sendGameAction(GameInfo gameInfo, AppSettingInfo settingInfo, String event,
                                      OperationAction action, String data) {
        // Both infos must be present, though only the game's package name goes into the message.
        if (gameInfo == null || settingInfo == null) {
            return;
        }
        try {
            JSONObject message = new JSONObject();
            // The enum constant's name, such as AUTOBOX, is what the device reads as the action.
            message.put("action", action.name());
            message.put("event", event);
            message.put("pkg", gameInfo.getPkgName());
            // A null data leaves the key out instead of writing a null value.
            if (data != null) {
                message.put("data", data);
            }
            BriviTorSDKManager.sendTransparentMsg(AuthManager.MSG_TYPE_OPERATION, message.toString(),
                    AuthManager.OPERATION_SERVICE);
        } catch (Exception e) {
            // Everything above, a null action included, ends here, so callers never get an
            // exception.
            LogHelper.e(TAG, "sendGameAction() failed", e);
        }
    }
}
