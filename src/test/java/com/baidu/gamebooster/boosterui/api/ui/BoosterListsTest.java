/*
 * Tests the booster home's two lists, the region picker, downloads and installs. Each test runs
 * against an AppServer that serves a temporary copy of the server data, so a test may move files
 * without touching the resources. host builds a plain FragmentActivity, runs BoosterUI's
 * application and activity hooks and adds BoosterMainFragment. names and row read the rows a
 * RecyclerView has laid out, and install adds a package to the shadow package manager;
 * BoosterDetailTest reuses these helpers. Install tests wait by shutting down InstallActivity's
 * private executor, reached by reflection, before idling the main looper.
 */
package com.baidu.gamebooster.boosterui.api.ui;

import static com.baidu.yunapp.wk.Waits.copy;
import static com.baidu.yunapp.wk.Waits.idle;
import static com.baidu.yunapp.wk.Waits.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;


import com.baidu.gamebooster.boosterengine.booster.data.backend.Backend;
import com.baidu.gamebooster.boosterengine.booster.data.bean.BoosterLocationConfig;
import com.baidu.gamebooster.boosterengine.booster.data.bean.DownloadApp;
import com.baidu.gamebooster.boosterengine.booster.data.bean.InstalledApp;
import com.baidu.gamebooster.boosterengine.booster.data.db.AppDao;
import com.baidu.gamebooster.boosterengine.booster.data.db.AppDatabase;
import com.baidu.gamebooster.boosterengine.booster.data.db.AppTable;
import com.baidu.gamebooster.boosterengine.booster.download.Downloader;
import com.baidu.gamebooster.boosterengine.booster.install.AppInstaller;
import com.baidu.gamebooster.boosterengine.booster.install.core.InstallActivity;
import com.baidu.gamebooster.boosterui.api.BoosterUI;
import com.baidu.gamebooster.boosterui.ui.dlg.BoosterLocationDialogManager;
import com.baidu.yunapp.wk.FreshProcess;
import com.baidu.yunapp.wk.devserver.AppServer;
import com.baidu.yunapp.wk.module.booster.fragment.BoosterMainFragment;
import com.cloudgame.boosterui.R;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The booster's lists, with its backend replaced by AppServer over a copy of the test data.
 */
@RunWith(RobolectricTestRunner.class)
public class BoosterListsTest {

    /**
     * A per-test temporary copy of the test resources; the discover test moves a file inside it.
     */
    private Path data;
    private AppServer server;

    @Before
    public void startServer() throws Exception {
        data = Files.createTempDirectory("server-data");
        copy(new File("src/test/resources/server-data").toPath(), data);
        server = AppServer.start(data.toFile()).pointApp();
        // Points Backend at the local server; stopServer clears the property again.
        System.setProperty(Backend.PROP_SERVER, server.url());
        FreshProcess.start();
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty(Backend.PROP_SERVER);
    }

    @Test
    public void myGamesListsTheInstalledWhitelistedGames() {
        // The third argument is the version code. The third package is installed but is not among
        // the backend's games, so it must stay out of the list.
        install("com.tencent.tmgp.sgame", "王者荣耀", 1);
        install("com.miHoYo.GenshinImpact", "原神", 1);
        install("com.example.notes", "记事本", 1);
        FragmentActivity host = host();
        // The list fills in the background, so the test waits until the last game is shown before
        // reading it.
        waitFor(() -> names(host, R.id.list).contains("原神"));
        List<String> mine = names(host, R.id.list);
        assertTrue(mine.contains("王者荣耀"));
        assertFalse(mine.contains("记事本"));
        // A game of the backend that is neither installed nor downloaded is not one of "my games".
        assertFalse(mine.contains("阴阳师"));
    }

    @Test
    public void discoverListsTheBackendsGamesAndRetriesAfterAFailure() throws Exception {
        // Moving the discover file away makes that request fail, so the list shows its
        // load-failure message.
        Path discover = data.resolve("booster/discover.json");
        Path away = data.resolve("booster/discover.away");
        Files.move(discover, away);
        FragmentActivity host = host();
        // The empty message is a sibling of the list, so it is found through the list's parent.
        TextView message = ((ViewGroup) host.findViewById(R.id.discover_list).getParent()).findViewById(R.id.emptymsg);
        waitFor(() -> message.isShown() && "加载失败，点击重新加载".contentEquals(message.getText()));

        // The file is restored before the click, so the retry that the click starts succeeds and
        // the message hides.
        Files.move(away, discover);
        message.performClick();
        waitFor(() -> names(host, R.id.discover_list).contains("阴阳师"));
        assertFalse(message.isShown());
    }

