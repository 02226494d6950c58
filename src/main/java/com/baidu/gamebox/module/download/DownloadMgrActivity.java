/*
 * A two-tab download manager: an "ongoing" tab for unfinished downloads and a "downloaded" tab for
 * finished packages awaiting or past install. onCreate prepares DownloadHelper, builds an install
 * adapter and a download adapter over one DownloadManager, then loads the download list on a
 * ThreadPool task. That task splits entries into the two lists and posts progress and the final
 * result to a CallbackHandler. Item callbacks, package events and install-result broadcasts
 * likewise only post messages, so both adapters are changed only in handleMessage. onDestroy
 * undoes the registrations made in onCreate and while loading.
 */
package com.baidu.gamebox.module.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.baidu.gamebox.common.base.activity.BaseTabActivity;
import com.baidu.gamebox.common.util.AppLog;
import com.baidu.yunapp.R;
import com.daldato.common.ui.fragment.BaseFragment;
import com.daldato.common.ui.fragment.TabInfo;
import com.daldato.common.ui.view.OnBackClickListener;
import com.daldato.download.core.DownloadInfo;
import com.daldato.download.core.DownloadManager;
import com.daldato.optimizer.base.CallbackHandler;
import com.daldato.optimizer.concurrent.ThreadPool;
import com.daldato.optimizer.event.EventCenter;
import com.daldato.optimizer.utils.IntentUtils;
import com.daldato.optimizer.helper.ReceiverUtils;
import com.daldato.optimizer.ui.DxTitleBar;
import com.daldato.optimizer.utils.AppUtils;
import com.daldato.optimizer.utils.FormatUtils;
import com.daldato.optimizer.utils.PackageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DownloadMgrActivity extends BaseTabActivity implements
        View.OnClickListener, DownloadItem.Listener, OnBackClickListener, EventCenter.Listener,
        CallbackHandler.MessageCallback {
    public DownloadAdapter downloadAdapter;
    public InstallAdapter installAdapter;
    public DownloadManager downloadManager;

    /**
     * A CallbackHandler bound to this activity, so every posted message arrives in handleMessage;
     * codes 1000 to 1007 name the kinds of update.
     */
    private Handler uiHandler;

    /**
     * Reports each background install outcome to both adapters, since the package may be listed in
     * either. For the failure action the "extra.success" flag defaults to true when the broadcast
     * omits it.
     */
    private BroadcastReceiver installResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            String project = IntentUtils.getStringExtra(intent, "extra.project");
            String pkg = IntentUtils.getStringExtra(intent, "extra.pkg");
            if (action.equals("com.baidu.yunapp.action.APK_INSTALL_BG_S")) {
                installAdapter.onInstallResult(project, pkg, true, false);
                downloadAdapter.onInstallResult(project, pkg, true, false);
            } else if (action.equals("com.baidu.yunapp.action.APK_INSTALL_BG_F")) {
                boolean success = IntentUtils.getBooleanExtra(
                        intent, "extra.success", true);
                installAdapter.onInstallResult(project, pkg, false, success);
                downloadAdapter.onInstallResult(project, pkg, false, success);
            }
        }
    };

    /**
     * The observer is attached only when the load result arrives, so onDestroy checks this flag;
     * unregistering an observer that was never registered throws IllegalStateException.
     */
    private boolean adapterObserverRegistered = false;
    /**
     * Any change in the download adapter's data refreshes the ongoing tab.
     */
    private DataSetObserver adapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            refreshOngoingTab();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DxTitleBar titleBar = getTitleBar();
        titleBar.setTitle(R.string.download_module_name);
        titleBar.setOnBackClickListener(this);

        // init runs before reset and getDownloadManager, which both come after it here.
        DownloadHelper.init(this);

        Intent intent = getIntent();
        // The default of -1 means an intent without "extra.from" never triggers the reset; only
        // the value 0 does.
        if (IntentUtils.getIntExtra(intent, "extra.from", -1) == 0) {
            DownloadHelper.reset();
        }

        downloadManager = DownloadHelper.getDownloadManager(this);

        // The handler and adapters must exist before loadDownloads, because the background task
        // posts to the handler and the result handling fills the adapters.
        uiHandler = new CallbackHandler(this);

        initAdapters();

        loadDownloads();

        // Registered after the handler is created, since onEvent posts to it.
        EventCenter.getInstance().register(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.baidu.yunapp.action.APK_INSTALL_BG_S");
        filter.addAction("com.baidu.yunapp.action.APK_INSTALL_BG_F");
        ReceiverUtils.registerReceiver(this, installResultReceiver, filter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_downloadmgr;
    }

    private void initAdapters() {
        installAdapter = new InstallAdapter(this, downloadManager);
        downloadAdapter = new DownloadAdapter(this, downloadManager);
    }

    @Override
    protected int initTabs(ArrayList<TabInfo> tabs) {
        Intent intent = getIntent();
        // The "tab" extra picks the starting tab, 0 for ongoing or 1 for downloaded; a missing
        // intent or extra starts on ongoing.
        int defaultTab = intent != null ? IntentUtils.getIntExtra(intent, "tab", 0) : 0;
        tabs.add(new TabInfo(0, getString(R.string.download_category_download_ongoing), OngoingFragment.class));
        tabs.add(new TabInfo(1, getString(R.string.download_module_tab_name_downloaded), DownloadedFragment.class));

        return defaultTab;
    }

    @Override
    public void onTabSelected(int position) {
        super.onTabSelected(position);
    }

    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventCenter.getInstance().unregister(this);
        unregisterReceiver(installResultReceiver);

        // The observer exists only if the load result reached handleMessage before the activity
        // closed.
        if (adapterObserverRegistered) {
            downloadAdapter.unregisterDataSetObserver(adapterObserver);
        }
        // The download list's items were added as the manager's listeners while loading.
        for (int i = 0; i < downloadAdapter.getCount(); i++) {
            DownloadItem item = downloadAdapter.getItem(i);
            downloadManager.removeListener(item.info, item);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are forwarded to the visible tab's fragment, but only when the index is in range
        // and that fragment implements OnClickListener.
        if (currentIndex >= 0 && currentIndex < tabs.size()) {
            TabInfo tab = tabs.get(currentIndex);
            if (tab != null && tab.fragment instanceof View.OnClickListener) {
                ((View.OnClickListener) tab.fragment).onClick(v);
            }
        }
    }

    private void loadDownloads() {
        ThreadPool.getInstance().execute(loadDownloadsTask);
    }


    /**
     * Runs on a pool thread and touches no adapter or view; everything it finds is handed to the
     * UI side by posting messages.
     */
    private final Runnable loadDownloadsTask = new Runnable() {
        @Override
        public void run() {
            Context context = getApplicationContext();
            List<DownloadInfo> items = downloadManager.getDownloads();
            List<DownloadItem> installItems = new ArrayList<DownloadItem>();
            List<DownloadItem> downloadItems = new ArrayList<DownloadItem>();

            // Progress starts at 10 before the loop; the items then fill the remaining 90.
            uiHandler.obtainMessage(1000, 10, 0)
                    .sendToTarget();

            int total = items.size();
            int index = 0;
            // downloads of these categories are not listed
            String[] hiddenDLType = { "predl" };
            for (DownloadInfo info : items) {
                // strange value, skip
                if (info.state == -1) {
                    AppLog.e("DownloadMgrActivity", "invalid createDownloadItem state: " + info.pkgName);
                    continue;
                }
                boolean hidden = false;
                for (String type : hiddenDLType) {
                    // The isEmpty check keeps a null category from reaching equals.
                    if (!TextUtils.isEmpty(info.category)
                        && info.category.equals(type)) {
                        hidden = true;
                        break;
                    }
                }
                if (hidden) {
                    continue;
                }

                DownloadItem item = new DownloadItem(context, info, DownloadMgrActivity.this);
                item.sizeText = context.getString(R.string.common_info_apk_size, FormatUtils.formatSize(info.totalSize));
                item.versionText = context.getString(R.string.common_info_apk_version, item.info.versionName);
                // State 6 entries go to the install list as type 2. Status becomes 3 when
                // installState is 2 or the package is installed on the device, and only the latter
                // also loads installedInfo; otherwise status is 1.
                if (info.state == 6) {
                    item.type = 2;
                    if (info.installState == 2) {
                        item.status = 3;
                    } else if (PackageUtils.isInstalled(context, info.pkgName)) {
                        item.status = 3;
                        item.installedInfo = AppUtils.getAppInfo(context, info.pkgName);
                    } else {
                        item.status = 1;
                    }
                    item.prepare(context);
                    installItems.add(item);
                } else {
                    // All other entries are type 1 in the download list and become manager
                    // listeners so they receive progress updates; the package info is looked up
                    // only when the entry has none.
                    item.type = 1;
                    if (item.info.packageInfo == null) {
                        item.pkgInfo = PackageUtils.getPackageInfo(context, item.info.pkgName);
                    }
                    downloadItems.add(item);
                    downloadManager.addListener(info, item);
                }
                index ++;
                // Integer arithmetic: with 4 entries, the first gives 90/4 + 10 = 32 and the
                // fourth 360/4 + 10 = 100. An empty list never enters the loop, so there is no
                // division by zero.
                int percent = (index * 90) / total + 10;
                uiHandler.obtainMessage(1000, percent, 0)
                        .sendToTarget();
            }

            // Each list is sorted with its own comparator before it leaves the worker thread.
            Collections.sort(downloadItems, new DownloadItem.ItemComparator());
            Collections.sort(installItems, new DownloadItem.InstallComparator());

            // Slot 0 holds the install items and slot 1 the download items; the 1001 case reads
            // them back in the same order.
            Object[] result = new Object[2];
            result[0] = installItems;
            result[1] = downloadItems;
            uiHandler.obtainMessage(1001, result)
                    .sendToTarget();
        }
    };

    @Override
    public void handleMessage(Message msg) {
        // Messages still queued after finish() are dropped so no adapter or fragment is updated
        // for a closing screen.
        if (isFinishing()) {
            return;
        }

        switch (msg.what) {
            // loading progress
            case 1000: {
                updateOngoingProgress(msg);
                break;
            }
            // loading finished
            case 1001: {
                Object[] result = (Object[]) msg.obj;
                List<DownloadItem> installItems = (List<DownloadItem>) result[0];
                List<DownloadItem> downloadItems = (List<DownloadItem>) result[1];

                // The first setItems argument is the install list and the second the download
                // list, so each adapter receives only its own half.
                downloadAdapter.setItems(null, downloadItems);
                // The observer is attached only now, after the items are set, so the loading phase
                // triggers no refreshes through it.
                downloadAdapter.registerDataSetObserver(adapterObserver);
                adapterObserverRegistered = true;
                downloadAdapter.notifyDataSetChanged();

                installAdapter.setItems(installItems, null);
                installAdapter.notifyDataSetChanged();

                refreshOngoingTab();
                break;
            }
            // Progress update: arg1 is the percent; both adapters redraw because the item's list
            // is not tracked here.
            case 1002: {
                DownloadItem item = (DownloadItem) msg.obj;
                item.progress = msg.arg1;
                installAdapter.notifyDataSetChanged();
                downloadAdapter.notifyDataSetChanged();
                break;
            }
            // Same as 1002, but arg2 also carries the speed in bytes per second.
            case 1003: {
                DownloadItem item = (DownloadItem) msg.obj;
                item.progress = msg.arg1;
                item.speed = msg.arg2;
                installAdapter.notifyDataSetChanged();
                downloadAdapter.notifyDataSetChanged();
                break;
            }
            // Sent for a paused item; the time stamp is set here on the UI thread before both
            // adapters update their copy.
            case 1004: {
                DownloadItem item = (DownloadItem) msg.obj;
                item.progress = msg.arg1;
                item.updateTime = System.currentTimeMillis();
                installAdapter.updateItem(item);
                downloadAdapter.updateItem(item);
                break;
            }
            // Removes the item from whichever adapter holds it.
            case 1005: {
                DownloadItem item = (DownloadItem) msg.obj;
                installAdapter.removeItem(item);
                downloadAdapter.removeItem(item);
                break;
            }
            // package installed or upgraded
            case 1006: {
                String pkg = (String) msg.obj;
                installAdapter.onPackageChanged(pkg, true);
                downloadAdapter.onPackageChanged(pkg, true);
                break;
            }
            // package removed
            case 1007: {
                String pkg = (String) msg.obj;
                installAdapter.onPackageChanged(pkg, false);
                downloadAdapter.onPackageChanged(pkg, false);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Tab 0 is the ongoing tab; its fragment may not exist yet, which the instanceof check also
     * covers when it is null.
     */
    public void refreshOngoingTab() {
        TabInfo tab = getTab(0);
        if (tab == null) {
            return;
        }

        BaseFragment fragment = tab.fragment;
        if (fragment instanceof OngoingFragment) {
            ((OngoingFragment) fragment).refresh();
        }
    }

    /**
     * arg1 carries the loading percent posted by the loading task, from 10 up to at most 100.
     */
    public void updateOngoingProgress(Message msg) {
        TabInfo tab = getTab(0);
        if (tab == null) {
            return;
        }

        BaseFragment fragment = tab.fragment;
        if (fragment instanceof OngoingFragment) {
            ((OngoingFragment) fragment).updateProgress(msg.arg1);
        }
    }

    @Override
    public void onProgress(DownloadItem item, int percent) {
        uiHandler.obtainMessage(1002, percent, 0, item)
                .sendToTarget();
    }

    @Override
    public void onProgressAndSpeed(DownloadItem item, int percent, int bytesPerSec) {
        uiHandler.obtainMessage(
              1003, percent, bytesPerSec, item)
              .sendToTarget();
    }

    /**
     * A paused item is posted as 1004 with its progress. When not paused and progress equals 5,
     * the item is posted for removal (1005); any other value is treated as a plain progress update
     * (1002).
     */
    @Override
    public void onStateChanged(DownloadItem item, boolean paused, int progress, int speed) {
        if (paused) {
            uiHandler.obtainMessage(1004, progress, 0, item)
                    .sendToTarget();
        } else if (progress == 5) {
            uiHandler.obtainMessage(1005, item)
                    .sendToTarget();
        } else {
            uiHandler.obtainMessage(1002, progress, 0, item)
                    .sendToTarget();
        }
    }

    @Override
    public void onEvent(EventCenter.Event event) {
        if (event instanceof EventCenter.PackageEvent) {
            EventCenter.PackageEvent packageEvent = (EventCenter.PackageEvent) event;
            // Types 2 and 4 are posted as 1006 and type 3 as 1007; any other package event type is
            // ignored.
            if (packageEvent.type == 2 || packageEvent.type == 4) {
                uiHandler.obtainMessage(1006, packageEvent.packageName).sendToTarget();
            } else if (packageEvent.type == 3) {
                uiHandler.obtainMessage(1007, packageEvent.packageName).sendToTarget();
            }
        }
    }
}
