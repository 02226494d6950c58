/*
 * Builds one cloud game session for the tests. It copies the test server data into a temp
 * directory, starts the server replacement over that copy, starts a fresh process and reports
 * connected Wi-Fi as the active network. game() rewrites gamebox/games.json in the copy and
 * returns this for chaining, so edits come before open(). open() launches the running activity for
 * a package, and firstFrame() drives the play surface's frame event until the activity reports
 * play success. stop() tears down the last opened activity, if any, and then the server.
 */
package com.baidu.gamebox.module.cloudphone;

import static com.baidu.yunapp.wk.Waits.copy;
import static com.baidu.yunapp.wk.Waits.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.baidu.gamebox.module.cloudgame.GameManager;
import com.baidu.yunapp.wk.FreshProcess;
import com.baidu.yunapp.wk.devserver.AppServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * A cloud game session for the tests of its parts: the app's server replacement over a copy of the
 * test data (whose games' cloud fields a test may change first), on Wi-Fi, in a fresh process.
 */
public final class SessionRun {
    /**
     * Package of the game that QuitAdTest opens. game() needs its package to be a key of
     * games.json, because for a missing key getAsJsonObject yields null and the edit throws
     * NullPointerException.
     */
    public static final String STAR = "com.example.game.starvoyage";

    /**
     * Each run gets its own temp copy, so game() rewrites it and never the files under
     * src/test/resources.
     */
    public final Path data;
    public final AppServer server;
    private ActivityController<CloudPhoneRunningActivity> mSession;

    public SessionRun() throws Exception {
        data = Files.createTempDirectory("server-data");
        copy(new File("src/test/resources/server-data").toPath(), data);
        server = AppServer.start(data.toFile()).pointApp();
        FreshProcess.start();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Arguments are detailed state, network type, subtype 0, available true and state, which
        // gives a connected, available Wi-Fi network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Sets a cloud field of the game in the server's data ("setting" fields are merged).
     */
    public SessionRun game(String pkg, String field, String json) throws Exception {
        Path file = data.resolve("gamebox/games.json");
        // The whole file is parsed, edited in memory and written back in compact form at the end,
        // which drops its earlier formatting.
        JsonObject games = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        JsonObject game = games.getAsJsonObject(pkg);
        // json must be a JSON object, or getAsJsonObject throws IllegalStateException before
        // anything is written.
        JsonObject value = JsonParser.parseString(json).getAsJsonObject();
        if ("setting".equals(field)) {
            // Each top-level key of value is added to the existing setting object, replacing only
            // keys of the same name: {"a":1} over {"a":0,"b":2} gives {"a":1,"b":2}.
            value.entrySet().forEach(e -> game.getAsJsonObject("setting").add(e.getKey(), e.getValue()));
        } else {
            // Any other field is replaced whole by value.
            game.add(field, value);
        }
        Files.writeString(file, games.toString());
        return this;
    }

    public CloudPhoneRunningActivity open(String pkg) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloudPhoneRunningActivity.class)
                .putExtra(GameManager.EXTRA_PKG, pkg);
        // setup() runs the activity through create, start and resume to visible. The controller is
        // kept so stop() can tear it down, and a second open() replaces it, so only the latest
        // activity is torn down.
        mSession = Robolectric.buildActivity(CloudPhoneRunningActivity.class, intent).setup();
        return mSession.get();
    }

    /**
     * The decoder's first frame reaches the play surface (what the GPU does on a phone).
     */
    public static void firstFrame(CloudPhoneRunningActivity activity) {
        // Calls SurfaceTexture's static postEventFromNative with a weak reference to the play
        // fragment's texture, the path by which the platform signals that a frame is available.
        ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
                ReflectionHelpers.ClassParameter.from(WeakReference.class, new WeakReference<>(activity.mPlayFragemnt.surfaceTexture)));
        // Returns only after the frame has made the activity set mPlaySuccessed, or when the wait
        // gives up.
        waitFor(() -> activity.mPlaySuccessed);
    }

    public void stop() {
        if (mSession != null) {
            // The activity is paused, stopped and destroyed in lifecycle order before the server
            // it talks to goes away.
            mSession.pause().stop().destroy();
        }
        server.stop();
    }
}
