/*
 * Serves two launch modes, chosen by the intent action. With the update action it only runs an
 * update check, reports the tap, clears the shown flag that UpdateNotificationReceiver sets, and
 * closes itself in onUpdateFinished. Otherwise it shows a download progress dialog seeded from the
 * "percent" extra that the receiver's progress notification supplies, and it listens for download
 * status broadcasts. Their handlers compute a percent and post messages, which handleMessage
 * applies to the dialog or uses to close the screen.
 */
package com.baidu.gamebox.module.update;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.baidu.gamebox.common.base.AppPrefs;
import com.baidu.yunapp.R;
import com.daldato.appupdate.UpdateAgent;
import com.daldato.appupdate.UpdateConstants;
import com.daldato.optimizer.base.BaseActivity;
import com.daldato.optimizer.base.CallbackHandler;
import com.daldato.optimizer.helper.ReceiverUtils;
import com.daldato.optimizer.ui.DownloadProgressDialog;
import com.daldato.optimizer.utils.IntentUtils;

/**
 * 显示应用内下载状态
 *
 */
public class UpdateDownloadActivity extends BaseActivity implements
        UpdateManager.UpdateListener, CallbackHandler.MessageCallback {

    private int percent = 0;
    /**
     * handler, progressDialog, updater and progressReceiver are set only in the download branch of
     * onCreate and stay null in the update branch, which is why onDestroy checks them.
     */
    private Handler handler;
    private DownloadProgressDialog progressDialog;
    private UpdateAgent updater;
    private DownloadProgressReceiver progressReceiver;

    @SuppressLint("MyBroadcastHelper")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String action = intent.getAction();
        if ("com.baidu.yunapp.action.UPDATE".equals(action)) {
            UpdateManager.getInstance().checkUpdate(this, true, this);
            // 统计用户点击通知栏升级信息
            UpdateAgent.getInstance(this).reportEvent("dl-stu");
            // 更新通知栏显示状态
            AppPrefs.setUpdateNotificationShown(this, false);
        } else {
            percent = IntentUtils.getInt(intent, "percent", 0);
            handler = new CallbackHandler(this);
            updater = UpdateAgent.getInstance(getApplicationContext());

            String content = getString(R.string.update_download_message, getString(R.string.app_name));
            progressDialog = new DownloadProgressDialog(this);
            progressDialog.setTitle(R.string.update_title_download);
            progressDialog.setMessage(content);
            progressDialog.setMax(100);
            progressDialog.setProgress(percent);
            progressDialog.setLeftButton(R.string.update_download_cancel, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancel stops and discards the download, removes the progress notification
                    // (6) and the download prompt (5) that UpdateNotificationReceiver manages, and
                    // resets UpdateManager before closing.
                    updater.stopDownload();
                    updater.clearDownload();
                    NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    nm.cancel(6);
                    nm.cancel(5);
                    UpdateManager.getInstance().reset();
                    finish();
                }
            });
            progressDialog.setRightButton(R.string.update_download_continue, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Continue only closes the screen and leaves the download and its notification
                    // in place.
                    finish();
                }
            });
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    finish();
                }
            });
            progressDialog.show();

            progressReceiver = new DownloadProgressReceiver();
            IntentFilter filter = new IntentFilter(UpdateConstants.ACTION_DOWNLOAD_STATUS);
            // Registered last, once the dialog exists, because the status handlers end up writing
            // to it; the permission argument is built from this package's name.
            ReceiverUtils.registerReceiver(this, progressReceiver, filter, getPackageName() + ".permission.UPDATE");
        }
    }

    @Override
    public void onUpdateFinished(int status, boolean has_new) {
        // Called when the update check started in onCreate ends; the isFinishing guard avoids a
        // second finish if the screen is already closing.
        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * 下载开始时根据已下载大小及文件大小发送初始进度
     *
     * @param intent 下载状态广播
     */
    public void onDownloadStart(Intent intent) {
        IntentUtils.getString(intent, "extra-filename");
        long bytesSoFar = IntentUtils.getLong(intent, "extra-bytesSoFar", 0L);
        long size = IntentUtils.getLong(intent, "extra-file-size", 0L);

        int percent = 0;
        if (size > 0) {
            // Multiplying before dividing keeps whole-percent precision in long arithmetic:
            // 3,000,000 of 12,000,000 bytes gives 300,000,000 / 12,000,000 = 25. An unknown size
            // (0) leaves 0 and avoids dividing by zero.
            percent = (int) (bytesSoFar * 100 / size);
        }

        sendProgress(percent);
    }

    /**
     * 在下载过程，定时发送该消息到监听器显示下载进度
     *
     * @param intent 下载状态广播
     */
    public void onDownloadProgress(Intent intent) {
        long bytesSoFar = IntentUtils.getLong(intent, "extra-bytesSoFar", 0L);
        long size = IntentUtils.getLong(intent, "extra-file-size", 0L);

        // Starts from the last sent percent, so a broadcast lacking either size or bytes repeats
        // the current value instead of dropping the bar to 0.
        int percent = this.percent;
        if (size > 0 && bytesSoFar > 0) {
            percent = (int) (bytesSoFar * 100 / size);
        }

        sendProgress(percent);
    }

    /**
     * 下载完毕，除结果为2的情况外关闭界面
     *
     * @param intent 下载状态广播
     */
    public void onDownloadComplete(Intent intent) {
        IntentUtils.getString(intent, "extra-filename");
        IntentUtils.getBoolean(intent, "extra_success", false);
        IntentUtils.getInt(intent, "extra-retry-after", 0);
        IntentUtils.getString(intent, "extra-new-uri");
        int result = IntentUtils.getInt(intent, "extra-result", 0);

        // For any other result the screen closes; with result 2 it stays open showing the last
        // progress.
        if (result != 2) {
            handler.sendEmptyMessage(MSG_DOWNLOAD_COMPLETE);
        }
    }

    /**
     * 向主线程发送下载进度
     *
     * @param percent 实时下载进度
     */
    private void sendProgress(int percent) {
        // Records the value first so later progress events without sizes fall back to it, then
        // hands it to handleMessage through handler in arg1.
        this.percent = percent;

        Message msg = new Message();
        msg.what = MSG_DOWNLOAD_PROGRESS;
        msg.arg1 = percent;
        handler.sendMessage(msg);
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages can still arrive after finish(); dropping them avoids touching a dialog that is
        // being torn down.
        if (isFinishing()) {
            return;
        }
        switch (msg.what) {
            case MSG_DOWNLOAD_PROGRESS:
                progressDialog.setProgress(msg.arg1);
                break;
            case MSG_DOWNLOAD_COMPLETE:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregisters only what the download branch registered; dismissing a still-showing dialog
        // here keeps its window from outliving the activity.
        if (progressReceiver != null) {
            unregisterReceiver(progressReceiver);
            progressReceiver = null;
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    // 下载进度更新事件
    private static final int MSG_DOWNLOAD_PROGRESS = 2;
    // 下载完成事件
    private static final int MSG_DOWNLOAD_COMPLETE = 1;

    /***
     * 实时监听下载进度
     */
    private class DownloadProgressReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (UpdateConstants.ACTION_DOWNLOAD_STATUS.equals(action)) {
                // The "extra-method" value picks the handler; other methods are ignored.
                String method = IntentUtils.getString(intent, "extra-method");
                if ("method-start".equals(method)) {
                    onDownloadStart(intent);
                } else if ("method-progress".equals(method)) {
                    onDownloadProgress(intent);
                } else if ("method-complete".equals(method)) {
                    onDownloadComplete(intent);
                }
            }
        }
    }
}
