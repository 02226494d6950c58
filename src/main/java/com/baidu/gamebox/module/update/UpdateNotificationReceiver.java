/*
 * Handles every update-related broadcast for this app. An update-available broadcast records a
 * newer version code and, at most once per configured interval, turns the JSON description into
 * the update notification (id 4), whose tap, update button and skip button broadcast back to this
 * receiver. Those actions start a background download when the stored update is newer than the
 * installed version, or clear the download, and dismiss notification 4. Download status broadcasts
 * drive an ongoing progress notification (id 6) that opens UpdateDownloadActivity; on completion
 * they either install the APK or post an error notice.
 */
package com.baidu.gamebox.module.update;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.baidu.gamebox.common.base.AppPrefs;
import com.baidu.gamebox.common.base.NotificationHelper;
import com.baidu.gamebox.common.utils.LogHelper;
import com.baidu.yunapp.R;
import com.baidu.yunapp.wk.home.HomeTabActivity;
import com.daldato.appupdate.UpdateAgent;
import com.daldato.appupdate.UpdateConstants;
import com.daldato.appupdate.UpdateInfo;
import com.daldato.optimizer.utils.PackageUtils;
import com.daldato.optimizer.utils.IntentUtils;
import com.daldato.optimizer.utils.NotificationData;
import com.daldato.optimizer.utils.NotificationItem;
import com.daldato.optimizer.utils.NotificationUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载及升级通知栏提示事件转发器
 *
 */
public class UpdateNotificationReceiver extends BroadcastReceiver {

    // 用户不想接受更新
    private static final String ACTION_UPDATE_SKIP = "com.baidu.yunapp.action.UPDATE_SKIP";
    // 用户手动点击更新
    private static final String ACTION_UPDATE = "com.baidu.yunapp.action.UPDATE";

