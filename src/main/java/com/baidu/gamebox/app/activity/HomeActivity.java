/*
 * Hosts the main screen: a cloud game fragment in the content area and a left drawer menu for game
 * history, feedback, about, update checking and a help page. onCreate registers the update
 * broadcast receiver, builds the views and menu, checks for a stored update, starts the stats
 * upload, adds the fragment and then shows a one-time guide dialog. Update handling runs through
 * checkUpdate, notifyUpdate and isUpdateNeeded, and UpdateManager calls back into onUpdateResult.
 * A help-opened preference decides whether the menu dots are shown.
 */
package com.baidu.gamebox.app.activity;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.drawerlayout.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.gamebox.common.base.GameboxPrefs;
import com.baidu.gamebox.common.base.activity.BaseFragmentActivity;
import com.baidu.gamebox.module.cloudgame.GameHistoryActivity;
import com.baidu.gamebox.module.update.UpdateManager;
import com.baidu.gamebox.module.update.UpdateStatus;
import com.baidu.yunapp.R;
import com.daldato.appupdate.UpdateInfo;
import com.daldato.common.ui.view.RippleEffect;
import com.daldato.optimizer.system.DeviceUtils;
import com.daldato.optimizer.helper.ReceiverUtils;
import com.daldato.optimizer.thread.TaskExecutor;
import com.daldato.optimizer.utils.StatsReporter;