    @Test
    public void theRegionPickerSavesTheChoiceInTheDatabase() {
        install("com.tencent.tmgp.sgame", "王者荣耀", 2);
        FragmentActivity host = host();
        waitFor(() -> names(host, R.id.list).contains("王者荣耀"));
        View row = row(host, R.id.list, "王者荣耀");
        // The backend's default region for the game.
        assertEquals("香港", ((TextView) row.findViewById(R.id.location_name)).getText().toString());

        // The region button gets its listener only after the row's data has loaded; an earlier
        // click would do nothing.
        waitFor(() -> row.findViewById(R.id.boost_location).hasOnClickListeners());
        row.findViewById(R.id.boost_location).performClick();
        // Lets the bottom sheet show before getLatestDialog reads it.
        idle(Duration.ofMillis(100));
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView regions = sheet.findViewById(R.id.list);
        // A one-element array, so that the polling lambda can hand the found row out.
        View[] japan = new View[1];
        // The regions come from the backend in the background.
        waitFor(() -> {
            // Without a layout pass the list has no child rows. It is measured and laid out in a
            // 1000 by 1000 box on each poll, once the regions have arrived.
            regions.measure(0, 0);
            regions.layout(0, 0, 1000, 1000);
            for (int i = 0; i < regions.getChildCount(); i++) {
                TextView name = regions.getChildAt(i).findViewById(R.id.location_name);
                if ("日本".contentEquals(name.getText())) {
                    japan[0] = regions.getChildAt(i);
                }
            }
            return japan[0] != null;
        });
        japan[0].findViewById(R.id.location_item).performClick();

        // Room refuses the main thread, so each poll queries through offMain.
        AppDao dao = AppDatabase.with(host).appDao();
        waitFor(() -> {
            AppTable saved = offMain(() -> dao.findAppById("com.tencent.tmgp.sgame"));
            return saved != null && "JP".equals(saved.location);
        });
        // The row is looked up again on each poll, because the list may bind a new view for it.
        waitFor(() -> "日本".contentEquals(((TextView) row(host, R.id.list, "王者荣耀")
                .findViewById(R.id.location_name)).getText()));
    }

