/*
 * Shows the booster UI's pop-up dialogs: a third-party download confirmation, a background-kill
 * settings prompt, an installer prompt for one fixed package, a VPN-authorisation retry prompt, a
 * permission prompt and a debug switch panel. Each static show method creates a fresh dialog and
 * calls show(). The platform then runs onCreate, where the dialog builds its layout and listeners.
 * Button clicks call caller-supplied callbacks, open other booster screens through
 * BoosterUI.switchUI, or start a download through BoosterCore. Two dialogs save a "promote" flag
 * to their own SharedPreferences file when dismissed, and the debug panel reads and writes
 * switches held by BoosterCore.
 */
package com.baidu.gamebooster.boosterui.ui.dlg;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import androidx.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.gamebooster.boosterengine.booster.base.BoosterCore;
import com.baidu.gamebooster.boosterengine.booster.data.bean.DownloadApp;
import com.baidu.gamebooster.boosterengine.booster.utils.SystemUtil;
import com.baidu.gamebooster.boosterui.api.BoosterUI;
import com.bumptech.glide.Glide;
import com.cloudgame.boosterui.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds no state. Every show method builds a new dialog, so calling one twice puts two dialogs on
 * screen rather than reusing one.
 */
public class DialogManager {
    /**
     * The listener and dismiss callbacks may be null; the dialog checks each before calling it.
     * With a null listener, though, the download button does nothing at all.
     */
    public static void showDownloadDialog(@NonNull Context context,
                                          @NonNull DownloadApp app,
                                          DownloadDialog.DownLoadListener listener,
                                          DownloadDialog.DownLoadDismiss dismiss) {

        new DownloadDialog(context, app, listener, dismiss).show();
    }

    public static void showAntiKilledDialog(@NonNull Context context) {
        new AntiKilledDialog(context).show();
    }

    /**
     * The dialog looks up its app data from the repository itself, so only callbacks are passed
     * in. The dismiss callback is told whether the install button was used.
     */
    public static void showGoogleInstallerDialog(@NonNull Context context, GoogleInstallerDialog.GoogleDlgDismiss dismiss, GoogleInstallerDialog.GoogleInstall install) {
        new GoogleInstallerDialog(context, dismiss, install).show();
    }

    public static void showVPNDialog(@NonNull Context context, VpnPromoteDialog.CancelListener cancel,
                                     VpnPromoteDialog.RetryListener retry, VpnPromoteDialog.VpnDismiss dismiss) {
        new VpnPromoteDialog(context, cancel, retry, dismiss).show();
    }


    /**
     * Uses the themed constructor; the one-argument PermissonDialog constructor is not reached
     * from here.
     */
    public static void showPermissonDialog(@NonNull Context context, PermissonDialog.ConfirmListener confirm,
                                           PermissonDialog.CloseListener close, PermissonDialog.DismissListener dismiss) {
        new PermissonDialog(context, confirm, close, dismiss).show();
    }

    public static void showDebugPanel(@NonNull Context context) {
        new DebugPanelDialog(context).show();
    }

    /**
     * Prompt that sends the user to a brand-specific help page about staying alive in the
     * background. On dismissal it records whether the prompt should appear again.
     */
    public static class AntiKilledDialog extends Dialog {

        private TextView mOpenWeb;
        private TextView mIgnore;
        private CheckBox mCheckBox;
        /**
         * Mirrors the checkbox and is read only when the dialog is dismissed.
         */
        private boolean mIsChecked;
        /**
         * Static, so the first onCreate fills it once per process and every later instance shares
         * it; after that it is only read.
         */
        private static Map<String, String> mUrlMap;
        /**
         * Fallback page used when the device brand has no entry in mUrlMap.
         */
        private final String mUrl =
                "https://static.example/game_booster/game_booster_antikilled_common.html";

        private final String XIAOMI =
                "https://static.example/game_booster/game_booster_antikilled_xiaomi.html";

