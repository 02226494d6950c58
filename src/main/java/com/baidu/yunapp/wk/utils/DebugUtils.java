/*
 * Sets up debug tooling for the app. initDebugTools installs StrictMode policies in the main app
 * process, and in debug builds it also installs BlockCanary and DoKit there. initDebugDialog turns
 * a view into the entry point of a scrollable CommonDialog of diagnostic rows and controls. Each
 * add* helper creates its views and appends them to the vertical LinearLayout it is given, so the
 * dialog's row order follows the order of the calls in onClick. The last JS test URL and the DoKit
 * window visibility live in the PREFS_FILE preferences, which initDebugTools and the dialog both
 * read and write.
 */
package com.baidu.yunapp.wk.utils;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.StrictMode;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;

import core.common.base.prefs.PreferenceHelper;
import core.common.utils.app.AppContextProvider;
import lib.mobile.base.util.IoUtils;
import com.daldato.optimizer.utils.IntentUtils;
import com.didichuxing.doraemonkit.DoraemonKit;

import com.baidu.gamebox.api.GameBoxManager;
import com.baidu.gamebox.common.base.ServerUrl;
import com.baidu.gamebox.common.utils.ClipBoardUtils;
import com.baidu.gamebox.common.utils.DeviceUtils;
import com.baidu.gamebox.common.utils.LogHelper;
import com.baidu.gamebox.common.utils.ToastUtils;
import com.baidu.gamebox.common.utils.UnitFormatUtils;
import com.baidu.gamebox.module.ad.AdTestConfig;
import com.baidu.yunapp.wk.R;
import com.baidu.yunapp.wk.base.FeatureConfig;
import com.baidu.yunapp.wk.module.game.queue.GameQueueManager;
import com.baidu.yunapp.wk.module.minigame.MiniGameManager;
import com.baidu.yunapp.wk.module.msgbox.NotifyPermissionUtils;
import com.baidu.yunapp.wk.module.passport.BDPassportPubApi;
import com.baidu.yunapp.wk.module.passport.vip.VipMemberInfo;
import com.baidu.yunapp.wk.module.passport.vip.VipMemberManager;
import com.baidu.yunapp.wk.home.WebActivity;
import com.baidu.yunapp.wk.net.NetConfig;
import com.baidu.yunapp.wk.net.NetSwitchMgrPrefs;
import com.baidu.yunapp.wk.pay.NuomiPay;
import com.baidu.yunapp.wk.repoter.MtjStatsHelper;
import com.baidu.yunapp.wk.service.WKProcessHelper;
import com.baidu.yunapp.wk.tp.umeng.UMengManager;
import com.daldato.optimizer.threadpool.DxOptThreadPool;
import com.daldato.optimizer.ui.CommonDialog;

import java.io.File;

import org.json.JSONObject;

/**
 * helper util for debug build
 */
public class DebugUtils {
    public static final String TAG = "DebugUtils";
    /**
     * Default page for the JS/scheme API test, used when no URL has been saved and whenever the
     * field is submitted empty.
     */
    public static final String JS_API_TEST_URL = "http://static.example/test/jstest.html";
    /**
     * Preference file shared by initDebugTools, addJSApiTest and addDoKit; both keys below are
     * stored in it.
     */
    public static final String PREFS_FILE = "wk_dcfg";
    public static final String PREFS_KEY_H5_TEST = "js_h5";
    /**
     * Read with a default of true, so a debug install that never toggled DoKit shows its floating
     * window.
     */
    public static final String PREFS_KEY_SHOW_DOKIT = "show_do_kit";

