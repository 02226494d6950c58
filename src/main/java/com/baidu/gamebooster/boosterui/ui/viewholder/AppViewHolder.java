/*
 * Drives one RecyclerView row that shows a downloadable game, an installed game or an H5 game, and
 * turns button taps into download, install, update or boost actions. bindViewState is the entry
 * point: it wires the click listeners, sets the name and icon, and then sends the item to a
 * per-type handler that picks one of the setState* methods from the item's status. A tap on the
 * main button first disables it, and the dialog and observer callbacks further down re-enable it
 * on their exit paths. The static mGoogleApp and mAutoInstallGoogle are shared by every holder, so
 * a completed download of package "io.kkzs" and a pending install request can meet across rows.
 */
package com.baidu.gamebooster.boosterui.ui.viewholder;

import android.Manifest;
import android.annotation.SuppressLint;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.gamebooster.boosterengine.booster.base.BoosterCore;
import com.baidu.gamebooster.boosterengine.booster.base.Callback;
import com.baidu.gamebooster.boosterengine.booster.data.bean.AppType;
import com.baidu.gamebooster.boosterengine.booster.data.bean.BoosterLocationConfig;
import com.baidu.gamebooster.boosterengine.booster.data.bean.DownloadApp;
import com.baidu.gamebooster.boosterengine.booster.data.bean.H5App;
import com.baidu.gamebooster.boosterengine.booster.data.bean.IBoosterApp;
import com.baidu.gamebooster.boosterengine.booster.data.bean.IShowItem;
import com.baidu.gamebooster.boosterengine.booster.data.bean.InstalledApp;
import com.baidu.gamebooster.boosterengine.booster.utils.AppUtils;
import com.baidu.gamebooster.boosterengine.booster.utils.NetworkUtils;
import com.baidu.gamebooster.boosterengine.booster.utils.SystemUtil;
import com.baidu.gamebooster.boosterui.api.BoosterUI;
import com.baidu.gamebooster.boosterui.app.BoosterListViewModel;
import com.baidu.gamebooster.boosterui.ui.dlg.AlertDialogManager;
import com.baidu.gamebooster.boosterui.ui.dlg.BoosterLocationDialogManager;
import com.baidu.gamebooster.boosterui.ui.dlg.DialogManager;
import com.baidu.gamebooster.boosterui.ui.fragment.BaseFragment;
import com.baidu.gamebooster.boosterui.ui.toast.ToastManager;
import com.baidu.gamebooster.boosterui.ui.widget.ProgressButton;
import com.bumptech.glide.Glide;
import com.cloudgame.boosterui.R;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * AppViewHolder for boost in game.
 */
public class AppViewHolder extends RecyclerView.ViewHolder {
    /**
     * Child views are looked up once in the constructor and reused each time a recycled holder is
     * bound again.
     */
    public final ImageView        icon;
    public final TextView         name;
    public final ProgressButton   booster;
    public final TextView         boosterText;
    public final LinearLayout     location;
    public final TextView         downloadInfo;
    public final TextView         locationName;
    public final TextView         deleteDownload;
    public final TextView         updateInfo;
    /**
     * Used for resources, Glide, toasts, network checks and the dialog managers.
     */
    public final Context          context;
    public final BoosterListViewModel viewModel;
    public final Fragment         fragment;
    /**
     * Sent as the "source" value of the location-click stat event; it is not used anywhere else
     * here.
     */
    private   final String        mType;
    /**
     * The LiveData observed by the last bindLocationClick call, kept so the next call can detach
     * mLocationObserver from it.
     */
    private LiveData<List<BoosterLocationConfig.BoosterLocation>> mLocations;
    /**
     * Non-null after the first bindLocationClick; that call installs location's click listener
     * only when the LiveData emits.
     */
    private Observer<List<BoosterLocationConfig.BoosterLocation>> mLocationObserver;

    /**
     * Static, so it is shared by all holders: it is set when a download of package "io.kkzs"
     * reaches the completed state, and it is consumed and nulled by the install callback in
     * handleInstalledAppBindOnClick.
     */
    private static DownloadApp    mGoogleApp;
    /**
     * Set when the user asks to install before mGoogleApp exists; setStateDownloadCompleted reads
     * it later, starts the install, and clears it so the install runs once.
     */
    private static boolean        mAutoInstallGoogle;

    /**
     * constructor for view holder.
     * @param itemView Itemview.
     * @param context context.
     * @param fragment fragment.
     * @param viewModel viewModel.
     * @param type type for stat.
     */
    public AppViewHolder(View itemView, Context context, Fragment fragment,
                         BoosterListViewModel viewModel, String type) {
        super(itemView);
        icon = itemView.findViewById(R.id.icon);
        name = itemView.findViewById(R.id.name);
        booster = itemView.findViewById(R.id.booster);
        boosterText = itemView.findViewById(R.id.booster_text);
        location = itemView.findViewById(R.id.boost_location);
        downloadInfo = itemView.findViewById(R.id.download_info);
        locationName = itemView.findViewById(R.id.location_name);
        deleteDownload = itemView.findViewById(R.id.delete_download);
        updateInfo = itemView.findViewById(R.id.update_info);
        // Starts with the installed-app layout (location visible, the rest invisible); every
        // setState* method then sets these visibilities again for the actual item.
        downloadInfo.setVisibility(View.INVISIBLE);
        deleteDownload.setVisibility(View.INVISIBLE);
        location.setVisibility(View.VISIBLE);
        updateInfo.setVisibility(View.INVISIBLE);

        this.context = context;
        this.viewModel = viewModel;
        this.fragment = fragment;
        this.mType = type;
        // Clears any progress drawn on the button so a new holder starts at zero.
        booster.reset();
    }