public class HomeActivity extends BaseFragmentActivity implements View.OnClickListener,
        UpdateManager.UpdateListener {

    private com.baidu.gamebox.module.cloudgame.CloudGameFragment cloudGamePage;
    /**
     * Created on the first feedback tap and reused for every later tap.
     */
    private com.baidu.gamebox.module.feedback.FeedbackLauncher feedbackPage;

    private TextView titleText;
    private FrameLayout menuIcon;
    private DrawerLayout drawerLayout;
    private LinearLayout menuLayout;
    private LinearLayout gameHistoryLayout, feedbackLayout,
            aboutLayout, updateLayout, helperLayout;

    private BroadcastReceiver updateReceiver;
    /**
     * Reread from UpdateStatus in checkUpdate and after each onUpdateResult that does not end the
     * process.
     */
    private boolean updateAvailable = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Registered first; onDestroy unregisters it whenever the field has been set.
        registerUpdateReceiver();
        initViews();
        cloudGamePage = new com.baidu.gamebox.module.cloudgame.CloudGameFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.container_view, cloudGamePage).commit();
        showGuideDialogIfNeeded();
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.title_txt);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        menuLayout = (LinearLayout) findViewById(R.id.menu_layout);
        menuIcon = (FrameLayout) findViewById(R.id.menu_icon);
        titleText.setText(R.string.app_name);
        RippleEffect.Circle.apply(menuIcon,
                getResources().getDimensionPixelOffset(R.dimen.common_ripple_circle_radius_titlebar));
        menuIcon.setOnClickListener(this);

        initMenu();
        // false means no network check starts here, though a stored update can still be shown.
        checkUpdate(false);
        runBackgroundTasks();
    }

    private void initMenu() {
        gameHistoryLayout = (LinearLayout) findViewById(R.id.game_history);
        feedbackLayout = (LinearLayout) findViewById(R.id.feedback_ll);
        aboutLayout = (LinearLayout) findViewById(R.id.about);
        updateLayout = (LinearLayout) findViewById(R.id.update_ll);
        helperLayout = (LinearLayout) findViewById(R.id.game_helper);

        gameHistoryLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        updateLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        helperLayout.setOnClickListener(this);

        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View arg0, float arg1) {
            }

            @Override
            public void onDrawerStateChanged(int arg0) {
            }

            @Override
            public void onDrawerOpened(View arg0) {
                // hide keyboard
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides any open soft keyboard each time the drawer finishes opening, using the
                // drawer's window token.
                imm.hideSoftInputFromWindow(arg0.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }

            @Override
            public void onDrawerClosed(View arg0) {
            }
        });
    }

    /**
     * Shows the guide dialog the first time, otherwise refreshes the menu dots.
     */
    private void showGuideDialogIfNeeded() {
        // The shown flag is written right after show rather than on dismiss, so the dialog appears
        // at most once even if it is never closed through its buttons.
        if (!GameboxPrefs.isGuideDialogShown(this)) {
            final Dialog dialog = new Dialog(this,
                    R.style.MyWidget_PopupDialog);
            View dialogView = dialog.getLayoutInflater().inflate(R.layout.dialog_guide, null,
                    false);
            dialog.setContentView(dialogView);
            dialogView.findViewById(R.id.bottom_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // openHelp records help as opened before the dismiss listener calls
                    // updateMenuDots, so this button ends with both dots hidden.
                    openHelp();
                    dialog.dismiss();
                }
            });
            dialogView.findViewById(R.id.close_img).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    updateMenuDots();
                }
            });
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            GameboxPrefs.setGuideDialogShown(this, true);
        } else {
            updateMenuDots();
        }
    }

    private void updateMenuDots() {
        // The title bar dot and the drawer list dot follow the same preference, so they are always
        // shown or hidden together.
        if (GameboxPrefs.isHelpOpened(this)) {
            findViewById(R.id.menu_dot).setVisibility(View.GONE);
            findViewById(R.id.menu_list_dot).setVisibility(View.GONE);
        } else {
            findViewById(R.id.menu_dot).setVisibility(View.VISIBLE);
            findViewById(R.id.menu_list_dot).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        if (menuIcon == v) {
            drawerLayout.openDrawer(Gravity.LEFT);
            // Each menu action reports a stats event in the same group under its own key.
            StatsReporter.report("mp", "ms", 1);
        } else if (gameHistoryLayout == v) {
            safeStartActivityForResult(new Intent(this, GameHistoryActivity.class), 10000);
            drawerLayout.closeDrawer(Gravity.LEFT);
            StatsReporter.report("mp", "mch", 1);
        } else if (feedbackLayout == v) {
            if (feedbackPage == null) {
                feedbackPage = new com.baidu.gamebox.module.feedback.FeedbackLauncher();
            }
            feedbackPage.launch(this);
            drawerLayout.closeDrawer(Gravity.LEFT);
            StatsReporter.report("mp", "mcf", 1);
        } else if (aboutLayout == v) {
            safeStartActivity(new Intent(this, AboutActivity.class));
            drawerLayout.closeDrawer(Gravity.LEFT);
            StatsReporter.report("mp", "mca", 1);
        } else if (updateLayout == v) {
            // The update item leaves the drawer open; passing true allows a network check when no
            // update is stored.
            checkUpdate(true);
            StatsReporter.report("mp", "mcu", 1);
        } else if (helperLayout == v) {
            openHelp();
            // openHelp has just set the help flag, so this call hides both dots.
            updateMenuDots();
        }
    }

    private void openHelp() {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("webview_title", getString(R.string.main_drawer_help));
        intent.putExtra("webview_url", "https://docs.example/doc/help.html");
        startActivity(intent);
        GameboxPrefs.setHelpOpened(HomeActivity.this, true);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and consumes the press; only with the drawer closed
        // does it leave the activity.
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (updateReceiver != null) {
            unregisterReceiver(updateReceiver);
        }
    }

    /**
     * Shows a stored update when its type is 2 or when isUpdateNeeded returns true. With no
     * stored update, a network check runs only if showNoUpdate is true.
     */
    private void checkUpdate(boolean showNoUpdate) {
        // isCooling is true when prompts are disabled or the device is limited. Example: a stored
        // update of type 1 with prompts disabled gives isCooling true, so nothing is shown, while
        // a stored update of type 2 is shown either way.
        boolean isCooling = !isUpdateNeeded();
        updateAvailable = UpdateStatus.hasUpdate(this);
        if (updateAvailable) {
            UpdateInfo info = UpdateStatus.getUpdateInfo(this);
            if ((info != null && info.updateType == 2)
                    || !isCooling) {
                notifyUpdate(true);
            }
        } else if (showNoUpdate) {
            // With no stored update, only a user-triggered check asks UpdateManager, with this
            // activity as both context and listener.
            UpdateManager.getInstance().checkUpdate(this, this);
        }
    }

    private void notifyUpdate(boolean silent) {
        UpdateInfo info = UpdateStatus.getUpdateInfo(this);
        boolean notify = GameboxPrefs.isUpdateNotified(HomeActivity.this);
        if (info != null) {
            // checkUpdate always passes silent as true, so this test passes whenever info exists;
            // the type and notified checks matter only for non-silent calls.
            if (silent || info.updateType == 1
                    || info.updateType == 2 || notify) {
                // A pending update notification with id 4 is cancelled and its flag cleared, so
                // the update dialog replaces it.
                if (notify) {
                    ((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
                            .cancel(4);
                    GameboxPrefs.setUpdateNotified(HomeActivity.this, false);
                }
                UpdateManager.getInstance().showUpdate(this, !silent, this);
                // Silent and non-silent shows log different event keys.
                if (silent) {
                    com.daldato.appupdate.UpdateClient.getInstance(this).logEvent(
                            "dl-ck");
                } else {
                    com.daldato.appupdate.UpdateClient.getInstance(this).logEvent(
                            "dl-sta");
                }
            }
        }
    }

    private boolean isUpdateNeeded() {
        // Prompts count only when the update client enables them and DeviceUtils does not report
        // the device as limited.
        boolean check = com.daldato.appupdate.UpdateClient.getInstance(this)
                .isPromptEnabled();
        return check && !DeviceUtils.isLimited(this);
    }

    @Override
    public void onUpdateResult(int type, boolean result) {
        // A type 2 update that reports success ends the whole process at once; any other result
        // only rereads whether an update is still stored.
        if (type == 2 && result) {
            System.exit(0);
        } else {
            updateAvailable = UpdateStatus.hasUpdate(this);
        }
    }

    private void registerUpdateReceiver() {
        updateReceiver = new com.baidu.gamebox.module.update.UpdateReceiver(this);
        IntentFilter filter =
                new IntentFilter("com.daldato.appupdate.intent.UPDATE_UICMD_CALLBACK");
        // Listens for the update client's UI callback action, and passes ReceiverUtils a
        // permission name built from this app's package name.
        ReceiverUtils.registerReceiver(this, updateReceiver, filter, getPackageName()
                + ".permission.UPDATE");
    }

    private void runBackgroundTasks() {
        // Runs through TaskExecutor, with prepare always called before upload.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                StatsReporter.prepare();
                StatsReporter.upload();
            }
        });
    }
}