    /**
     * init debug tools
     *
     * @param app application
     */
    public static void initDebugTools(Application app) {
        // Returns before any policy is set, so other processes of the app keep the default
        // StrictMode and never get BlockCanary or DoKit.
        if (!WKProcessHelper.isWukongProcess()) {  // do not init other process
            return;
        }

        // Covers only the thread that calls initDebugTools and runs in release builds too. Disk
        // writes, custom slow calls and network use are logged, and penaltyDeathOnNetwork also
        // crashes the process on network use from that thread.
        StrictMode.setThreadPolicy(
                new StrictMode.ThreadPolicy.Builder()
                        .detectDiskWrites()
                        .detectCustomSlowCalls()
                        .detectNetwork()
                        .penaltyLog()
                        .penaltyDeathOnNetwork()
                        .build());
        // In debug builds only, a leaked SQLite cursor or database kills the whole process, not
        // just logs, wherever it happens.
        if (FeatureConfig.isDebugBuild()) {
            // Replaces any VM policy set earlier, and only leaked SQLite objects are detected.
            StrictMode.setVmPolicy(
                    new StrictMode.VmPolicy.Builder()
                            .detectLeakedSqlLiteObjects()
                            .penaltyLog()
                            .penaltyDeath()
                            .build());
        }

        // Release builds stop after the StrictMode setup; block monitoring and DoKit are installed
        // only here.
        if (FeatureConfig.isDebugBuild()) {
            // main thread block monitor
            com.github.moduth.blockcanary.BlockCanary.install(app, new com.github.moduth.blockcanary.BlockCanaryContext() {
                @Override
                public void onBlock(Context context, com.github.moduth.blockcanary.internal.BlockInfo blockInfo) {
                    LogHelper.e(TAG, "onBlock() blockInfo = %s", blockInfo);
                }

                @Override
                public int provideBlockThreshold() {
                    // Stall threshold in milliseconds. Below API 23 (M) a main-thread block is
                    // reported after 1000 ms, and from M on after 500 ms. For example, a 700 ms
                    // stall is reported on API 24 but not on API 21.
                    return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? 1000 : 500;
                }

                @Override
                public String provideQualifier() {
                    // Tags each block report with the same version string that initDebugDialog
                    // appends to its label.
                    return getVersionInfo();
                }
            }).start();
            // DoKit: set up, then show or hide the floating window as last saved
            DoraemonKit.install(app);
            DoraemonKit.disableUpload();
            // Reads the value that addDoKit's toggle last stored, with true when nothing is
            // stored, so the window state persists across launches.
            boolean doKitOn = PreferenceHelper.getInstance().getBoolean(app,
                    PREFS_FILE, PREFS_KEY_SHOW_DOKIT, true);
            if (doKitOn) {
                DoraemonKit.show();
            } else {
                DoraemonKit.hide();
            }
        }
    }