    @Test
    public void aDownloadedGameIsInstalledThroughTheInstaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Registers 1000 total, free and available blocks for external storage, so any free-space
        // check sees room for the download.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // FileDownloader's download service, as the system would bind it.
        Intent service = new Intent(app, FileDownloadService.SeparateProcessService.class);
        // Creates the download service and takes its binder.
        // setComponentNameAndServiceForBindService then returns that binder to any bindService for
        // the component.
        IBinder binder = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, service)
                .create().get().onBind(service);
        shadowOf(app).setComponentNameAndServiceForBindService(service.getComponent(), binder);
        // On a device that service runs in its own process; this one keeps its own receiver.
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());

        FragmentActivity host = host();
        waitFor(() -> names(host, R.id.discover_list).contains("阴阳师"));
        row(host, R.id.discover_list, "阴阳师").findViewById(R.id.booster).performClick();
        // The first download asks to confirm the package's source.
        ShadowDialog.getLatestDialog().findViewById(R.id.boost_download_btn).performClick();
        // The button's label turns to the install text once the download completes. The file saved
        // in the external cache under the package's name must match the server's APK byte for
        // byte.
        waitFor(() -> "安装".contentEquals(((TextView) row(host, R.id.discover_list, "阴阳师")
                .findViewById(R.id.booster_text)).getText()));
        File apk = new File(app.getExternalCacheDir(), "com.netease.onmyoji.apk");
        assertArrayEquals(Files.readAllBytes(data.resolve("files/booster-onmyoji.apk")), Files.readAllBytes(apk.toPath()));

        // A second click on the same button starts InstallActivity.
        row(host, R.id.discover_list, "阴阳师").findViewById(R.id.booster).performClick();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(InstallActivity.class.getName(), install.getComponent().getClassName());
        ActivityController<InstallActivity> installer = Robolectric.buildActivity(InstallActivity.class, install).setup();
        // The installer writes the package into a session and commits it on its own thread.
        Field executor = InstallActivity.class.getDeclaredField("executor");
        // executor is private, so it is read by reflection. Shutting it down and awaiting
        // termination (10 seconds at most) lets the session write finish before the test goes on.
        executor.setAccessible(true);
        ExecutorService installing = (ExecutorService) executor.get(installer.get());
        installing.shutdown();
        assertTrue(installing.awaitTermination(10, TimeUnit.SECONDS));
        PackageInstaller packageInstaller = installer.get().getPackageManager().getPackageInstaller();
        // Exactly one session was created. Marking it succeeded makes the shadow send the commit's
        // status, which is delivered once the main looper idles.
        assertEquals(1, packageInstaller.getAllSessions().size());
        shadowOf(packageInstaller).setSessionSucceeds(packageInstaller.getAllSessions().get(0).getSessionId());
        shadowOf(Looper.getMainLooper()).idle();
        // The installer's status comes back to the installer (single top), with the status that
        // the system adds, and the installer closes.
        Intent status = shadowOf(app).getNextStartedActivity();
        assertEquals("com.baidu.common.SESSION_API_PACKAGE_INSTALLED", status.getAction());
        assertEquals(InstallActivity.class.getName(), status.getComponent().getClassName());
        // The test adds STATUS_SUCCESS itself and hands the Intent to the same activity through
        // newIntent.
        installer.newIntent(status.putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS));
        assertTrue(installer.get().isFinishing());
    }

    @Test
    public void anApksOfNoApkEndsTheInstallerWithTheFailure() throws Exception {
        // true writes a zip whose only entry is manifest.json, so the package holds no APK.
        installFails(DownloadApp.InstallPkgType.APKS, true);
    }

    @Test
    public void anXapkOfNoApkEndsTheInstallerWithTheFailure() throws Exception {
        installFails(DownloadApp.InstallPkgType.XAPK, true);
    }

    @Test
    public void aLostApkEndsTheInstallerWithTheFailure() throws Exception {
        // false writes nothing, so the file to install does not exist.
        installFails(DownloadApp.InstallPkgType.APK, false);
    }

    /**
     * A downloaded package that holds no APK, or a download that is gone (when not downloaded):
     * the installer shows the failure, closes and leaves no fake progress running.
     */
    private static void installFails(DownloadApp.InstallPkgType type, boolean downloaded) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DownloadApp game = new DownloadApp();
        game.packageName = "com.example.game";
        game.installPkgType = type;
        if (downloaded) {
            // Writes the archive at the path Downloader gives for this game, with a single empty
            // manifest.json entry.
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(Downloader.with(app).getFilePath(game)))) {
                zip.putNextEntry(new ZipEntry("manifest.json"));
            }
        }
        // AppInstaller starts InstallActivity, and the test builds the activity from that started
        // Intent.
        AppInstaller.with(app).install(game);
        ActivityController<InstallActivity> installer =
                Robolectric.buildActivity(InstallActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        Field executor = InstallActivity.class.getDeclaredField("executor");
        executor.setAccessible(true);
        ExecutorService installing = (ExecutorService) executor.get(installer.get());
        installing.shutdown();
        assertTrue(installing.awaitTermination(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("安装失败,解压文件可能已丢失或损坏，请重试", ShadowToast.getTextOfLatestToast());
        assertTrue(installer.get().isFinishing());
        // A next task time of Duration.ZERO means nothing is left scheduled on the main looper, so
        // no progress animation keeps rescheduling itself.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void theBoosterHomeKeepsItsTwoTabsWhenItsViewComesBack() {
        FragmentActivity host = host();
        Fragment main = host.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Detaching and re-attaching destroys and recreates the fragment's view; the pager must
        // still have two pages afterwards.
        host.getSupportFragmentManager().beginTransaction().detach(main).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(main).commitNow();
        assertEquals(2, ((ViewPager) host.findViewById(R.id.main_view_pager)).getAdapter().getCount());
    }

    @Test
    public void theRegionPickerLeavesOutARegionTheConfigLacks() {
        InstalledApp game = new InstalledApp();
        // The game allows HK and US but the config holds only HK, so the picker must show a single
        // row.
        game.locations = List.of("HK", "US");
        BoosterLocationConfig.BoosterLocation hk = new BoosterLocationConfig.BoosterLocation();
        hk.key = "HK";
        hk.name = "香港";
        // The callback does nothing, since no region is picked.
        BoosterLocationDialogManager.showBottomDialog(host(), List.of(hk), game, location -> { });
        RecyclerView regions = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        regions.measure(0, 0);
        regions.layout(0, 0, 1000, 1000);
        assertEquals(1, regions.getChildCount());
    }

    static FragmentActivity host() {
        // setup drives the activity to resumed before BoosterUI is told about it.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BoosterUI.onApplicationCreate(RuntimeEnvironment.getApplication(), activity.getPackageName());
        BoosterUI.onMainActivityCreate(activity);
        // commitNow adds the fragment at once, and idling the looper then runs the work that its
        // start posted.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new BoosterMainFragment()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The names on the rows of one of the booster's lists.
     */
    public static List<String> names(Activity activity, int listId) {
        List<String> names = new ArrayList<>();
        RecyclerView list = activity.findViewById(listId);
        // A missing list yields an empty result instead of failing, so waitFor can poll before the
        // list exists. Only rows already laid out are read.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    /**
     * Unlike names, this expects the list to exist and throws AssertionError when no laid-out row
     * has that name.
     */
    public static View row(Activity activity, int listId, String name) {
        RecyclerView list = activity.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    public static void install(String pkg, String label, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        // The version name is the code as text; for example, 2 gives "2". The label is set as
        // nonLocalizedLabel, so no resources are needed to read it.
        info.versionName = String.valueOf(versionCode);
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Room refuses the main thread.
     */
    public static <T> T offMain(Callable<T> query) {
        // Any failure, the query's own included, becomes an AssertionError, so callers inside
        // lambdas need not handle checked exceptions.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            return executor.submit(query).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        } finally {
            executor.shutdown();
        }
    }

    /**
     * Texts of every shown TextView in the window, in depth-first order.
     */
    static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        addTexts(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void addTexts(View view, List<String> texts) {
        // Only shown TextViews are collected; ViewGroups are walked child by child, and other
        // views add nothing.
        if (view instanceof TextView) {
            if (view.isShown()) {
                texts.add(((TextView) view).getText().toString());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                addTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
