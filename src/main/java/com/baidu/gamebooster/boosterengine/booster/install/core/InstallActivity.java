/*
 * Installs an APK or a set of APKs through the platform PackageInstaller session API while showing
 * a simulated extraction percentage. onCreate reads the path and hands it to one background
 * thread. That thread either streams a single .apk straight into a session, or asks
 * PackageParserFactory for a parser and streams each of its APK paths into one session; split
 * bundles on devices without session support install through the parser instead. Committing points
 * the installer back at this activity with a custom action, and handleIntent turns the returned
 * status into a confirmation screen, a toast, a developer-settings dialog or finish(). The
 * background and main threads share installSession, sessionId and the handler-driven progress
 * loop, which each exit path removes from the handler.
 */
package com.baidu.gamebooster.boosterengine.booster.install.core;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.gamebooster.boosterengine.R;
import com.baidu.gamebooster.boosterengine.booster.util.AlertDialogPicker;
import com.baidu.gamebooster.boosterengine.booster.util.FileUtils;
import com.baidu.gamebooster.boosterengine.booster.install.parser.DeviceUtils;
import com.baidu.gamebooster.boosterengine.booster.install.parser.MultiPackageParser;
import com.baidu.gamebooster.boosterengine.booster.install.parser.PackageParser;
import com.baidu.gamebooster.boosterengine.booster.install.parser.PackageParserFactory;
import com.baidu.gamebooster.boosterengine.booster.install.parser.SplitPackageParser;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class InstallActivity extends AppCompatActivity {

    private String apkPath;
    private List<String> apkPaths;
    /**
     * Opened by createSession on the executor thread and closed by closeSession on either thread;
     * null until a session has been created.
     */
    private PackageInstaller.Session installSession;
    /**
     * -1 means no session has been created yet, which makes onResume skip its session check.
     */
    private int sessionId = -1;
    private ExecutorService executor;

    /**
     * Set once the developer-options dialog is up, so that onResume does not finish the activity
     * underneath it.
     */
    private boolean dialogShowing = false;
    /**
     * Built when the activity is constructed on the main thread, so everything posted here runs on
     * the main thread, including the progress loop and the failure toast.
     */
    private Handler mHandler = new Handler();
    /**
     * Displayed percentage, from 0 to 99; advanceProgress never lets it reach 100.
     */
    private int progress = 0;
    /**
     * A fixed seed, so the same increments repeat on every run.
     */
    private Random random = new Random(10);
    private TextView statusText;
    private ProgressRunnable progressRunnable;

    /**
     * Holds the activity only weakly, so a post waiting in the handler queue does not keep a
     * destroyed activity alive; once the activity is collected the loop just stops.
     */
    static class ProgressRunnable implements Runnable {

        private WeakReference<InstallActivity> mActivityRef;

        public ProgressRunnable(InstallActivity activity) {
            mActivityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            if (mActivityRef.get() != null) {
                mActivityRef.get().refreshProgress();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Log.d("#####", "InstallActivity:onCreate:" + getIntent());
        final Intent intent = getIntent();
        final Bundle extras = intent.getExtras();
        // A launch carrying the install-result action only logs the status. finish() does not
        // return, so the layout still loads and initData and startInstall still run.
        if ("com.baidu.common.SESSION_API_PACKAGE_INSTALLED".equals(intent.getAction())) {
            Log.d("#####", "InstallActivity:status:" +
                    extras.getInt(PackageInstaller.EXTRA_STATUS));
            Log.d("#####", "InstallActivity:message:" +
                    extras.getString(PackageInstaller.EXTRA_STATUS_MESSAGE));
            finish();
        }
        setContentView(R.layout.activity_install);
        statusText = findViewById(R.id.status_text);
        // Created before startInstall so that the background thread can post it straight away.
        progressRunnable = new ProgressRunnable(this);
        initData();
        startInstall();
    }

    public void refreshProgress() {
        advanceProgress();
        statusText.setText("正在释放安装包" + " " + progress + "%" + "...");
        // Odd tens slow the loop. At 23, 23 / 10 = 2 is even and the next tick comes after 300 ms;
        // at 35, 3 is odd and it waits 500 ms. The loop reposts itself until removeCallbacks stops
        // it.
        if (progress / 10 % 2 == 0) {
            mHandler.postDelayed(progressRunnable, 300);
        } else {
            mHandler.postDelayed(progressRunnable, 500);
        }
    }

    private void advanceProgress() {
        // Below 90 each tick adds 0 to 9, so the number can also stay put; from 90 on it jumps to
        // 99 and stays there. From 85, a step of 9 shows 94, and the next tick shows 99.
        if (progress >= 90) {
            progress = 99;
        } else {
            progress += random.nextInt(10);
        }
    }

    public void initData() {
        apkPath = getIntent().getStringExtra("");
    }

    private void startInstall() {
        // With no path there is nothing to install, so the activity closes before any thread
        // starts.
        if (null == apkPath) {
            finish();
            return;
        }
        // One thread keeps file copying off the main thread; UI changes from it go through
        // mHandler.
        executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A plain .apk file goes into a session directly and returns early, so it gets
                    // neither the progress animation nor the status-clearing post below.
                    if(apkPath.endsWith(".apk")) {
                        try {
                            installSession = createSession();
                            writeApkToSession(apkPath, installSession);
                            commitSession(installSession);

                        } catch (IOException e) {
                            e.printStackTrace();
                            // Closes the session opened in createSession; showInstallFailure then
                            // stops the animation and finishes.
                            closeSession();
                            showInstallFailure();
                        }
                        return;
                    }
                    // Started only for inputs that are not a plain .apk, before parsing begins.
                    mHandler.post(progressRunnable);
                    PackageParser parser = PackageParserFactory.create(apkPath);

                    if (parser instanceof SplitPackageParser) {
                        // Without session support, a split bundle goes through the parser's own
                        // install and the activity closes at once.
                        if (DeviceUtils.supportsSessionInstall()) {
                            apkPaths = ((SplitPackageParser) parser).getApkPaths();
                            try {
                                installSession = createSession();
                                // The session already exists here, so an empty list must close it
                                // before failing. The return also skips the status-clearing post;
                                // showInstallFailure covers that by removing the callback itself.
                                if (apkPaths == null || apkPaths.isEmpty()) {
                                    closeSession();
                                    showInstallFailure();
                                    return;
                                }
                                // The loop variable shadows the apkPath field. All files go into
                                // the same session, so one commit installs them together.
                                for (String apkPath : apkPaths) {
                                    writeApkToSession(apkPath, installSession);
                                }
                                commitSession(installSession);

                            } catch (IOException e) {
                                e.printStackTrace();
                                closeSession();
                                showInstallFailure();
                            }
                        } else {
                            parser.install(InstallActivity.this);
                            finish();
                        }

                    } else if (parser instanceof MultiPackageParser) {
                        // Multi-package parsers take the session path with no device check.
                        apkPaths = ((MultiPackageParser) parser).getApkPaths();
                        try {
                            installSession = createSession();
                            if (apkPaths == null || apkPaths.isEmpty()) {
                                closeSession();
                                showInstallFailure();
                                return;
                            }
                            for (String apkPath : apkPaths) {
                                writeApkToSession(apkPath, installSession);
                            }
                            commitSession(installSession);

                        } catch (IOException e) {
                            e.printStackTrace();
                            closeSession();
                            showInstallFailure();
                        }
                    }
                    // Reached after a commit, after a caught IOException, after a non-session
                    // split install, or for a parser of neither type. In that last case nothing is
                    // installed and the status text just clears.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // On the main thread, where refreshProgress reposts it.
                            mHandler.removeCallbacks(progressRunnable);
                            statusText.setText("");
                        }
                    });

                } catch (Exception e) {
                    // Any other exception, including one thrown while parsing, ends in the same
                    // failure message.
                    e.printStackTrace();
                    showInstallFailure();
                }
            }
        });

    }

    /**
     * The install can't go on: the fake progress stops (on the main thread, where refreshProgress
     * reposts it) and the failure shows.
     */
    private void showInstallFailure() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mHandler.removeCallbacks(progressRunnable);
                Toast.makeText(InstallActivity.this, "安装失败,解压文件可能已丢失或损坏，请重试", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private PackageInstaller.Session createSession() throws IOException {
        // Creates the session with full-install mode, automatic install location and, from Android
        // O, a user-initiated reason. Its id is stored for onResume, and the opened handle is
        // returned for writing.
        PackageInstaller packageInstaller = getPackageManager().getPackageInstaller();
        PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(
                PackageInstaller.SessionParams.MODE_FULL_INSTALL
        );
        params.setInstallLocation(PackageInfo.INSTALL_LOCATION_AUTO);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.setInstallReason(PackageManager.INSTALL_REASON_USER);
        }
        this.sessionId = 0;
        this.sessionId = packageInstaller.createSession(params);
        return packageInstaller.openSession(this.sessionId);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void writeApkToSession(String apkPath, PackageInstaller.Session session) throws IOException {
        Log.d("######", "addApkToInstallSession:" + apkPath);
        // Each file is written under the name FileUtils.getFileName gives, from offset 0, with the
        // file's full length declared as the expected size. Both streams close when the try ends,
        // before commitSession runs.
        try (OutputStream packageInSession = session.openWrite(FileUtils.getFileName(apkPath), 0,
                new File(apkPath).length());
             InputStream is = new BufferedInputStream(new FileInputStream(apkPath))) {
            final byte[] buffer = new byte[16384];
            int n;
            // read returns -1 at end of file; a 0-byte read writes nothing and the loop goes on.
            while ((n = is.read(buffer)) >= 0) {
                packageInSession.write(buffer, 0, n);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void commitSession(PackageInstaller.Session session) {
        // The installer reports back by sending this explicit intent, with the result action, to
        // InstallActivity, where onNewIntent→handleIntent or onCreate picks it up.
        Intent intent = new Intent(getApplicationContext(), InstallActivity.class);
        intent.setAction("com.baidu.common.SESSION_API_PACKAGE_INSTALLED");
        // The installer fills in the status extras, so the intent must stay mutable (Android 12
        // refuses a PendingIntent that says neither).
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this, 0, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
        IntentSender sender = pendingIntent.getIntentSender();
        // Commit returns at once; the result and any confirmation request arrive later through the
        // intent sender.
        session.commit(sender);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void closeSession() {
        // Nothing to close when the failure happens before createSession has returned a session.
        if (installSession != null) {
            installSession.close();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Runs each time the activity comes back, for instance after the system confirmation
            // screen. It does nothing when there is no session or while the developer dialog is
            // up.
            if (sessionId == -1) return;
            if (dialogShowing) return;
            PackageInstaller packageInstaller = getPackageManager().getPackageInstaller();
            // A null SessionInfo means the session no longer exists, so the activity finishes;
            // otherwise only the progress is logged.
            PackageInstaller.SessionInfo sessionInfo = packageInstaller.getSessionInfo(sessionId);
            Log.d("######", "sessionInfo:" + sessionInfo);
            if (sessionInfo != null) {
                Log.d("######", "fuck:" + sessionInfo.getProgress());
            } else {
                finish();
            }
        }
    }

    void handleIntent(Intent intent) {
        Log.d("#####", "InstallActivity:handleIntent:" + intent);
        final Bundle extras = intent.getExtras();
        if ("com.baidu.common.SESSION_API_PACKAGE_INSTALLED".equals(intent.getAction())) {
            // -100 matches no installer status, so an intent without extras falls into the default
            // branch: a failure toast and finish.
            int status = -100;
            String errMessage = "";
            if (extras != null) {
                status = extras.getInt(PackageInstaller.EXTRA_STATUS);
                errMessage = extras.getString(PackageInstaller.EXTRA_STATUS_MESSAGE);
            }
            Log.d("#####", "InstallActivity:status:" + status);
            Log.d("#####", "InstallActivity:message:" + errMessage);
            switch (status) {
                case PackageInstaller.STATUS_PENDING_USER_ACTION:
                    if (extras != null) {
                        Log.d("#####", "extras:" + extras);
                        // The installer supplies the confirmation screen as a nested intent.
                        Intent intentExtra = (Intent) extras.get(
                                Intent.EXTRA_INTENT
                        );
                        if (intentExtra == null) {
                            break;
                        }
                        ComponentName target = intentExtra.resolveActivity(getPackageManager());
                        // The nested intent is started only if it resolves to an activity in
                        // another package; one that resolves nowhere or back into this app is
                        // ignored.
                        if (target == null || getPackageName().equals(target.getPackageName())) {
                            Log.d("InstallActivity", "Ignoring confirmation intent: " + target);
                            break;
                        }
                        // Clears every URI grant flag, so starting the intent passes none of this
                        // app's URI permissions to the target.
                        intentExtra.setFlags(intentExtra.getFlags()
                                & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                        try {
                            startActivity(intentExtra);
                        } catch (SecurityException e) {
                            // On other devices the SecurityException is dropped and the activity
                            // stays open.
                            if (DeviceUtils.isOppo()) {
                                Toast.makeText(getApplicationContext(), "Oppo低版本手机无法安装此格式", Toast.LENGTH_LONG).show();
                                finish();

                            }
                        }
                    }

                    break;
                case PackageInstaller.STATUS_SUCCESS:
                    Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                // These failures are only logged; the activity is not finished here.
                case PackageInstaller.STATUS_FAILURE_BLOCKED:
                case PackageInstaller.STATUS_FAILURE_CONFLICT:
                case PackageInstaller.STATUS_FAILURE_INCOMPATIBLE:
                case PackageInstaller.STATUS_FAILURE_INVALID:
                case PackageInstaller.STATUS_FAILURE_STORAGE:
                case PackageInstaller.STATUS_FAILURE_ABORTED:
                    Log.d("InstallActivity", "Install failed! " + status + ", " + errMessage);
                    break;
                case PackageInstaller.STATUS_FAILURE:
                    // Where session installs are supported, a generic failure offers developer
                    // settings. dialogShowing keeps onResume from closing the activity behind the
                    // dialog, and each dialog callback finishes it. Without that support, the
                    // status is ignored.
                    if (DeviceUtils.supportsSessionInstall()) { //需要开启开发者选项
                        dialogShowing = true;
                        AlertDialogPicker.show(InstallActivity.this, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
                                finish();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }, new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finish();
                            }
                        });
                     }
                     break;
                // Any other status, including -100, shows the failure toast and closes the
                // activity.
                default:
                    Toast.makeText(this, "安装失败,解压文件可能已丢失或损坏，请重试", Toast.LENGTH_SHORT).show();
                    finish();
                    Log.d("InstallActivity", "Unrecognized status received from installer: " + status);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // shutdown lets a running install task finish but accepts no new ones; the session is
        // closed right after.
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }
        closeSession();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