    /**
     * bind view state for different itemInfo.
     * @param itemInfo item info.
     */
    public void bindViewState(final IShowItem itemInfo) {
        //handle bindView on button click.
        booster.setOnClickListener(new View.OnClickListener() {
            // Listeners are replaced on every bind because holders are recycled; each closure
            // captures the item of the current bind only.
            @Override
            public void onClick(View view) {
                bindOnClick(itemInfo);
            }
        });

        // 更新按钮点击
        updateInfo.setOnClickListener(new View.OnClickListener() {
            // The update button only makes sense for installed apps: bindOnAppUpdateClick casts to
            // InstalledApp and reads downloadApp. setStateBoosterBoostLocal shows updateInfo only
            // when downloadApp is non-null.
            @Override
            public void onClick(View v) {
                bindOnAppUpdateClick(itemInfo);
            }
        });

        // 支持可以加速的游戏中设置路由点.
        if (itemInfo.getAppType() == AppType.InstalledApp
                || itemInfo.getAppType() == AppType.H5App) {
            // Both InstalledApp and H5App are handled as IBoosterApp here, so the two types share
            // the location picker and the location label.
            IBoosterApp boosterApp = (IBoosterApp) itemInfo;
            bindLocationClick(boosterApp);
            locationName.setText(viewModel.getBoosterLocationName(boosterApp));
        }

        // 支持删除下载任务
        if (itemInfo.getAppType() == AppType.DownloadApp) {
            // For a pure download item, the delete button removes that item's own download task.
            bindDeleteDownloadTaskClick((DownloadApp) itemInfo);
        }

        // 支持删除沉底已下载游戏的下载任务
        if (itemInfo.getAppType() == AppType.InstalledApp) {
            InstalledApp installedApp = (InstalledApp) itemInfo;
            // An installed app with a pending update download reuses the delete button for that
            // update download.
            if (installedApp.downloadApp != null) {
                // 删除下载任务
                bindDeleteDownloadTaskClick(installedApp.downloadApp);
            }
        }

        //set name and icon
        name.setText(itemInfo.getName());
        // Download and H5 items have an icon holder that Glide loads, with a placeholder shown
        // first. For installed apps the icon holder is handed to AppUtils as a package name to get
        // the installed icon.
        if (itemInfo.getAppType() == AppType.DownloadApp
                || itemInfo.getAppType() == AppType.H5App) {
            Glide.with(context)
                    .load(itemInfo.getIconHolder())
                    .placeholder(R.drawable.booster_icon_placeholder2)
                    .into(icon);
        } else {
            icon.setImageDrawable(AppUtils.getHDIconFromPackageName(
                    itemInfo.getIconHolder(), context));
        }

        // Dispatch order is by type, and each handler chooses the final setState* method from the
        // current download or boost status.
        if (itemInfo.getAppType() == AppType.DownloadApp) {
            handleDownloadApp((DownloadApp) itemInfo);
        } else if (itemInfo.getAppType() == AppType.InstalledApp) {
            handleInstalledApp((InstalledApp) itemInfo);
        } else if (itemInfo.getAppType() == AppType.H5App) {
            handleH5App((H5App) itemInfo);
        }
    }

    /**
     * handle update button click.
     * @param itemInfo item info.
     */
    public void bindOnAppUpdateClick(IShowItem itemInfo) {
        // Assumes the item is an InstalledApp with a non-null downloadApp, which is the update
        // download. Progress pauses it. Paused, INVALID_STATUS and error all go through
        // startDownloadAfterCheck. Completed installs, with a permission check when hosted in a
        // BaseFragment. Other statuses, such as pending or started, fall through without action.
        final DownloadApp app = ((InstalledApp) itemInfo).downloadApp;
        if (app.downloadStatus == FileDownloadStatus.progress) {
            viewModel.pauseDownload(app);
        } else if (app.downloadStatus == FileDownloadStatus.paused) {
            // network check is done in startDownloadAfterCheck.
            startDownloadAfterCheck(app);
        } else if (app.downloadStatus == FileDownloadStatus.INVALID_STATUS) {
            startDownloadAfterCheck(app);
        } else if (app.downloadStatus == FileDownloadStatus.error) {
            startDownloadAfterCheck(app);
        } else if (app.downloadStatus == FileDownloadStatus.completed) {
            if (fragment instanceof BaseFragment) {
                // Only BaseFragment can check and request runtime permissions, so other hosts
                // install directly.
                handlePermisson(app);
            } else {
                viewModel.install(app);
            }
        }
    }

