/*
 * Sends conversion reports for one ad's download and install, and watches for that app being
 * installed. The ad code drives it: updateInfo stores the click id and sends action "1". The first
 * DOWNLOADED state sends "2" and registers a package receiver. A matching ACTION_PACKAGE_ADDED
 * broadcast sends "3". Every report carries the current mClickId. release must be called to
 * unregister the receiver, since registration uses mContext.
 */
package com.baidu.swan.game.ad.downloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.baidu.swan.game.ad.downloader.interfaces.IDownloadCallback;
import com.baidu.swan.game.ad.downloader.model.DownloadState;
import com.baidu.swan.game.ad.entity.AdElementInfo;
import com.baidu.swan.game.ad.interfaces.IHttpRequest;
import com.baidu.swan.game.ad.statistics.AdReportInfo;
import com.baidu.swan.game.ad.statistics.GdtAdStatisticsManager;

import java.util.concurrent.TimeUnit;

public class GdtAdDownloadCallback implements IDownloadCallback {

    public Context mContext;
    public AdElementInfo mAdInstanceInfo;
    /**
     * Last state seen; it starts at NOT_START so the first real state passes the duplicate check
     * in onStateChange.
     */
    public DownloadState mDownloadState = DownloadState.NOT_START;

    public String mClickId;
    public IHttpRequest mRequest;
    public PackageReceiver mPackageReceiver;

    public GdtAdDownloadCallback(Context context, AdElementInfo adInstanceInfo, IHttpRequest request) {
        this.mContext = context;
        this.mAdInstanceInfo = adInstanceInfo;
        this.mRequest = request;
    }
    

    @Override
    public void onProgressChange(int progress) {
    }

    /**
     * 下载按钮状态变化
     *
     * @param state 当前下载状态
     */
    @Override
    public void onStateChange(DownloadState state, int progress) {
        // A repeated state is ignored, so two DOWNLOADED callbacks in a row send only one "2"
        // report and register once.
        if (mDownloadState == state) {
            return;
        }
        if(state == DownloadState.DOWNLOADED) {
            this.sendConversionLog("2");
            this.registerInstallReceiver();
        }
        mDownloadState = state;
    }

    /**
     * 安装
     */
    @Override
    public void onInstall() {
        // Install may be reached without a DOWNLOADED state change here; registerInstallReceiver
        // is idempotent, so both paths may call it.
        this.registerInstallReceiver();
    }

    /**
     * 打开
     */
    @Override
    public String onAppOpen() {
        return null;
    }

    /**
     * 展示按钮
     */
    @Override
    public void onShowButton(boolean show) {

    }

    /**
     * 包名变化
     */
    @Override
    public void onPackageNameChange(String pkgName) {

    }

    private void registerInstallReceiver() {
        // The null check keeps registration to one receiver; release resets the field, so a later
        // install can register again.
        if (this.mPackageReceiver == null) {
            this.mPackageReceiver = new PackageReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            // Package-added broadcasts carry a package: URI, so without this scheme the filter
            // would match none of them.
            intentFilter.addDataScheme("package");
            mContext.registerReceiver(this.mPackageReceiver, intentFilter);
        }
    }

    private void sendConversionLog(String conversionAction) {
        AdReportInfo reportInfo = new AdReportInfo();
        reportInfo.mClickId = mClickId;
        reportInfo.mConversionAction = conversionAction;
        GdtAdStatisticsManager.sendConversionLog(reportInfo, mAdInstanceInfo, mRequest);
    }

    public void release() {
        if (this.mPackageReceiver != null) {
            mContext.unregisterReceiver(this.mPackageReceiver);
            this.mPackageReceiver = null;
        }
    }

    /**
     * The id is stored before the report is built, so this report and every later one carry it.
     */
    public void updateInfo(String clickId) {
        mClickId = clickId;
        sendConversionLog("1");
    }

    public class PackageReceiver extends BroadcastReceiver {
        /**
         * Time of the last "3" report; starting at 0 lets the first match report at once.
         */
        public long time = 0;

        private PackageReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getData() == null) {
                return;
            }
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                // 获取到安装的包名，与广告的包名比对
                String packageName = intent.getData().getSchemeSpecificPart();
                if (TextUtils.equals(mAdInstanceInfo.getPackageName(), packageName)) {
                    // Debounce: a match at t sends, one at t+3s is dropped, and one at t+12s sends
                    // again.
                    if (System.currentTimeMillis() - time < TimeUnit.SECONDS.toMillis(10)) {
                        return;
                    }
                    time = System.currentTimeMillis();
                    sendConversionLog("3");
                }
            }
        }
    }
}