        private final String OPPO =
                "https://static.example/game_booster/game_booster_antikilled_oppo.html";

        private final String HUAWEI =
                "https://static.example/game_booster/game_booster_antikilled_huawei.html";

        private final String VIVO =
                "https://static.example/game_booster/game_booster_antikilled_vivo.html";

        public AntiKilledDialog(@NonNull Context context) {
            super(context, R.style.GameBoosterTheme_Dialog);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.dialog_antikilled);

            // Brand-specific help pages, keyed by device brand
            if (mUrlMap == null) {
                // Keys are lowercase brand strings, and the lookup at click time is an exact,
                // case-sensitive match.
                mUrlMap = new HashMap<>();
                mUrlMap.put("xiaomi", XIAOMI);
                mUrlMap.put("huawei", HUAWEI);
                mUrlMap.put("oppo", OPPO);
                mUrlMap.put("vivo", VIVO);
            }

            mOpenWeb = findViewById(R.id.boost_open_web);

            mOpenWeb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();

                    // A brand missing from the map, including a null brand, makes get return null.
                    // TextUtils.isEmpty treats null as empty, so an unlisted brand falls back to
                    // mUrl.
                    String deviceBrand = SystemUtil.getDeviceBrand();
                    String url = mUrlMap.get(deviceBrand);
                    if (TextUtils.isEmpty(url)) {
                        url = mUrl;
                    }

                    // The event is reported before the screen switch. The dialog is dismissed only
                    // after switchUI returns, and that dismissal triggers the preference write
                    // below.
                    BoosterUI.getDataStatAgent().reportEvent("booster_anti_kill_pv_event");
                    bundle.putString("url", url);
                    bundle.putString("title", "加速中后台防中断设置");
                    BoosterUI.switchUI(BoosterUI.UI.UI_BOOSTER_WEB, bundle);