    /**
     * Installs the completed download once WRITE_EXTERNAL_STORAGE is granted. If it is already
     * granted, it installs immediately. Otherwise it shows an explanation dialog whose confirm
     * triggers the system request. Denial, closing and dismissal all re-enable the main button.
     */
    private void handlePermisson(final DownloadApp app) {
        final BaseFragment baseFragment = (BaseFragment) fragment;
        final List<String> permisson = new ArrayList<>();
        permisson.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<String> ungranted = baseFragment.getUnGrantedPermisson(permisson);
        // An empty result means every requested permission is already granted.
        if (ungranted.size() == 0) {
            viewModel.install(app);
        } else {
            DialogManager.showPermissonDialog(context, new DialogManager.PermissonDialog.ConfirmListener() {
                @Override
                public void confirm() {
                    // The granted callback installs. The denied callback restores the button so
                    // the user can tap again.
                    baseFragment.requestUserPermisson(permisson, new BaseFragment.RequestGranted() {
                        @Override
                        public void granted() {
                            viewModel.install(app);
                        }
                    }, new BaseFragment.RequestDenied() {
                        @Override
                        public void ungranted() {
                            booster.setClickable(true);
                        }
                    });
                }
            }, new DialogManager.PermissonDialog.CloseListener() {
                @Override
                public void close() {
                    booster.setClickable(true);
                }
            }, new DialogManager.PermissonDialog.DismissListener() {
                @Override
                public void dismiss() {
                    booster.setClickable(true);
                }
            });
        }
    }

    /**
     * default bindOnclick logic.
     * @param itemInfo item info.
     */
    public void bindOnClick(IShowItem itemInfo) {
        // Disabled before any async work so repeated taps cannot open several dialogs or start
        // duplicate actions; the later callbacks call setClickable(true).
        booster.setClickable(false);
        Log.d("######", "click");
        if (itemInfo.getAppType() == AppType.DownloadApp) {
            handleDownloadAppBindOnClick((DownloadApp) itemInfo);
        } else if (itemInfo.getAppType() == AppType.InstalledApp) {
            handleInstalledAppBindOnClick((InstalledApp) itemInfo);
        } else if (itemInfo.getAppType() == AppType.H5App) {
            handleH5AppBindOnClick((H5App) itemInfo);
        }
    }

