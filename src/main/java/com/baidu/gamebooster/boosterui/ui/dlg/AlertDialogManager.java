/*
 * Builds and shows a two-button confirmation dialog in the app's dialog theme, and offers
 * fixed-text presets for common warnings. Each preset passes its own message and button labels to
 * showAlertDialog, which creates a CustomAlertDialog and shows it at once. The dialog holds the
 * texts and listeners until Android calls onCreate on first show, then binds them to the layout's
 * views. A button press runs its callback and then dismisses the dialog, and every dismissal ends
 * in the dismiss listener.
 */
package com.baidu.gamebooster.boosterui.ui.dlg;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.cloudgame.boosterui.R;

public class AlertDialogManager {

    /**
     * Creates and shows in one step and returns nothing, so callers get no handle to the dialog
     * and can react only through the three listeners.
     */
    public static void showAlertDialog(
            @NonNull Context context, @NonNull String msg,
            @NonNull String yesText, @NonNull String noText,
            @NonNull DialogInterface.OnClickListener positiveCallback,
            @NonNull DialogInterface.OnClickListener negativeCallback,
            @NonNull DialogInterface.OnDismissListener dismissListener) {
        new CustomAlertDialog(context, msg, yesText, noText, positiveCallback,
                negativeCallback, dismissListener).show();
    }

    public static void showMobileWarningDialog(
            @NonNull Context context,
            @NonNull DialogInterface.OnClickListener positiveCallback,
            @NonNull DialogInterface.OnClickListener negativeCallback,
            @NonNull DialogInterface.OnDismissListener dismissListener) {

        // Preset for downloading on a mobile network: the positive label continues the download at
        // the cost of mobile data, the negative one declines.
        showAlertDialog(context, "当前为移动网络，继续下载消耗本机流量，是否继续", "继续下载",
                "暂不",
                positiveCallback, negativeCallback, dismissListener);
    }

    public static void showStopBoostWarningDialog(
            @NonNull Context context,
            @NonNull DialogInterface.OnClickListener positiveCallback,
            @NonNull DialogInterface.OnClickListener negativeCallback,
            @NonNull DialogInterface.OnDismissListener dismissListener) {
        // Warns that stopping the boost may disconnect the game; the positive button is labelled
        // as the stop action.
        showAlertDialog(context, "停止加速有可能导致游戏断线，是否继续？", "停止加速",
                "取消",
                positiveCallback, negativeCallback, dismissListener);
    }

    public static void showChangeBoostWarningDialog(
            @NonNull Context context,
            @NonNull DialogInterface.OnClickListener positiveCallback,
            @NonNull DialogInterface.OnClickListener negativeCallback,
            @NonNull DialogInterface.OnDismissListener dismissListener) {
        // Confirms switching the boost, which interrupts the one in progress.
        showAlertDialog(context, "切换加速会导致当前加速中断，确定切换？", "确定",
                "取消", positiveCallback, negativeCallback, dismissListener);
    }

    public static void showVPNWarningDialog(
            @NonNull Context context,
            @NonNull DialogInterface.OnClickListener positiveCallback,
            @NonNull DialogInterface.OnClickListener negativeCallback,
            @NonNull DialogInterface.OnDismissListener dismissListener) {
        // Asks the user to retry the VPN authorization; the message names a help document, but the
        // dialog offers only retry or cancel.
        showAlertDialog(context, "开启加速需要您的授权，点击【重试】后，在网络连接弹窗中点击【确认】即可。" +
                "如遇到无法开启，请点击《开启VPN帮助文档》", "重试",
                "取消",
                positiveCallback, negativeCallback, dismissListener);
    }

    public static void showDownloadMaxDialog(
            @NonNull Context context,
            @NonNull DialogInterface.OnClickListener positiveCallback,
            @NonNull DialogInterface.OnClickListener negativeCallback,
            @NonNull DialogInterface.OnDismissListener dismissListener) {
        // Reports that the concurrent download limit is reached; both buttons only close the
        // dialog unless the callbacks act.
        showAlertDialog(context, "达到最大同时下载数目，请下载完当前游戏再开启新下载", "确定", "取消",
                positiveCallback, negativeCallback, dismissListener);
    }


    public static class CustomAlertDialog extends Dialog {

        /**
         * Kept from construction because the views exist only after onCreate, which runs on the
         * first show().
         */
        private String msg;
        private String yesText;
        private String noText;
        private DialogInterface.OnClickListener positiveCallback;
        private DialogInterface.OnClickListener negativeCallback;
        private DialogInterface.OnDismissListener dismissListener;

        private TextView msgTv;
        private TextView noTextTv;
        private TextView yesTextTv;


        public CustomAlertDialog(@NonNull Context context,
                                 @NonNull String msg,
                                 @NonNull String yesText,
                                 @NonNull String noText,
                                 OnClickListener positiveCallback,
                                 OnClickListener negativeCallback,
                                 OnDismissListener dismissListener) {
            super(context, R.style.GameBoosterTheme_Dialog);
            this.msg = msg;
            this.yesText = yesText;
            this.noText = noText;
            this.positiveCallback = positiveCallback;
            this.negativeCallback = negativeCallback;
            this.dismissListener = dismissListener;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            this.setContentView(R.layout.dialog_alert);

            msgTv = findViewById(R.id.main_tv);
            msgTv.setText(msg);

            noTextTv = findViewById(R.id.no);
            yesTextTv = findViewById(R.id.yes);

            noTextTv.setText(noText);
            yesTextTv.setText(yesText);

            // The positive callback runs before dismiss(), so the dismiss listener always fires
            // after it; both buttons pass 0 as the which argument, so a shared listener cannot
            // tell them apart by it.
            yesTextTv.setOnClickListener(v -> {
                if (positiveCallback != null) {
                    positiveCallback.onClick(CustomAlertDialog.this, 0);
                }
                dismiss();
            });

            // Mirrors the yes button with the negative callback, again before dismissing.
            noTextTv.setOnClickListener(v -> {
                if (negativeCallback != null) {
                    negativeCallback.onClick(CustomAlertDialog.this, 0);
                }
                dismiss();
            });

            // Set in onCreate, so it replaces any dismiss listener set before show(); it fires on
            // every dismissal, so a back-key close reaches dismissListener without calling either
            // click callback.
            setOnDismissListener(dialog -> {
                if (dismissListener != null) {
                    dismissListener.onDismiss(CustomAlertDialog.this);
                }
            });
        }
    }
}