    /**
     * Makes v open the debug dialog. Nothing is built until v is clicked, and each click builds a
     * new dialog from values read at that moment, so reopening shows current state.
     */
    public static void initDebugDialog(final Activity activity, View v) {
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            String origText = tv.getText().toString();
            String versionInfo = getVersionInfo();

            SpannableString spannableString = new SpannableString(
                    origText + versionInfo);
            // The second argument true makes the size 8 dip. The span starts at origText.length(),
            // so only the appended version text shrinks; for a label "Settings" it covers index 8
            // to the end.
            AbsoluteSizeSpan span = new AbsoluteSizeSpan(8, true);
            spannableString.setSpan(span, origText.length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(spannableString);
        }

        LogHelper.d(TAG, "packageName = " + activity.getPackageName());
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A NestedScrollView takes a single child, so every row below goes into the one
                // vertical LinearLayout con, which the scroll view wraps.
                final CommonDialog dialog = new CommonDialog(activity);
                LinearLayout con = new LinearLayout(activity);
                con.setOrientation(LinearLayout.VERTICAL);
                NestedScrollView sv = new NestedScrollView(activity);
                sv.addView(con);
                dialog.setContentView(sv);

                addLeakCanary(activity, con);
                // The DoKit controls appear only in debug builds, matching initDebugTools, which
                // installs DoKit only there.
                if (FeatureConfig.isDebugBuild()) {
                    addDoKit(dialog, con);
                }
                addJSApiTest(activity, con);
                addNetSwitch(activity, con);
                addPerfInfo(activity, con);

                // The CUID label and field are created here but added after the appKey row, so
                // their place in the dialog differs from their creation order.
                TextView cuidLabelTv = new TextView(activity);
                // Editable so a debug CUID can be entered; the typed value is applied only by the
                // OK handler.
                final EditText cuidEt = new EditText(activity);
                cuidLabelTv.setText("CUID:");
                cuidEt.setText(DeviceUtils.getCUID());

                TextView pkgTv = new TextView(activity);
                pkgTv.setText("pkg: com.baidu.yunapp");
                pkgTv.setTextIsSelectable(true);
                con.addView(pkgTv);

                TextView channelTv = new TextView(activity);
                channelTv.setText(String.format("dc = %s, sc = %s", FeatureConfig.DISTRIBUTE_CHANNEL,
                        "NULL"));
                channelTv.setTextIsSelectable(true);
                con.addView(channelTv);

                TextView hostTv = new TextView(activity);
                hostTv.setText(String.format("gamehost = %s", ServerUrl.GAME_HOST));
                hostTv.setTextIsSelectable(true);
                con.addView(hostTv);

                TextView keyTv = new TextView(activity);
                keyTv.setText("appKey: " + ServerUrl.HTTP_API_APPKEY);
                keyTv.setTextIsSelectable(true);
                con.addView(keyTv);

                con.addView(cuidLabelTv);
                con.addView(cuidEt);

                TextView bdussTv = new TextView(activity);
                bdussTv.setText("bduss = " + BDPassportPubApi.getInstance(activity).getBDUSS());
                bdussTv.setTextIsSelectable(true);
                con.addView(bdussTv);

                TextView mtjidTv = new TextView(activity);
                mtjidTv.setText("mtj_id = MTJ_APP_KEY_PLACEHOLDER");
                mtjidTv.setTextIsSelectable(true);
                con.addView(mtjidTv);

                TextView passKeyTv = new TextView(activity);
                passKeyTv.setText(String.format("pass: tlp = %s, pf_id = %s", BDPassportPubApi.TPL,
                        BDPassportPubApi.PLATFORM_ID));
                passKeyTv.setTextIsSelectable(true);
                con.addView(passKeyTv);

                TextView devIdTv = new TextView(activity);
                devIdTv.setText("mtj_device = " + MtjStatsHelper.getDeviceId(activity));
                devIdTv.setTextIsSelectable(true);
                con.addView(devIdTv);

                TextView queueTextView = new TextView(activity);
                queueTextView.setText("queueInfo = " + GameQueueManager.getCurrentQueueStatus());
                queueTextView.setTextIsSelectable(true);
                con.addView(queueTextView);

                LogHelper.d(TAG, "sCommonAdType: " + AdTestConfig.sCommonAdType + ", sEncourageAdType: "
                        + AdTestConfig.sEncourageAdType);

                TextView commonAdTextView = new TextView(activity);
                commonAdTextView.setText("广告配置: ");

                LinearLayout nolineAdLayout = new LinearLayout(activity);
                nolineAdLayout.setOrientation(LinearLayout.HORIZONTAL);
                TextView noline1Text = new TextView(activity);
                noline1Text.setText("普通广告是否空订单");
                final CheckBox nolineAdCheckBox = new CheckBox(activity);
                // Each checkbox mirrors the current ad setting: checked only for AD_EMPTY,
                // unchecked for any other value.
                if (AdTestConfig.sCommonAdType == AdTestConfig.AdConfigType.AD_EMPTY) {
                    nolineAdCheckBox.setChecked(true);
                } else {
                    nolineAdCheckBox.setChecked(false);
                }
                // The checkbox is added first, so it sits left of its label in the horizontal row.
                nolineAdLayout.addView(nolineAdCheckBox);
                nolineAdLayout.addView(noline1Text);

                LinearLayout onlineAdLayout = new LinearLayout(activity);
                onlineAdLayout.setOrientation(LinearLayout.HORIZONTAL);
                TextView online1Text = new TextView(activity);
                online1Text.setText("激励广告是否空订单");
                final CheckBox onlineAdCheckBox = new CheckBox(activity);
                if (AdTestConfig.sEncourageAdType == AdTestConfig.AdConfigType.AD_EMPTY) {
                    onlineAdCheckBox.setChecked(true);
                } else {
                    onlineAdCheckBox.setChecked(false);
                }
                onlineAdLayout.addView(onlineAdCheckBox);
                onlineAdLayout.addView(online1Text);

                con.addView(commonAdTextView);
                con.addView(nolineAdLayout);
                con.addView(onlineAdLayout);

                // Account, crash test, push and mini-game sections follow the ad rows in this
                // order.
                addAccountInfo(activity, con);
                addCrabTest(activity,con);
                addPushInfo(activity, con);
                addVeloceInfo(activity, con);

                // 糯米支付
                TextView nuomiDesc = new TextView(activity);
                nuomiDesc.setText("糯米支付环境设置(1: 线上， 2： 线下， 3：预览)：");
                // Prefilled with NuomiPay.getEnv(); the label lists 1, 2 and 3 as the accepted
                // values.
                final EditText nuomiEnvEt = new EditText(activity);
                nuomiEnvEt.setText(String.valueOf(NuomiPay.getEnv()));
                con.addView(nuomiDesc);
                con.addView(nuomiEnvEt);

                // Every edit in the dialog (CUID, both ad checkboxes, pay env) is applied together
                // in this handler.
                dialog.setOkBtn(R.string.gb_hint_dialog_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // An empty field clears the override by passing null. Any other text
                        // becomes the debug CUID exactly as typed, with no trimming.
                        if (TextUtils.isEmpty(cuidEt.getText())) {
                            DeviceUtils.setDebugCUID(null);
                        } else {
                            DeviceUtils.setDebugCUID(cuidEt.getText().toString());
                        }
                        // Unchecking resets the type to UNKNOWN, not to whatever value it held
                        // when the dialog opened.
                        if (nolineAdCheckBox.isChecked()) {
                            AdTestConfig.setCommonAdType(AdTestConfig.AdConfigType.AD_EMPTY);
                        } else {
                            AdTestConfig.setCommonAdType(AdTestConfig.AdConfigType.UNKNOWN);
                        }

                        if (onlineAdCheckBox.isChecked()) {
                            AdTestConfig.setEncourageAdType(AdTestConfig.AdConfigType.AD_EMPTY);
                        } else {
                            AdTestConfig.setEncourageAdType(AdTestConfig.AdConfigType.UNKNOWN);
                        }

                        // Text such as "abc" makes Integer.valueOf throw NumberFormatException,
                        // which is printed and leaves the env unchanged; an empty field sets -1.
                        // The CUID and ad settings above are applied before this step either way.
                        try {
                            if (TextUtils.isEmpty(nuomiEnvEt.getText())) {
                                NuomiPay.setEnv(-1);
                            } else {
                                NuomiPay.setEnv(Integer.valueOf(nuomiEnvEt.getText().toString()));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                dialog.show();
            }
        });
    }