    /**
     * 点击开始下载,需要弹kuang做提示
     * 1. 如果现在空余磁盘空间-磁盘剩余量  < 1.2 * 安装包大小 --- 如果断点续传就跳过
     * 2. 如果流量网络时.
     *
     * @param app Download App.
     */
    public void startDownloadAfterCheck(final DownloadApp app) {
        // Checks run in this order: connectivity, stat event, concurrent-download limit,
        // mobile-data warning, then the free-space check in handleDownLoadWarning, and finally
        // handleDownLoad. Any check that stops the flow restores the button.
        if (!NetworkUtils.isNetworkConnected(context)) {
            ToastManager.showLong(context, context.getString(R.string.booster_game_common_network_error));
            booster.setClickable(true);
            return;
        }
        // The "start" event is reported before the limit and mobile checks, so it is logged even
        // when one of those dialogs then blocks the download.
        final Map<String, String> map = new HashMap<>();
        map.put("pkg", app.packageName);
        map.put("status", "start");
        BoosterUI.getDataStatAgent().reportEvent("booster_download_event", "", 1, map);
        // At the limit, the dialog only explains; all three of its callbacks just re-enable the
        // button and no download starts.
        if (viewModel.isMaxDownloadCount()) {
            AlertDialogManager.showDownloadMaxDialog(context, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    booster.setClickable(true);
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    booster.setClickable(true);
                }
            }, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    booster.setClickable(true);
                }
            });
            return;
        }
        // On mobile data, the user must confirm before the flow continues. Cancel and dismiss only
        // restore the button.
        if (NetworkUtils.isMobileConnected(context)) {
            AlertDialogManager.showMobileWarningDialog(fragment.getActivity(),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handleDownLoadWarning(app);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            booster.setClickable(true);
                        }
                    }, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            booster.setClickable(true);
                        }
                    });
        } else {
            handleDownLoadWarning(app);
        }
    }

    /**
     * 剩余空间不足时提示.
     * @param app Download App.
     */
    private void handleDownLoadWarning(final DownloadApp app) {
        // Warns when free space is below 1.2 times the package size, but not for a paused
        // download, which is being resumed. Example: size 500 MB needs 600 MB; with 550 MB free
        // the dialog appears and shows the free space through formatMBAndGB.
        long freeSpace = SystemUtil.getAvaliableSpace();
        if (freeSpace < app.size * 1.2F && app.downloadStatus != FileDownloadStatus.paused) {
            final String freeSpaceText = formatMBAndGB(freeSpace);
            AlertDialogManager.showAlertDialog(context, "手机剩余空间为" + freeSpaceText + "，可能无法下载或者安装成功",
                    "继续下载", "取消下载", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Continuing ignores the space warning and proceeds to the
                            // first-download confirmation or a direct start.
                            handleDownLoad(app);
                            booster.setClickable(true);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            booster.setClickable(true);
                        }
                    });

        } else {
            // There is enough space, or this is a resume, so the flow goes straight on without a
            // dialog.
            handleDownLoad(app);
        }
    }

    /**
     * handle download click logic.
     *
     * @param app Download App.
     */
    private void handleDownLoad(final DownloadApp app) {
        // 首次下载时弹窗确认
        if (app.downloadStatus == FileDownloadStatus.INVALID_STATUS) {
            // Only a never-started download (INVALID_STATUS) gets the confirmation dialog. Both
            // its confirm and dismiss callbacks restore the button.
            DialogManager.showDownloadDialog(context, app,
                    new DialogManager.DownloadDialog.DownLoadListener() {
                        @Override
                        public void downApp() {
                            viewModel.startDownload(app);
                            booster.setClickable(true);
                        }
                    }, new DialogManager.DownloadDialog.DownLoadDismiss() {
                        @Override
                        public void dismissDownload() {
                            booster.setClickable(true);
                        }
                    });
        } else {
            // Resumes and retries start without another prompt.
            viewModel.startDownload(app);
        }
    }

    /**
     * 绑定选择地址事件.
     */
    public void bindLocationClick(final IBoosterApp app) {
        // The location click is wired only when the locations LiveData emits, and it is tied to
        // the fragment's view lifecycle. Until the first value arrives, this call installs no
        // listener.
        if (mLocationObserver != null) {
            // Detaches the observer of the previous bind so a recycled holder does not keep wiring
            // clicks for the app it showed before.
            mLocations.removeObserver(mLocationObserver);
        }
        mLocationObserver =
                new Observer<List<BoosterLocationConfig.BoosterLocation>>() {
                    @Override
                    public void onChanged(
                            @Nullable final List<BoosterLocationConfig.BoosterLocation> boosterLocations) {
                        // Each emission replaces the click listener with one that captures the
                        // latest location list and this bind's app.
                        location.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                handleLocationClick(boosterLocations, app);
                            }
                        });
                    }
                };
        // Each call gives a new LiveData; it is kept so the next bind can drop this observer.
        mLocations = viewModel.getBoosterLocations();
        mLocations.observe(fragment.getViewLifecycleOwner(), mLocationObserver);
    }

    /**
     * Reports the click with mType as source, then opens the bottom sheet of locations for the
     * app.
     */
    private void handleLocationClick(List<BoosterLocationConfig.BoosterLocation> boosterLocations, final IBoosterApp app) {
        final Map<String, String> map = new HashMap<>();
        map.put("source", mType);
        BoosterUI.getDataStatAgent().reportEvent("booster_location_click", "", 1, map);
        BoosterLocationDialogManager.showBottomDialog(fragment.getActivity(), boosterLocations, app, new BoosterLocationDialogManager.Callback() {
            @Override
            public void onResult(BoosterLocationConfig.BoosterLocation boosterLocation) {
                // The app stores its current location key; choosing the same key again changes
                // nothing.
                if (app.getBoosterLocation().equals(boosterLocation.key)) {
                    return;
                } else {
                    handleLocation(app, boosterLocation);
                }
            }
        });
    }

    /**
     * Stores the new location on the app and persists it through the view model. If this app is
     * the one being boosted, it calls stopVPNWhenBoosting.
     */
    private void handleLocation(IBoosterApp app, BoosterLocationConfig.BoosterLocation boosterLocation) {
        app.setBoosterLocation(boosterLocation);
        viewModel.updateAppBoosterLocation(app);
        IBoosterApp currentBoosterApp = viewModel.getCurrentBoosterApp();
        String pkgName = app.getPackageName();
        // Because && binds tighter than ||, the match is the same package name, or both apps being
        // H5 with the same name.
        if (currentBoosterApp != null
                && (currentBoosterApp.getPackageName().equals(pkgName)
                || currentBoosterApp instanceof H5App && app instanceof H5App
                && currentBoosterApp.getName().equals(app.getName()))) {
            viewModel.stopVPNWhenBoosting();
        }
    }

    /**
     * 删除下载任务.
     */
    public void bindDeleteDownloadTaskClick(final DownloadApp app) {
        // The stat event is logged on tap, before the user confirms. Confirming deletes the task;
        // "not now" and dismiss only restore the main button.
        deleteDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Map<String, String> map = new HashMap<>();
                map.put("pkg", app.packageName);
                BoosterUI.getDataStatAgent().reportEvent("booster_delete_download_event", "", 1, map);
                AlertDialogManager.showAlertDialog(context, "是否删除这个下载任务",
                        "删除任务", "暂不", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                viewModel.deleteDownload(app);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                booster.setClickable(true);
                            }
                        }, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                booster.setClickable(true);
                            }
                        });
            }
        });
    }

    /**
     * 普通下载状态，没有下载过，没有安装.
     */
    public void setStateDownloadNormal(DownloadApp app) {
        // The never-downloaded state: the description text replaces progress details, the location
        // picker is hidden, and progress starts from zero.
        downloadInfo.setVisibility(View.VISIBLE);
        deleteDownload.setVisibility(View.INVISIBLE);
        location.setVisibility(View.INVISIBLE);
        updateInfo.setVisibility(View.INVISIBLE);


        boosterText.setText("下载");
        downloadInfo.setText(app.desc);
        booster.setBackground(context.getResources().getDrawable(
                R.drawable.boost_list_item_btn));
        booster.setProgress(0);
    }

    /**
     * 等待下载状态.
     */
    public void setStateDownloadPending() {
        // Only updateInfo and location are hidden; downloadInfo and deleteDownload keep whatever
        // visibility the previous bind left.
        updateInfo.setVisibility(View.INVISIBLE);
        location.setVisibility(View.INVISIBLE);
        boosterText.setText("稍等");
        booster.setBackground(context.getResources().getDrawable(
                R.drawable.boost_list_item_btn));
    }

    /**
     * 下载状态.
     *
     * @param app Download App.
     */
    @SuppressLint({"DefaultLocale", "SetTextI18n"})
    public void setStateDownloadProgress(DownloadApp app) {
        // The active-download state shows the byte and speed line, plus a delete button, instead
        // of the location picker.
        updateInfo.setVisibility(View.INVISIBLE);
        downloadInfo.setVisibility(View.VISIBLE);
        deleteDownload.setVisibility(View.VISIBLE);
        location.setVisibility(View.INVISIBLE);

        // Fills downloadInfo with text like "25.0MB/100.0MB  512KB/s", with the speed part
        // colored.
        formatDownLoadStatus(app, downloadInfo);
        // The division is done in double, so it never throws. For example, 25 MB of 100 MB gives
        // 0.25 * 100 = 25. An unknown total (0 or -1) gives 0.
        int progress = app.totalBytes > 0 ? (int) (app.soFarBytes * 1.0 / app.totalBytes * 100) : 0;
        // The label and the drawn progress use the same integer percentage, truncated, so 99.9%
        // shows as 99%.
        boosterText.setText(progress + "%");
        booster.setProgress(progress);
        booster.setBackground(context.getResources().getDrawable(
                R.drawable.boost_list_item_btn));

    }

    /**
     * 文本格式化.
     *
     * @param app          Download App.
     * @param downloadInfo target view.
     */
    private void formatDownLoadStatus(DownloadApp app, TextView downloadInfo) {
        // speedBytes is multiplied by 1024 before formatting, so it is handled as kilobytes per
        // second. Example: soFar 26214400 and total 104857600 give "25.0MB/100.0MB  ", and speed
        // 512 gives "512KB/s".
        String soFarText = formatMBAndGB(app.soFarBytes) + "/" + formatMBAndGB(app.totalBytes) + "  ";
        String speedText = formatMBAndGB(app.speedBytes * 1024L) + "/s";
        SpannableStringBuilder partition = new SpannableStringBuilder();
        partition.append(soFarText + speedText);
        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#FF02BFCF"));
        // The span starts right after the size text and covers only the speed text, so only
        // "512KB/s" in the example is colored.
        int start = soFarText.length();
        partition.setSpan(span, start, start + speedText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        downloadInfo.setText(partition);
    }

    /**
     * format bytes.
     *
     * @param bytes bytes.
     */
    private String formatMBAndGB(long bytes) {
        // Switches units at 1000 rather than 1024, so values from 1000 KB up show in the next unit
        // below 1.0. Example: 1000000 bytes is 976.6 KB and prints "976KB" after int truncation,
        // while 1048576000 bytes is 1000 MB and prints "1.0GB". A total of -1 gives about -0.001
        // KB, which truncates to "0KB".
        double kb = bytes / 1024.0;
        if (kb < 1000) {
            return String.format("%dKB", (int) (kb));
        } else {
            double mb = kb / 1024.0;
            if (mb < 1000) {
                return String.format("%.1fMB", (float) (mb));
            } else {
                double gb = mb / 1024.0;
                return String.format("%.1fGB", (float) (gb));
            }
        }
    }

    /**
     * 下载暂停状态.
     *
     * @param app Download App.
     */
    public void setStateDownloadPaused(DownloadApp app) {
        // Like the progress state but without speed. The percentage uses the same guarded formula,
        // so an unknown total shows 0.
        updateInfo.setVisibility(View.INVISIBLE);
        downloadInfo.setVisibility(View.VISIBLE);
        deleteDownload.setVisibility(View.VISIBLE);
        location.setVisibility(View.INVISIBLE);

        boosterText.setText("暂停");
        String soFarText = formatMBAndGB(app.soFarBytes);
        String totalText = formatMBAndGB(app.totalBytes);
        downloadInfo.setText(soFarText + "/" + totalText);
        booster.setProgress(app.totalBytes > 0 ? (int) (app.soFarBytes * 1.0 / app.totalBytes * 100) : 0);
        booster.setBackground(context.getResources().getDrawable(
                R.drawable.boost_list_item_btn));
    }

    /**
     * 下载完成, 进入安装状态.
     *
     * @param app Download App.
     */
    public void setStateDownloadCompleted(final DownloadApp app) {
        // The "end" stat event is reported whenever a completed item is bound, not only once per
        // download.
        final Map<String, String> map = new HashMap<>();
        map.put("pkg", app.packageName);
        map.put("status", "end");
        BoosterUI.getDataStatAgent().reportEvent("booster_download_event", "", 1, map);

        updateInfo.setVisibility(View.INVISIBLE);
        downloadInfo.setVisibility(View.VISIBLE);
        deleteDownload.setVisibility(View.VISIBLE);
        location.setVisibility(View.INVISIBLE);

        // Whole megabytes by integer division, so 158334976 bytes (151.0 MB) shows as "151MB" and
        // anything under 1 MB shows "0MB".
        downloadInfo.setText(String.format("%dMB", app.totalBytes / 1024L / 1024L));
        boosterText.setText("安装");
        booster.setProgress(100);
        booster.setBackground(context.getResources().getDrawable(
                R.drawable.boost_list_item_btn));

        // Remembers the completed download of this package in the shared static so the install
        // prompt in handleInstalledAppBindOnClick can start its install from any row.
        if (app.packageName.equals("io.kkzs")) {
            Log.e("google", "install");
            mGoogleApp = app;
        }
        // If the install was requested before this download finished, the install click path runs
        // now, and the flag is cleared so this happens only once.
        if (mAutoInstallGoogle && app.packageName.equals("io.kkzs")) {
            booster.setClickable(false);
            handleDownloadAppBindOnClick(app);
            mAutoInstallGoogle = false;
        }
    }


    /**
     * Installed but not boosting: the location picker is shown, any progress is cleared, and the
     * update button appears only when an update download exists.
     */
    public void setStateBoosterBoostLocal(InstalledApp installedApp) {
        downloadInfo.setVisibility(View.INVISIBLE);
        deleteDownload.setVisibility(View.INVISIBLE);
        location.setVisibility(View.VISIBLE);

        boosterText.setText("加速");
        booster.reset();
        booster.setBackground(context.getResources().getDrawable(
                R.drawable.boost_list_item_btn));

        if (installedApp.downloadApp != null) {
            updateInfo.setVisibility(View.VISIBLE);
        } else {
            updateInfo.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The current boost target gets its own background; invalidate asks the button to redraw with
     * it.
     */
    public void setStateBoosterBoosting() {
        updateInfo.setVisibility(View.INVISIBLE);
        downloadInfo.setVisibility(View.INVISIBLE);
        deleteDownload.setVisibility(View.INVISIBLE);
        location.setVisibility(View.VISIBLE);

        boosterText.setText("加速中");
        booster.reset();
        booster.setBackground(context.getResources().getDrawable(
                R.drawable.boost_list_item_btn_boosting));
        booster.invalidate();
    }

    /**
     * h5游戏显示注册状态.
     */
    public void setStateBoosterBoostH5() {
        // H5 rows keep the location picker, show their own label and have no download or update
        // controls.
        updateInfo.setVisibility(View.INVISIBLE);
        downloadInfo.setVisibility(View.INVISIBLE);
        deleteDownload.setVisibility(View.INVISIBLE);
        location.setVisibility(View.VISIBLE);

        boosterText.setText("注册");
        booster.reset();
        booster.setBackground(context.getResources().getDrawable(
                R.drawable.boost_list_item_btn));
    }

    /**
     * 如果当前有正在加速的游戏、选择加速下一款游戏的时候需要给出正在退出当前VPN的提示.
     */
    private void showChangeBoostWarningDialog(final IShowItem itemInfo) {
        // Shown when another app is already boosting. Confirm stops the running VPN and then opens
        // the detail for the new app. Cancel asks the view model to refresh the list. Dismiss
        // restores the button.
        AlertDialogManager.showChangeBoostWarningDialog(context,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        viewModel.stopVPN();
                        viewModel.openBoosterDetail((IBoosterApp) itemInfo);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        viewModel.discoverRefresh();
                    }
                }, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        booster.setClickable(true);
                    }
                });
    }

    /**
     * When this H5 app is the current boost target and the fragment is resumed, binding the row
     * stops the VPN. The row always ends in the H5 state.
     */
    private void handleH5App(H5App h5App) {
        if (viewModel.getCurrentBoosterApp() != null
                && viewModel.getCurrentBoosterApp().getKey().equals(h5App.getKey())
                && fragment != null && fragment.isResumed()) {
            viewModel.stopVPN();
        }
        setStateBoosterBoostH5();
    }

    /**
     * The checks run in priority order: the current boost target shows as boosting; an update not
     * yet started shows the local state with the update button; an update in any other status
     * shows that download's state; otherwise the local state is shown.
     */
    private void handleInstalledApp(InstalledApp installedApp) {
        if (viewModel.getCurrentBoosterApp() != null
                && viewModel.getCurrentBoosterApp().getKey().equals(installedApp.getKey())) {
            setStateBoosterBoosting();
        } else if (installedApp.downloadApp != null
                && installedApp.downloadApp.downloadStatus == FileDownloadStatus.INVALID_STATUS) {
                // 检查是否有更新版本安装包, 提供更新按钮.
            Log.d("#####", installedApp.packageName + ":" + (int) installedApp.downloadApp.downloadStatus);
            setStateBoosterBoostLocal(installedApp);
        } else if (installedApp.downloadApp != null) {
            handleDownloadApp(installedApp.downloadApp);
        } else {
            setStateBoosterBoostLocal(installedApp);
        }
    }

    /**
     * Any status other than error removes the app from BoosterCore's error list. An error
     * registers a NetworkChangeListener whose onResult restarts the download, and the row is shown
     * as paused.
     */
    private void handleDownloadApp(DownloadApp app) {
        if (app.downloadStatus != FileDownloadStatus.error) {
            BoosterCore.get().removeDownloadAppFromError(app);
        }
        if (app.downloadStatus == FileDownloadStatus.pending
                || app.downloadStatus == FileDownloadStatus.started) {
            setStateDownloadPending();
        } else if (app.downloadStatus == FileDownloadStatus.progress) {
            setStateDownloadProgress(app);
        } else if (app.downloadStatus == FileDownloadStatus.paused) {
            setStateDownloadPaused(app);
        } else if (app.downloadStatus == FileDownloadStatus.INVALID_STATUS) {
            setStateDownloadNormal(app);
        } else if (app.downloadStatus == FileDownloadStatus.completed) {
            setStateDownloadCompleted(app);
        } else if (app.downloadStatus == FileDownloadStatus.error) {
            // 网络断开是一个异常状态, 默认不删除download 任务.
            BoosterCore.get().putDownLoadAppByNetworkError(app, new NetworkChangeListener(this, app));
            setStateDownloadPaused(app);
        } else {
            // Statuses not matched above are also drawn as paused.
            setStateDownloadPaused(app);
        }
    }


    /**
     * 处理下载任务按钮点击.
     *
     * @param app Download App.
     */
    private void handleDownloadAppBindOnClick(DownloadApp app) {
        // Progress pauses. Paused and INVALID_STATUS go through all pre-download checks. Error
        // restarts directly. Completed reports the install event, then installs, behind the
        // permission flow when the host allows it.
        if (app.downloadStatus == FileDownloadStatus.progress) {
            viewModel.pauseDownload(app);
        } else if (app.downloadStatus == FileDownloadStatus.paused) {
            startDownloadAfterCheck(app);
        } else if (app.downloadStatus == FileDownloadStatus.INVALID_STATUS) {
            startDownloadAfterCheck(app);
        } else if (app.downloadStatus == FileDownloadStatus.error) {
            // startDownload without network check.
            viewModel.startDownload(app);
        } else if (app.downloadStatus == FileDownloadStatus.completed) {
            final Map<String, String> map = new HashMap<>();
            map.put("pkg", app.packageName);
            map.put("status", "start");
            BoosterUI.getDataStatAgent().reportEvent("booster_install_event", "", 1, map);
            if (fragment instanceof BaseFragment) {
                handlePermisson(app);
            } else {
                viewModel.install(app);
            }
        }
    }

    /**
     * 加速App的逻辑.
     *
     * @param installedApp 表示游戏.
     */
    private void handleInstalledAppBindOnClick(final InstalledApp installedApp) {
        // Without a network, the method restores the button and shows a toast before anything is
        // reported or boosted.
        if (!NetworkUtils.isNetworkConnected(context)) {
            booster.setClickable(true);
            Toast.makeText(context, R.string.booster_game_common_network_error, Toast.LENGTH_LONG).show();
            return;
        }
        final Map<String, String> map = new HashMap<>();
        map.put("pkg", installedApp.packageName);
        BoosterUI.getDataStatAgent().reportEvent("booster_speedup_event", "", 1, map);

        // The prompt is skipped when either of these two packages is already installed.
        boolean googleInstalled = AppUtils.isInstalled(context, "io.kkzs")
                || AppUtils.isInstalled(context, "com.android.vending");
        // The install prompt appears only if all of these hold: the repository has a download
        // entry for "io.kkzs", neither package is installed, the "promote" flag in the
        // "googleinstall" preferences is true (true by default), and this app is not the current
        // boost target.
        if (BoosterCore.get().getBoosterAppRepository().getDownloadAppByPkgName("io.kkzs") != null
                && !googleInstalled && context.getApplicationContext().getSharedPreferences("googleinstall", Context.MODE_PRIVATE).getBoolean("promote", true)
                && (viewModel.getCurrentBoosterApp() == null || !viewModel.getCurrentBoosterApp().getPackageName().equals(installedApp.getPackageName()))) {
            // dismiss(visible) restores the button, and when visible is false it goes on to boost
            // the app.
            DialogManager.showGoogleInstallerDialog(context, new DialogManager.GoogleInstallerDialog.GoogleDlgDismiss() {
                @Override
                public void dismiss(boolean visible) {
                    booster.setClickable(true);
                    if (!visible) {
                        boostApp(installedApp);
                    }
                }
            }, new DialogManager.GoogleInstallerDialog.GoogleInstall() {
                @Override
                public void install() {
                    // If the download has already completed, the install runs now and the static
                    // is cleared. Otherwise the flag makes setStateDownloadCompleted install it
                    // later.
                    if (mGoogleApp != null) {
                        booster.setClickable(false);
                        handleDownloadAppBindOnClick(mGoogleApp);
                        mGoogleApp = null;
                    } else {
                        mAutoInstallGoogle = true;
                        booster.setClickable(true);
                    }
                }
            });
        } else {
            boostApp(installedApp);
        }
    }

    private void boostApp(final InstalledApp installedApp) {
        // An installed app with an update download in any started status sends the tap to that
        // download rather than boosting.
        if (installedApp.downloadApp != null && installedApp.downloadApp.downloadStatus != FileDownloadStatus.INVALID_STATUS) {
            handleDownloadAppBindOnClick(installedApp.downloadApp);
            return;
        }

        // Without VPN authorization, the request result is observed with the fragment as lifecycle
        // owner, and the boost continues only after the user authorizes.
        if (!viewModel.isAuthVPN()) {
            viewModel.requestVPN().observe(fragment, new Observer<Boolean>() {
                @Override
                public void onChanged(@Nullable Boolean authorized) {
                    if (authorized) {
                        if (NetworkUtils.isNetworkConnected(context)) {
                            // No current target, or the same key, opens the detail directly. A
                            // different target needs the switch warning first.
                            if (viewModel.getCurrentBoosterApp() == null) {
                                viewModel.openBoosterDetail(installedApp);
                            } else if (viewModel.getCurrentBoosterApp().getKey()
                                    .equals(installedApp.getKey())) {
                                viewModel.openBoosterDetail(installedApp);
                            } else {
                                showChangeBoostWarningDialog(installedApp);
                            }
                        } else {
                            ToastManager.showNetworkError(context);
                            booster.setClickable(true);
                        }
                    } else {
                        // After a refusal, retry restores the button and runs the whole
                        // installed-app click flow again, including the network and install-prompt
                        // checks.
                        DialogManager.showVPNDialog(context, new DialogManager
                                .VpnPromoteDialog.CancelListener() {
                            @Override
                            public void cancel() {
                                booster.setClickable(true);
                            }
                        }, new DialogManager.VpnPromoteDialog.RetryListener() {
                            @Override
                            public void retry() {
                                booster.setClickable(true);
                                handleInstalledAppBindOnClick(installedApp);
                            }
                        }, new DialogManager.VpnPromoteDialog.VpnDismiss() {
                            @Override
                            public void dismiss() {
                                booster.setClickable(true);
                            }
                        });
                    }
                }
            });
        } else {
            // Already authorized, so the same target check runs at once.
            if (NetworkUtils.isNetworkConnected(context)) {
                if (viewModel.getCurrentBoosterApp() == null) {
                    viewModel.openBoosterDetail(installedApp);
                } else if (viewModel.getCurrentBoosterApp().getKey().equals(installedApp.getKey())) {
                    viewModel.openBoosterDetail(installedApp);
                } else {
                    showChangeBoostWarningDialog(installedApp);
                }
            } else {
                ToastManager.showNetworkError(context);
            }
        }
    }

    /**
     * Same as the installed-app flow without the first network check, the install prompt and the
     * update redirect. The stat event uses "h5" as the package.
     */
    private void handleH5AppBindOnClick(final H5App h5App) {
        Map<String, String> map = new HashMap<>();
        map.put("pkg", "h5");
        BoosterUI.getDataStatAgent().reportEvent("booster_speedup_event", "", 1, map);

        if (!viewModel.isAuthVPN()) {
            viewModel.requestVPN().observe(fragment, new Observer<Boolean>() {
                @Override
                public void onChanged(@Nullable Boolean authorized) {
                    if (authorized) {
                        if (NetworkUtils.isNetworkConnected(context)) {
                            if (viewModel.getCurrentBoosterApp() == null) {
                                viewModel.openBoosterDetail(h5App);
                            } else if (viewModel.getCurrentBoosterApp().getKey()
                                    .equals(h5App.getKey())) {
                                viewModel.openBoosterDetail(h5App);
                            } else {
                                showChangeBoostWarningDialog(h5App);
                            }
                        } else {
                            ToastManager.showNetworkError(context);
                            booster.setClickable(true);
                        }
                    } else {
                        DialogManager.showVPNDialog(context, new DialogManager
                                .VpnPromoteDialog.CancelListener() {
                            @Override
                            public void cancel() {
                                booster.setClickable(true);
                            }
                        }, new DialogManager.VpnPromoteDialog.RetryListener() {
                            @Override
                            public void retry() {
                                booster.setClickable(true);
                                // Retry calls this method again, so the stat event is reported
                                // again.
                                handleH5AppBindOnClick(h5App);
                            }
                        }, new DialogManager.VpnPromoteDialog.VpnDismiss() {
                            @Override
                            public void dismiss() {
                                booster.setClickable(true);
                            }
                        });
                    }
                }
            });
        } else {
            if (NetworkUtils.isNetworkConnected(context)) {
                if (viewModel.getCurrentBoosterApp() == null) {
                    viewModel.openBoosterDetail(h5App);
                } else if (viewModel.getCurrentBoosterApp().getKey().equals(h5App.getKey())) {
                    viewModel.openBoosterDetail(h5App);
                } else {
                    showChangeBoostWarningDialog(h5App);
                }
            } else {
                booster.setClickable(true);
                ToastManager.showNetworkError(context);
            }
        }
    }

    /**
     * Callback given to BoosterCore for a download that failed. It holds the holder weakly so a
     * registered callback does not keep a recycled row and its views in memory.
     */
    public static class NetworkChangeListener implements Callback<DownloadApp> {
        private WeakReference<AppViewHolder> mRef;

        public NetworkChangeListener(AppViewHolder holder, DownloadApp app) {
            mRef = new WeakReference<>(holder);
        }

        @Override
        public void onResult(DownloadApp downloadApp) {
            // If the holder has been collected, the restart is skipped.
            if (mRef.get() == null) {
                return;
            }

            // Restarts through the holder's view model, using the app passed in by the caller.
            mRef.get().viewModel.startDownload(downloadApp);
        }
    }
}