    /**
     * Fetched on first use in showDownloadNotification and reused by later calls on the same
     * instance, which also share downloadPercent.
     */
    private NotificationManager notificationManager;
    // 记录当前下载进度
    private int downloadPercent;

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        // The notification tap and its update button arrive here and take the same path.
        if ("com.baidu.yunapp.action.UPDATE_DOWNLOAD".equals(action) || ACTION_UPDATE.equals(action)) {
            UpdateInfo data = UpdateHelper.getUpdateInfo(context);
            // Downloads only when the stored update's versionCode is above the installed one;
            // otherwise nothing happens and the notice stays.
            if (data != null && PackageUtils.getVersionCode(context, 0) < data.versionCode) {
                // 在后台下载新版本并取消更新通知
                UpdateHelper.startDownload(context, data.downloadData, null);
                NotificationUtils.cancel(context, 4);
            }
        } else if (ACTION_UPDATE_SKIP.equals(action)) { // 用户点击"跳过此版本"
            // Drops the download through clearDownload and removes the update notice (id 4); no
            // version is recorded as skipped here.
            UpdateAgent.getInstance(context).clearDownload();
            NotificationUtils.cancel(context, 4);
        } else if (UpdateConstants.ACTION_UPDATE_AVAILABLE.equals(action)) {
            // 已记录的版本
            int currVersion = AppPrefs.getLatestVersionCode(context, 0);
            int newVersion = IntentUtils.getInt(intent, "new_vc", 0);
            // 存储新版本
            if (newVersion > currVersion && currVersion > 0) {
                AppPrefs.setLatestVersionCode(context, newVersion);
            }
            // 检查距上次提示的时间间隔
            long lastCheckTime = AppPrefs.getLastUpdateNotifyTime(context);

            int priority = IntentUtils.getInt(intent, "update-pri", 0);
            String versionName = IntentUtils.getString(intent, "new-vn");
            String textJson = IntentUtils.getString(intent, "update-dspt");

            long currTime = System.currentTimeMillis();
            // Throttles notices: with a one-day interval, a second broadcast an hour after the
            // last notice shows nothing. The time is stored even when showUpdateNotification
            // returns without posting, so the next attempt waits a full interval.
            if (currTime - lastCheckTime >= AppPrefs.getUpdateNotifyInterval(context)) {
                showUpdateNotification(context, versionName, priority, textJson);
                AppPrefs.setLastUpdateNotifyTime(context, System.currentTimeMillis());
            }
        } else if (UpdateConstants.ACTION_DOWNLOAD_STATUS.equals(action)) {
            String method = IntentUtils.getString(intent, "extra-method");
            if ("method-start".equals(method)) {
                onDownloadStart(context, intent);
            } else if ("method-progress".equals(method)) {
                onDownloadProgress(context, intent);
            } else if ("method-complete".equals(method)) {
                onDownloadComplete(context, intent);
            }
        }
    }

    /**
     * 在通知栏标题等显示可用更新信息的提示
     *
     * @param context     The context.
     * @param versionName 较新的版本名称（未使用）
     * @param priority    优先级（未使用）
     * @param textJson    版本更新详细说明，json格式
     */
    private void showUpdateNotification(Context context, String versionName,
                                        int priority, String textJson) {
        // An absent or empty description posts nothing.
        if (TextUtils.isEmpty(textJson)) {
            return;
        }

        CharSequence newVersion;
        CharSequence title;
        CharSequence ticker;
        CharSequence text;
        CharSequence cancelText;
        CharSequence okText;
        boolean useBigViews = true;
        try {
            JSONObject o = new JSONObject(textJson);
            // getString throws when a key is absent, so notify_title, notify_ticker, notify_msg
            // and notify_skip are all required; if any is absent the method ends in the
            // JSONException branch. Html.fromHtml turns their markup into styled text.
            title = o.getString("notify_title");
            if (!TextUtils.isEmpty(title)) {
                title = Html.fromHtml(title.toString());
            }
            ticker = o.getString("notify_ticker");
            if (!TextUtils.isEmpty(ticker)) {
                ticker = Html.fromHtml(ticker.toString());
            }
            text = o.getString("notify_msg");
            if (!TextUtils.isEmpty(text)) {
                text = Html.fromHtml(text.toString());
            }
            cancelText = o.getString("notify_skip");
            if (!TextUtils.isEmpty(cancelText)) {
                cancelText = Html.fromHtml(cancelText.toString());
            }
            // The button label comes from optString, which yields an empty string for an absent
            // key, so an absent label only turns off the big view instead of aborting.
            okText = buildUpdateText(context, o);
            if (!TextUtils.isEmpty(okText)) {
                okText = Html.fromHtml(okText.toString());
            }
            // notify_big is optional; when it is absent the big view stays enabled.
            if (o.has("notify_big")) {
                useBigViews = o.getBoolean("notify_big");
            }
        } catch (JSONException e) {
            return;
        }

        // Title and ticker are the minimum for the collapsed notification; without either, nothing
        // is posted.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(ticker)) {
            return;
        }

        newVersion = title;
        // The expanded layout is used only when notify_big is not false and its message, skip
        // label and update label are all non-empty; for example, an empty notify_skip falls back
        // to the two-line view.
        final boolean isUseBigViews = useBigViews && (!(TextUtils.isEmpty(text)
                || TextUtils.isEmpty(cancelText)
                || TextUtils.isEmpty(okText)));

        Intent updateIntent = new Intent(ACTION_UPDATE).setPackage(context.getPackageName());
        // The extra is added only on API 16 and above, the same condition buildNotification checks
        // before attaching a big view.
        if (isUseBigViews && Build.VERSION.SDK_INT >= 16) {
            updateIntent.putExtra("isUseBigViews", true);
        }
        // All three use request code 0 but differ in action, so they stay separate PendingIntents
        // and FLAG_UPDATE_CURRENT only refreshes extras of the same action. They name this package,
        // as Android 8 delivers no implicit broadcast to a manifest receiver, and are immutable,
        // as Android 12 requires.
        PendingIntent updatePI = PendingIntent.getBroadcast(
                context, 0, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Given to buildNotification as the big view's update button, while updatePI is the tap
        // action of the whole notification; both lead to the download branch of onReceive.
        PendingIntent updateBackgroundPI = PendingIntent.getBroadcast(
                context, 0, new Intent("com.baidu.yunapp.action.UPDATE_DOWNLOAD").setPackage(context.getPackageName()),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Wired only to the skip button of the big view, so the two-line view offers no skip
        // action.
        PendingIntent skipPI = PendingIntent.getBroadcast(
                context, 0, new Intent(ACTION_UPDATE_SKIP).setPackage(context.getPackageName()),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // 普通视图：第一行为标题，第二行为提示文字
        buildNotification(context,
                -1,
                newVersion,
                newVersion,
                ticker,
                isUseBigViews,
                newVersion,
                ticker,
                text,
                cancelText,
                okText,
                updatePI,
                skipPI,
                updateBackgroundPI,
                4,
                Notification.FLAG_AUTO_CANCEL);

        // Marks the notice as shown; UpdateDownloadActivity clears this flag when opened with the
        // update action. The "nf" event is reported only after a notification has been built.
        AppPrefs.setUpdateNotificationShown(context, true);
        // 发送用户收到升级提醒信息
        UpdateAgent.getInstance(context).reportEvent("nf");
    }

    /**
     * 构建更新文字，文案根据是否存在预下载分成两种情况
     *
     * @param context 当前上下文
     * @param o       更新消息体
     * @return 返回展示的文字
     */
    private String buildUpdateText(Context context, JSONObject o)
            throws JSONException {
        // 存在预下载的更新时使用notify_update_pred的文案
        if (hasPredictedUpdate(context)) {
            // hasPredictedUpdate is true when UpdateAgent reports that no download is needed,
            // which selects the label for an update that needs no further download; otherwise the
            // label for one that still has to be downloaded is used.
            return o.optString("notify_update_pred");
        }

        return o.optString("notify_update_nopred");
    }

    /**
     * 是否包含预下载的更新
     *
     * @param context 当前上下文
     * @return true 不再需要下载新版本
     * false 需要下载新版本
     */
    private boolean hasPredictedUpdate(Context context) {
        return !(UpdateAgent.getInstance(context).needDownload());
    }

    /**
     * 创建通知
     *
     * @param context         上下文
     * @param iconResId       图标
     * @param title           Normal view上文字标题
     * @param ticker          通知栏滚动文字
     * @param text            Normal view上文字描述
     * @param isUseBigViews   是否使用更新Big Views
     * @param newVersion      Big view上标题
     * @param detail          Big view上提示文字
     * @param content         Big view上内容
     * @param cacelTip        跳过更新提示文案
     * @param updateTip       更新提示文案
     * @param pendingIntent   点击通知事件
     * @param skipPI          点击跳过事件
     * @param updatePI        点击更新事件
     * @param id              通知唯一标识
     * @param flags           通知标识
     */
    @TargetApi(16)
    private static void buildNotification(Context context, int iconResId,
                                          CharSequence title, CharSequence ticker, CharSequence text,
                                          boolean isUseBigViews, CharSequence newVersion,
                                          CharSequence detail, CharSequence content, CharSequence cacelTip,
                                          CharSequence updateTip, PendingIntent pendingIntent,
                                          PendingIntent skipPI, PendingIntent updatePI, int id, int flags) {
        // text_title_id and title_id, like text_body_id and message_id, are the same ids used in
        // two layouts: the two-line collapsed layout and the big layout.
        int layoutResId = R.layout.dx_notification_two_line_text;
        int text_title_id = R.id.title;
        int text_body_id = R.id.message;
        int title_id = R.id.title;
        int message_id = R.id.message;
        int ticker_id = R.id.ticker;
        int skip_id = R.id.skip;
        int update_l_id = R.id.update_body;
        int update_text_id = R.id.update;
        final RemoteViews contentView = new RemoteViews(context
                .getPackageName(), layoutResId);
        contentView.setImageViewResource(R.id.icon, R.drawable.dxopt_icon);
        // In the call from showUpdateNotification, title and ticker both receive the JSON title
        // and text receives the JSON ticker, so the collapsed view reads title over ticker and the
        // scrolling ticker shows the title.
        contentView.setTextViewText(text_title_id, title);
        contentView.setTextViewText(text_body_id, text);

        // @TargetApi(16) only silences lint for priority and bigContentView; this runtime check is
        // what keeps those fields untouched below API 16.
        final boolean support_BigViews = isUseBigViews && (Build.VERSION.SDK_INT >= 16);
        final Notification notification = new Notification();
        notification.flags = flags;
        notification.icon = NotificationHelper.getSmallIcon(iconResId, 0);
        notification.tickerText = ticker;
        notification.contentView = contentView;
        notification.contentIntent = pendingIntent;
        if (support_BigViews) { // 如果支持BigView，则创建Big View
            final RemoteViews contentViewBig = new RemoteViews(context
                    .getPackageName(), R.layout.dx_notification_update_bigviews);
            contentViewBig.setImageViewResource(R.id.icon, R.drawable.dxopt_icon);
            contentViewBig.setTextViewText(title_id, newVersion);
            contentViewBig.setTextViewText(ticker_id, detail);
            contentViewBig.setTextViewText(message_id, content);
            contentViewBig.setTextViewText(skip_id, cacelTip);
            contentViewBig.setTextViewText(update_text_id, updateTip);
            contentViewBig.setOnClickPendingIntent(skip_id, skipPI);
            // The update click is bound to the update_body container, while its label is set on
            // the update text view.
            contentViewBig.setOnClickPendingIntent(update_l_id, updatePI);

            // A non-zero when and PRIORITY_MAX are set only with the big view; the two-line
            // fallback keeps the default priority.
            notification.when = 1;
            notification.priority = Notification.PRIORITY_MAX;
            notification.bigContentView = contentViewBig;
        } else { // 不支持BigView，不显示通知时间
            notification.when = 0;
        }

        // 不使用默认声音及振动
        notification.defaults = 0;
        notification.sound = null;
        notification.vibrate = null;

        // Posted under the id passed in, which for the update notice is 4, the same id onReceive
        // cancels on download or skip.
        NotificationItem item = new NotificationItem(id, notification);
        item.priority = 2;
        NotificationHelper.show(context, item);
    }

    private void onDownloadStart(Context context, Intent intent) {
        IntentUtils.getString(intent, "extra-filename");
        long bytesSoFar = IntentUtils.getLong(intent, "extra-bytesSoFar", 0L);
        long size = IntentUtils.getLong(intent, "extra-file-size", 0L);

        int percent = 0;
        if (size > 0) {
            // For example, bytesSoFar 5,000,000 with size 20,000,000 gives 500,000,000 /
            // 20,000,000 = 25; a size of 0 leaves 0 and avoids dividing by zero.
            percent = (int) (bytesSoFar * 100 / size);
        }

        showDownloadNotification(context, percent, false, false, 0);
    }

    private void onDownloadProgress(Context context, Intent intent) {
        long bytesSoFar = IntentUtils.getLong(intent, "extra-bytesSoFar", 0L);
        long size = IntentUtils.getLong(intent, "extra-file-size", 0L);

        // Falls back to the last percent this instance stored when either size or bytes is absent,
        // keeping the progress bar where it was.
        int percent = downloadPercent;
        if (size > 0 && bytesSoFar > 0) {
            percent = (int) (bytesSoFar * 100 / size);
        }

        showDownloadNotification(context, percent, false, false, 0);
    }

    private void onDownloadComplete(Context context, Intent intent) {
        IntentUtils.getString(intent, "extra-filename");
        boolean success = IntentUtils.getBoolean(intent, "extra_success", false);
        IntentUtils.getInt(intent, "extra-retry-after", 0);
        IntentUtils.getString(intent, "extra-new-uri");
        int result = IntentUtils.getInt(intent, "extra-result", 0);

        LogHelper.d("UpdateNotificationReceiver", "Download complete with result: " + result);

        // Completion reuses the last stored percent because the progress notice is removed anyway;
        // UpdateManager is reset only after the notifications are handled, as the activity's
        // cancel button also does.
        showDownloadNotification(context, downloadPercent, true, success, result);

        UpdateManager.getInstance().reset();
    }

    /**
     * 显示下载进度提示
     *
     * @param percent  实时下载进度
     * @param complete 下载是否完成
     * @param success  下载是否成功
     * @param result   下载结果 如完成后给出错误原因
     */
    private void showDownloadNotification(Context context, int percent, boolean complete,
                                          boolean success, int result) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        // Stored before anything else so onDownloadProgress and onDownloadComplete can fall back
        // to it.
        downloadPercent = percent;

        // Clear the old download prompt:
        notificationManager.cancel(5);

        // On completion the progress notice is replaced by an install, an error notice, or
        // nothing.
        if (complete) {
            // Clear the progress notification.
            notificationManager.cancel(6);

            // Result 1 ends without an error notice; any other failed result is turned into a
            // message by showDownloadError.
            if (success) {
                // Try to install the new APK package.
                UpdateAgent.getInstance(context.getApplicationContext()).installApk();
            } else if (result != 1) {
                // Show error reason from result.
                showDownloadError(context, result);
            }
        } else {
            String title = context.getString(R.string.download_notification_downloading_one,
                    context.getString(R.string.app_name));
            // Show ongoing progress.
            Intent intent = new Intent(context, UpdateDownloadActivity.class);
            // The percent extra seeds the progress dialog of UpdateDownloadActivity when the
            // notice is tapped.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("percent", percent);
            RemoteViews rv = new RemoteViews("com.baidu.yunapp", R.layout.notification_apkdownloader_downloading);
            rv.setTextViewText(R.id.title, title);
            rv.setProgressBar(R.id.progress_bar, 100, percent, false);
            // FLAG_UPDATE_CURRENT writes the latest percent extra into the existing PendingIntent
            // on each update, so a tap opens the dialog at the current value.
            PendingIntent pi = PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Notification n = new Notification();
            n.icon = R.mipmap.statusbar_icon;
            n.when = 0;
            // FLAG_ONGOING_EVENT keeps the progress notice from being swiped away while the
            // download runs.
            n.flags = Notification.FLAG_ONGOING_EVENT;
            // 不使用默认声音及振动
            n.defaults = 0;
            n.sound = null;
            n.vibrate = null;
            n.contentView = rv;
            n.contentIntent = pi;
            n.tickerText = title;
            // Posted under id 6 on every progress event; that id is cancelled above on completion
            // and by the activity's cancel button.
            NotificationItem item = new NotificationItem(6, n);
            item.priority = 2;
            item.alert = false;
            item.delayMillis = 0;
            NotificationUtils.post(item);
        }
    }

    /**
     * 显示下载错误情况
     *
     * @param error    下载错误码
     */
    private void showDownloadError(Context context, int error) {
        String errorMessage;
        // Codes 3 and 9 share the no-network message, and 4 and 5 share the device-not-ready one;
        // any unlisted code falls to the generic message with the code formatted into it.
        if (error == 3) {
            errorMessage = context.getString(R.string.update_download_error_no_network);
        } else if (error == 5 || error == 4) {
            errorMessage = context.getString(R.string.udpate_downlaod_error_device_not_ready);
        } else if (error == 6) {
            errorMessage = context.getString(R.string.update_download_error_insuffient_space);
        } else if (error == 7) {
            errorMessage = context.getString(R.string.update_download_error_http);
        } else if (error == 9) {
            errorMessage = context.getString(R.string.update_download_error_no_network);
        } else if (error == 2) {
            errorMessage = context.getString(R.string.update_download_error_wait_retry);
        } else if (error == 10) {
            errorMessage = context.getString(R.string.update_download_error_retry_failed);
        } else if (error == 8) {
            errorMessage = context.getString(R.string.udpate_download_error_checksum_failure);
        } else {
            errorMessage = context.getString(R.string.update_download_error_unknown, error);
        }

        LogHelper.error("UpdateNotificationReceiver", "Download failed with error: " + error);

        // Tapping the error notice opens the home screen in a new task.
        Intent intent = new Intent(context, HomeTabActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        String title = context.getString(R.string.update_title_download_error);
        NotificationData item;
        item = NotificationUtils.create(-1,
                title,
                title,
                errorMessage,
                pi,
                5);
        item.defaults = 1;
        item.intentType = 2;

        NotificationUtils.show(context, item);
    }
}