    /**
     * Adds a button that makes the app crash on purpose, for checking how an uncaught exception is
     * handled.
     */
    public static void addCrabTest(Activity activity, LinearLayout con) {
        Button commonAdTextView = new Button(activity);
        commonAdTextView.setText("App异常测试");
        commonAdTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.toast(activity, "异常测试...", Toast.LENGTH_SHORT);
                // The throw is posted 1000 ms later, so the toast appears and the click handler
                // returns first. The exception then escapes from the posted Runnable, not from the
                // click callback.
                AppContextProvider.runDelayed(new Runnable(){

                    @Override
                    public void run() {
                        exceptionTest();
                    }
                }, 1000L);
            }
        });
        con.addView(commonAdTextView);
    }

    /**
     * Always throws and never returns normally.
     */
    public static void exceptionTest() {
        throw new RuntimeException("app exception test!");
    }

    /**
     * Adds a URL field plus two buttons. One opens the URL in WebActivity; the other clears
     * WebView cookies and the stored web files.
     */
    public static void addJSApiTest(final Activity activity, LinearLayout con) {

        Button commonAdTextView = new Button(activity);
        final EditText et = new EditText(activity);
        // Prefilled with the last URL opened from this section, or JS_API_TEST_URL if none was
        // saved.
        et.setText(PreferenceHelper.getInstance().getString(activity, PREFS_FILE,
                PREFS_KEY_H5_TEST, JS_API_TEST_URL));
        commonAdTextView.setText("Js/Scheme api test");
        commonAdTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = et.getText().toString();
                // An empty field falls back to the default. The chosen URL is saved before
                // opening, so the next dialog is prefilled with it.
                if (TextUtils.isEmpty(url)) {
                    url = JS_API_TEST_URL;
                }
                PreferenceHelper.getInstance().putString(activity, PREFS_FILE, PREFS_KEY_H5_TEST, url);
                WebActivity.start(activity, url, null);
            }
        });

        Button clearCacheBtn = new Button(activity);
        clearCacheBtn.setText("clear wk webview");
        clearCacheBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears every cookie in the app's WebView cookie store, not only those of the
                // test page, and then deletes the ybb_web directory under the app's files dir.
                CookieManager.getInstance().removeAllCookie();
                IoUtils.delete(new File(activity.getFilesDir(), "ybb_web"));
            }
        });

        // Rows appear as URL field, open button, clear button.
        con.addView(et);
        con.addView(commonAdTextView);
        con.addView(clearCacheBtn);
    }

    public static void addPerfInfo(Activity activity, LinearLayout con) {
        TextView tv = new TextView(activity);
        // Low wins if isLowPerf and isHighPerf are both true; if neither is true the row reads
        // normal.
        tv.setText(String.format("Perf: %s", UiUtils.isLowPerf() ? "low" :
                (UiUtils.isHighPerf() ? "good" : "normal")));
        con.addView(tv);
    }

    /**
     * Returns a selectable TextView whose long press copies its text to the clipboard under the
     * label "debug". In this class only addPushInfo uses it.
     */
    public static TextView newText(final Activity activity) {
        final TextView tv = new TextView(activity);
        tv.setTextIsSelectable(true);
        tv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Null or empty text copies nothing and shows no toast, but the long press is
                // still consumed by returning true.
                String text = tv.getText() != null ? tv.getText().toString() : null;
                if (!TextUtils.isEmpty(text)) {
                    ClipBoardUtils.setClipboardText(activity, "debug", text);
                    ToastUtils.toast(activity, "已复制到剪贴板", Toast.LENGTH_SHORT);
                }
                return true;
            }
        });
        return tv;
    }

    public static void addNetSwitch(final Activity activity, LinearLayout con) {
        TextView tv = new TextView(activity);
        // Shows the cloud config's ETag and last switch time. null and 0L are the defaults passed
        // to the prefs getters, and the time is formatted by UnitFormatUtils.
        tv.setText(String.format("云端配置etag: %s\n云端配置time: %s",
                NetSwitchMgrPrefs.getETag(activity, null),
                UnitFormatUtils.getSimpleDateFormatString(NetSwitchMgrPrefs.getLastNetSwitchTime(
                        activity, 0L))));

        Button button = new Button(activity);
        button.setText("查看云端配置");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CommonDialog dialog = new CommonDialog(activity);
                // Fetched each time the button is pressed, so the dialog shows the config as of
                // that click. The same JSONObject is serialized again on OK for copying.
                final JSONObject config = NetConfig.fetch(activity);
                dialog.setMessage(config.toString());
                // Only OK is offered, and pressing it copies the full JSON text to the clipboard.
                dialog.setCancelBtnVisible(false);
                dialog.setOkBtn(R.string.dx_common_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ClipBoardUtils.setClipboardText(activity, "debugInfo_netconfig",
                                config.toString(), true);
                        ToastUtils.toast(activity, "已复制到剪贴板！", Toast.LENGTH_LONG);
                    }
                });
                dialog.show();
            }
        });

        con.addView(tv);
        con.addView(button);
    }

    public static void addVeloceInfo(final Activity activity, LinearLayout con) {
        TextView tv = new TextView(activity);
        // The version column is the fixed value 1. The row also shows the SDK level and whether
        // MiniGameManager reports availability, e.g. "ROM api30 support? true".
        tv.setText(String.format("veloce: ROM api%s support? %b\nveloceVersion: %d",
                Build.VERSION.SDK_INT, MiniGameManager.isAvailable(),
                1));
        con.addView(tv);
    }


    public static void addPushInfo(final Activity activity, LinearLayout con) {
        // Built with newText so the device token can be copied by a long press.
        TextView deviceTokenTv = newText(activity);
        deviceTokenTv.setText(String.format("umeng token: %s", UMengManager.getDeviceToken()));
        con.addView(deviceTokenTv);

        TextView notifyPermTv = new TextView(activity);
        // Read once while the dialog is built, so granting the permission via the button below
        // does not change this row until the dialog is reopened.
        notifyPermTv.setText(String.format("notification perm? %b",
                NotifyPermissionUtils.isPostNotificationEnabled(activity)));
        con.addView(notifyPermTv);

        Button button = new Button(activity);
        button.setText("request notification");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotifyPermissionUtils.requestPermission(activity);
            }
        });

        con.addView(button);
    }

    /**
     * Adds two DoKit controls. One toggles the floating window and saves the choice for
     * initDebugTools; the other opens the tool panel and closes the debug dialog.
     */
    public static void addDoKit(final Dialog dialog, LinearLayout con) {
        // Both buttons and the saved preference use the dialog's context rather than an Activity.
        final Context context = dialog.getContext();
        final Button dokitBtn = new Button(context);
        // DoraemonKit.isShow(): whether the DoKit floating window is shown
        dokitBtn.setText(String.format("Dokit: 悬浮窗已%s", (DoraemonKit.isShow() ? "开启" : "关闭")));
        dokitBtn.setOnClickListener(new View.OnClickListener() {
                                  @Override
                                  public void onClick(View v) {
                                      try {
                                          // show stays false on the hide path, so the stored
                                          // preference matches the new state: true after show(),
                                          // false after hide().
                                          boolean show = false;
                                          if (DoraemonKit.isShow()) {
                                              DoraemonKit.hide();
                                          } else {
                                              show = true;
                                              DoraemonKit.show();
                                          }
                                          PreferenceHelper.getInstance().putBoolean(context, PREFS_FILE, PREFS_KEY_SHOW_DOKIT, show);
                                          // The label is read back from DoraemonKit.isShow(), not from show, so
                                          // it reflects the real state after the toggle. If the
                                          // toggle throws, neither the preference nor the label
                                          // changes.
                                          AppContextProvider.runOnMain(new Runnable() {
                                              @Override
                                              public void run() {
                                                  dokitBtn.setText(String.format("Dokit: 悬浮窗已%s", (DoraemonKit.isShow() ? "开启" : "关闭")));
                                              }
                                          });
                                      } catch (Exception ex) {
                                          ex.printStackTrace();
                                      }
                                  }
                              });


                      Button openPanelBtn = new Button(context);
                              openPanelBtn.setText("打开Dokit面板");
                      openPanelBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // opens the DoKit tool panel
                                    DoraemonKit.showToolPanel();
                                    // The debug dialog is dismissed only if it is still showing,
                                    // so it does not remain over the panel.
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                }
                            });

        con.addView(dokitBtn);
        con.addView(openPanelBtn);
    }


    /**
     * Adds a LeakCanary button only if the intent resolves, so builds without that activity show
     * no button.
     */
    public static void addLeakCanary(final Activity activity, LinearLayout con) {
        final Intent intent = new Intent();
        // Names the activity by string, so no LeakCanary class is referenced at compile time;
        // setPackage limits resolution to this app.
        intent.setClassName(activity, "leakcanary.internal.activity.LeakLauncherActivity");
        intent.setPackage(activity.getPackageName());
        Button button = new Button(activity);
        button.setText("LeakCanary");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // A failed start is printed rather than crashing the app from the debug
                    // dialog.
                    activity.startActivity(intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        // When the intent does not resolve, the button is built but never attached.
        if (IntentUtils.isIntentAvailable(activity, intent)) {
            con.addView(button);
        }
    }

    public static void addAccountInfo(Activity activity, LinearLayout con) {
        // VipMemberManager is obtained through the application context here and in the callbacks
        // below.
        Context context = activity.getApplicationContext();
        TextView tv = new TextView(activity);
        tv.setText("游帮帮帐号ID： " + VipMemberManager.getInstance(context).getYbbUserName());

        final VipMemberInfo vipMemberInfo = VipMemberManager.getInstance(context).getVipMemberInfo();
        final TextView vipText = new TextView(activity);
        // String concatenation shows "null" when getVipMemberInfo returns null.
        vipText.setText("vip信息： " + vipMemberInfo);

        //退出会员
        Button button = new Button(activity);
        button.setText("退出会员");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // deleteMemberSync is a blocking call, so it runs as a background pool task, and
                // the result is shown afterwards on the main thread.
                DxOptThreadPool.getInstance().addBkgTask(new Runnable() {
                    @Override
                    public void run() {
                        final boolean isSuc = VipMemberManager.getInstance(context).deleteMemberSync();
                        // A new query is issued only on success. On failure the row below just
                        // re-reads the cached info.
                        if (isSuc) {
                            //退出会员成功，刷新vip 信息
                            VipMemberManager.getInstance(context).queryVipMemberInfo();
                        }
                        // The toast and the TextView update must run on the main thread, so they
                        // are handed to ensureOnMain from the pool thread.
                        ThreadUtils.ensureOnMain(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.toast(context, "退出会员" + (isSuc ? "成功!" : "失败!"), Toast.LENGTH_SHORT);
                                VipMemberInfo vipMemberInfo = VipMemberManager.getInstance(context).getVipMemberInfo();
                                vipText.setText("vip信息： " + vipMemberInfo);
                            }
                        });
                    }
                });
            }
        });

        // Rows appear as account ID, VIP info, then the button.
        con.addView(tv);
        con.addView(vipText);
        con.addView(button);
    }

    /**
     * Builds the suffix shown on the debug entry and used as BlockCanary's qualifier from fixed
     * literals plus GameBoxManager.getVersion(). With an SDK version X it yields "
     * WuKong-REL-review-v5.2.2_1372(sdk-X)". The leading space lets callers append it directly to
     * existing text.
     */
    public static String getVersionInfo() {
        return String.format(" WuKong-%s-%s-v%s_%d(sdk-%s)",
                "REL", "review", "5.2.2", 1372,
                GameBoxManager.getVersion());
    }

}
