package com.brivitor.sdk.base.uibase.dialog.helper;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.brivitor.sdk.R;
import com.brivitor.sdk.base.uibase.dialog.config.DialogSetting;
import com.brivitor.sdk.base.uibase.dialog.config.MessageDialogConfig;

public final class DialogConfigResolver {

    /**
     * Returns a new config that copies only the title, borders, content, gravity and button texts
     * from source. All other fields keep the MessageDialogConfig defaults.
     */
    public static MessageDialogConfig resolve(Context c, MessageDialogConfig source) {
        MessageDialogConfig config = new MessageDialogConfig();
        int dialogWidth = c.getResources().getDimensionPixelSize(R.dimen.dp_290);
        config.title = source.title;
        config.titleBorder = source.titleBorder;
        config.content = source.content;
        config.contentGravity = source.contentGravity;
        config.buttonBorder = source.buttonBorder;
        config.btnText1 = source.btnText1;

        config.dialogSetting.heightRatio = DialogSetting.HEIGHT_RATIO_WRAP_CONTENT;
        config.dialogSetting.widthOffset = 1f;
        config.contentBg = Color.WHITE;

        if (!TextUtils.isEmpty(source.btnText2)) {
            config.btnText2 = source.btnText2;
            config.btnBg1 = R.drawable.base_dialog_common_button_background_left;
            config.btnBg2 = R.drawable.base_dialog_common_button_background_right;
            // With two buttons, widthOffset scales the screen width in DialogBasic.setWindow, so
            // the dialog is 25% wider.
            config.dialogSetting.widthOffset = 1.25f;
        } else {
            // source.content must be non-null here. Example: dialogWidth 870 gives 248.6. Ten
            // characters at contentSize 16 give 160, which is smaller, so the left_right
            // background is used.
            if (dialogWidth / 3.5 > source.content.length() * config.contentSize) {
                config.btnBg1 = R.drawable.base_dialog_common_button_background_left_right;
            } else {
                config.btnBg1 = R.drawable.base_dialog_common_button_background;
            }
        }
        return config;
    }
}