                    dismiss();
                }
            });

            mIgnore = findViewById(R.id.boost_ignore_btn);
            mIgnore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            // The box is not set from the stored flag, so each new dialog starts from the layout's
            // own state.
            mCheckBox = findViewById(R.id.boost_not_promot);
            mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mIsChecked = isChecked;
                }
            });

            // Runs on every dismissal path, including both buttons and cancel (which also
            // dismisses), so the flag is always written. A checked box stores promote=false and an
            // unchecked box stores promote=true. commit writes synchronously on the calling
            // thread.
            setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    SharedPreferences preferences = getContext().getApplicationContext()
                            .getSharedPreferences("antikill", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    if (mIsChecked) {
                        editor.putBoolean("promote", false);
                    } else {
                        editor.putBoolean("promote", true);
                    }
                    editor.commit();
                }
            });

        }
    }

    /**
     * Offers to download a single app found by a fixed package name and shows its icon, name,
     * version and size. On dismissal it stores the opt-out checkbox and reports whether installing
     * was chosen.
     */
    public static class GoogleInstallerDialog extends Dialog {
        private TextView mInstallApk;
        private TextView mCancel;
        private CheckBox mCheckBox;
        /**
         * True when the opt-out box is checked; the stored flag is its negation.
         */
        private boolean mIsPromote;
        private GoogleDlgDismiss mDismiss;
        private GoogleInstall mInstall;
        /**
         * Set only by the install button, so any other way of closing reports false.
         */
        private boolean mIsInstall;
        private DownloadApp mApp;
        private ImageView mIcon;
        private TextView mName;
        private TextView mVersion;
        private TextView mSize;

        public GoogleInstallerDialog(@NonNull Context context, GoogleDlgDismiss dismiss,
                                     GoogleInstall install) {
            super(context, R.style.GameBoosterTheme_Dialog);
            mDismiss = dismiss;
            mInstall = install;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.dialog_google_installer);

            // The result is used for the icon, name, version and size below with no null check, so
            // the repository must hold this package before the dialog is shown. The install click
            // also passes it to the downloader.
            mApp = BoosterCore.get().getBoosterAppRepository().getDownloadAppByPkgName("io.kkzs");

            mInstallApk = findViewById(R.id.boost_install_btn);
            mCancel = findViewById(R.id.boost_cancel);
            mCheckBox = findViewById(R.id.boost_not_promote);

            mInstallApk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The download starts before the caller's install callback runs. mIsInstall is
                    // set before dismiss() so that the dismiss listener reports true.
                    BoosterCore.get().getDownloader().startDownload(mApp);
                    if (mInstall != null) {
                        mInstall.install();
                    }
                    mIsInstall = true;
                    dismiss();
                }
            });

            mCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mIsPromote = isChecked;
                }
            });

            mIcon = findViewById(R.id.icon);
            Glide.with(getContext()).load(mApp.icon).into(mIcon);

            mName = findViewById(R.id.name);
            mName.setText(mApp.name);

            mVersion = findViewById(R.id.app_version);
            mVersion.setText("版本：" + mApp.verName);

            mSize = findViewById(R.id.app_size);
            // Divides the byte count by 1,048,576; for example, 20,971,520 bytes gives 20 and
            // shows "20MB".
            mSize.setText(mApp.size / (1024 * 1024) + "MB");

            setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    SharedPreferences preferences = getContext().getApplicationContext()
                            .getSharedPreferences("googleinstall", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    // Stored inverted, so an unchecked box keeps promote=true. The write is
                    // committed before the caller's dismiss callback, so that callback already
                    // sees the new value.
                    editor.putBoolean("promote", !mIsPromote);
                    editor.commit();

                    if (mDismiss != null) {
                        mDismiss.dismiss(mIsInstall);
                    }
                }
            });

        }

        public interface GoogleDlgDismiss {
            void dismiss(boolean isInstall);
        }

        public interface GoogleInstall {
            void install();
        }

    }

    /**
     * Confirms downloading an app from a third-party source. It shows the app details and a source
     * address, puts a report link in the message, and leaves the actual download to the caller's
     * listener.
     */
    public static class DownloadDialog extends Dialog {

        private ImageView mIcon;
        private ImageView mClose;
        private TextView mName;
        private TextView mVersion;
        private TextView mAppSource;
        private TextView mMsg;
        private TextView mTextSize;
        private TextView mDownload;

        private DownloadApp mApp;

        private DownLoadListener mListener;
        /**
         * Called on every dismissal, including the one after a download click.
         */
        private DownLoadDismiss mDisMissListener;


        public DownloadDialog(@NonNull Context context, DownloadApp app,
                              DownLoadListener listener, DownLoadDismiss dismiss) {
            super(context, R.style.GameBoosterTheme_Dialog);

            mListener = listener;
            mDisMissListener = dismiss;
            mApp = app;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.dialog_third_part_download);

            mDownload = findViewById(R.id.boost_download_btn);
            mDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dismiss() sits inside the null check, so with no listener the button neither
                    // downloads nor closes the dialog.
                    if (mListener != null) {
                        mListener.downApp();
                        dismiss();
                    }
                }
            });

            mMsg = findViewById(R.id.download_msg);
            // The string resource must contain the two-character report marker; otherwise indexOf
            // returns -1 and setSpan rejects the negative start with an exception. The span covers
            // exactly the marker, from its index to index + 2.
            String appSource = getContext().getString(R.string.from_third_part_download_msg);
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(appSource);
            // Tapping the marker opens the feedback screen with an empty bundle, and the dialog
            // stays open.
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Bundle bundle = new Bundle();
                    BoosterUI.switchUI(BoosterUI.UI.UI_BOOSTER_FEEDBACK, bundle);
                }
            }, appSource.indexOf("举报"),
                    appSource.indexOf("举报") + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mMsg.setText(builder);

            // The colour span covers the same range as the clickable span, so the highlighted text
            // is the tappable text.
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF02BFCF")),
                    appSource.indexOf("举报"),
                    appSource.indexOf("举报") + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // LinkMovementMethod routes touches to the ClickableSpan. The final setText then shows
            // the builder with both spans applied.
            mMsg.setMovementMethod(LinkMovementMethod.getInstance());
            mMsg.setText(builder);

            mTextSize = findViewById(R.id.app_size);
            mTextSize.setText(mApp.size / (1024 * 1024) + "MB");

            mAppSource = findViewById(R.id.boost_app_source);
            // Built from the package name and version code: package a.b with verCode 7 gives the
            // fixed prefix followed by a.b_7.apk. It is only displayed here, never fetched.
            String source = "https://apkimage.io/apks/" + mApp.packageName + "_" + mApp.verCode + ".apk";
            mAppSource.setText(source);

            mName = findViewById(R.id.name);
            mName.setText(mApp.name);

            mVersion = findViewById(R.id.app_version);
            mVersion.setText("版本：" + mApp.verName);

            mIcon = findViewById(R.id.icon);
            // Glide loads the icon asynchronously into the view using the dialog's context.
            Glide.with(getContext()).load(mApp.icon).into(mIcon);

            mClose = findViewById(R.id.close);
            // Closing only dismisses. The download listener is not called, but the dismiss
            // listener below still is.
            mClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (mDisMissListener != null) {
                        mDisMissListener.dismissDownload();
                    }
                }
            });
        }

        public interface DownLoadListener {
            void downApp();
        }

        public interface DownLoadDismiss {
            void dismissDownload();
        }
    }

    /**
     * Asks the user to grant VPN authorisation again, with a link to a help page. Retry, cancel
     * and dismissal are each forwarded to the caller.
     */
    public static class VpnPromoteDialog extends Dialog {

        private static final String url = "http://static.example/h5/#/game_booster_vpn";
        private TextView mRetry;
        private TextView mCancel;

        private RetryListener mRetryListener;
        private CancelListener mCancelListener;
        private VpnDismiss mDismiss;

        private TextView mMainText;

        public VpnPromoteDialog(@NonNull Context context,
                                CancelListener cancel,
                                RetryListener retry,
                                VpnDismiss dismiss) {
            super(context, R.style.GameBoosterTheme_Dialog);
            mCancelListener = cancel;
            mRetryListener = retry;
            mDismiss = dismiss;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.dialog_vpn);

            mMainText = findViewById(R.id.main_tv);
            // The link is the text between the two book-title brackets, so both must be present.
            // The span runs from the opening bracket to one past the closing one, so both brackets
            // are included.
            String mainStr = "开启加速需要您的授权，点击重试后，在网络连接弹窗中点击 【确认】即可。如遇到无法开启，请点击《开启VPN帮助文档》";
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append(mainStr);
            // Tapping the link reports a stat event and opens the help page in the booster web
            // screen without closing the dialog.
            spannableStringBuilder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    BoosterUI.getDataStatAgent().reportEvent("booster_vpn_doc_pv_event");
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    bundle.putString("title", "开启VPN帮助文档");
                    BoosterUI.switchUI(BoosterUI.UI.UI_BOOSTER_WEB, bundle);
                }
            }, mainStr.indexOf("《"), mainStr.indexOf("》") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mMainText.setText(spannableStringBuilder);
            // Uses the same range as the clickable span, so exactly the linked text is coloured.
            // The movement method set next is what lets the link receive taps.
            spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF02BFCF")),
                    mainStr.indexOf("《"), mainStr.indexOf("》") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mMainText.setMovementMethod(LinkMovementMethod.getInstance());
            mMainText.setText(spannableStringBuilder);

            mCancel = findViewById(R.id.cancel);
            mRetry = findViewById(R.id.retry);
            // Each button calls its own callback first and then dismisses, so the caller sees
            // retry() or cancel() before the VpnDismiss callback.
            mRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mRetryListener != null) {
                        mRetryListener.retry();
                    }
                    dismiss();
                }
            });
            mCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCancelListener != null) {
                        mCancelListener.cancel();
                    }
                    dismiss();
                }
            });

            // Fires for every dismissal, including a back press, where neither retry nor cancel is
            // called.
            setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (mDismiss != null) {
                        mDismiss.dismiss();
                    }
                }
            });
        }

        public interface RetryListener {
            void retry();
        }

        public interface CancelListener {
            void cancel();
        }

        public interface VpnDismiss {
            void dismiss();
        }
    }

    /**
     * Two-button prompt whose close path shows a failure toast. Unlike the VPN dialog, it
     * dismisses before calling the button's callback.
     */
    public static class PermissonDialog extends Dialog {
        private TextView mClose;
        private TextView mConfirm;

        private ConfirmListener mConfirmListener;
        private CloseListener mCloseListener;
        private DismissListener mDismissListener;

        /**
         * Uses the platform default theme and leaves all three listeners null, so the buttons only
         * dismiss, and close still shows its toast.
         */
        public PermissonDialog(@NonNull Context context) {
            super(context);
        }

        public PermissonDialog(@NonNull Context context, ConfirmListener confirm, CloseListener close,
                               DismissListener dismiss) {
            super(context, R.style.GameBoosterTheme_Dialog);
            mConfirmListener = confirm;
            mCloseListener = close;
            mDismissListener = dismiss;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_permisson);
            mClose = findViewById(R.id.close);
            mConfirm = findViewById(R.id.confirm);

            mClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Runs the toast, then dismiss, then close(), so the caller's close() runs
                    // after dismissal has been requested.
                    Toast.makeText(getContext(), "无法安装App，请重试", Toast.LENGTH_LONG).show();
                    dismiss();
                    if (mCloseListener != null) {
                        mCloseListener.close();
                    }
                }
            });

            mConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (mConfirmListener != null) {
                        mConfirmListener.confirm();
                    }
                }
            });

            // Runs on every dismissal, so a caller gets dismiss() as well as confirm() or close().
            setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (mDismissListener != null) {
                        mDismissListener.dismiss();
                    }
                }
            });
        }


        public interface DismissListener {
            void dismiss();
        }

        public interface CloseListener {
            void close();
        }

        public interface ConfirmListener {
            void confirm();
        }
    }

    /**
     * Three checkboxes bound to BoosterCore switches: the global hook, debug mode and the
     * setAllowGooglePlay flag.
     */
    public static class DebugPanelDialog extends Dialog {
        private CheckBox mCheckBox;
        private CheckBox mDebug;
        private CheckBox mGooglePlay;

        public DebugPanelDialog(@NonNull Context context) {
            super(context, R.style.GameBoosterTheme_Dialog);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_debug);

            // The listener is attached before the stored value is restored, so setChecked(true)
            // fires it and calls setGlobalHook(true) again. A stored false leads to no call.
            mCheckBox = findViewById(R.id.hook);
            mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    BoosterCore.get().setGlobalHook(isChecked);
                }
            });
            boolean globalHook = BoosterCore.get().getGlobalHook();
            if (globalHook) {
                mCheckBox.setChecked(true);
            }

            // Follows the same pattern: while restoring, a stored true is written back once
            // through setDebug(true).
            mDebug = findViewById(R.id.debug);
            mDebug.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    BoosterCore.get().setDebug(isChecked);
                }
            });
            boolean debug = BoosterCore.get().getDebug();
            if (debug) {
                mDebug.setChecked(true);
            }

            mGooglePlay = findViewById(R.id.googleplay);
            mGooglePlay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    BoosterCore.get().setAllowGooglePlay(isChecked);
                }
            });
            // Same order as above: restoring true re-invokes setAllowGooglePlay(true).
            boolean googlePlayHook = BoosterCore.get().getAllowGooglePlay();
            if (googlePlayHook) {
                mGooglePlay.setChecked(true);
            }

        }
    }
}
