package com.baidu.gamebox.module.cloudgame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.baidu.gamebox.common.base.ServerUrl;
import com.baidu.gamebox.common.utils.DeviceUtils;
import com.baidu.gamebox.common.utils.LogHelper;
import com.baidu.gamebox.module.cloudgame.model.AppSettingInfo;
import com.baidu.gamebox.module.cloudgame.model.GameInfo;
import com.baidu.gamebox.module.cloudphone.model.DeviceInfo;
import com.baidu.gamebox.module.cloudphone.model.GameQualityInfo;
import com.baidu.gamebox.module.queue.QueueManager;
import com.daldato.optimizer.threadpool.DxOptThreadPool;
import com.daldato.optimizer.utils.HttpUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Entry to cloud play: starts the cloud-phone play page (CloudPhoneRunningActivity) for a game,
 * which then fetches the game, gets a device and runs the session. A queue launch plays the game
 * that QueueManager queued for.
 * <p>
 * The game and its settings come from the cloud-game server ({@code ServerUrl.GAME_HOST}):
 * "game/info" and "game/setting" with the package and the CUID, each answering
 * {"response": {...}} ({"response": null} for a game the server does not know); "device/release"
 * gives back a game's device.
 */
public class GameManager {
    public static final String TAG = "GameManager";

    /**
     * The play page, named by class name: it starts only where it is built and registered. Where
     * it is not, the start fails and playGame returns false.
     */
    public static final String PLAY_PAGE =
            "com.baidu.gamebox.module.cloudphone.CloudPhoneRunningActivity";

    /** Extras the play page reads: the package, a retry flag and a queue launch flag. */
    public static final String EXTRA_PKG = "extra.params";
    public static final String EXTRA_FROM_QUEUE = "extra.from";
    /** The host's per-game switches for account login and the motion sensor. */
    public static final String EXTRA_ACCOUNT_ENABLE = "extra.account_enable";
    public static final String EXTRA_SENSOR_SWITCH = "extra.sensor_switch";

    /**
     * Hears the games change (a game played, the history reloaded).
     */
    public interface Listener {
        void onGamesChanged();

        void onFileCountChanged(int fileCount);
    }

    private static volatile GameManager sInstance;

    /** Most games kept in the play history. */
    private static final int HISTORY_SIZE = 50;

    private final List<Listener> mListeners = new CopyOnWriteArrayList<>();

    private final Context mContext;
    private final Map<String, GameInfo> mGames = new ConcurrentHashMap<>();
    private volatile GameInfo mLastPlayingErrorGame;

    private GameManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static GameManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (GameManager.class) {
                if (sInstance == null) {
                    sInstance = new GameManager(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Plays a game in the cloud with the host's switches for it.
     *
     * @param pkg           game package
     * @param from          entry, for the log
     * @param fromQueue     true when the queue already holds a device for this game
     * @param accountEnable whether the game may use the player's own account
     * @param sensorSwitch  whether the motion sensor is passed through
     * @return true if the play page was started
     */
    public boolean playGame(Context context, String pkg, String from, boolean fromQueue,
                            boolean accountEnable, boolean sensorSwitch) {
        Intent intent = buildPlayIntent(context, pkg, fromQueue);
        intent.putExtra(EXTRA_ACCOUNT_ENABLE, accountEnable);
        intent.putExtra(EXTRA_SENSOR_SWITCH, sensorSwitch);
        return startPlayPage(context, intent, from);
    }

    /**
     * Plays a game in the cloud with the server's settings for it.
     *
     * @return true if the play page was started
     */
    public boolean playGame(Context context, String pkg, String from) {
        return startPlayPage(context, buildPlayIntent(context, pkg, false), from);
    }

    /**
     * Plays the game whose queue turn has come, on the device the queue holds.
     *
     * @return true if the play page was started, false when no game is queued
     */
    public boolean playGame(Context context, String from) {
        GameInfo gameInfo = QueueManager.getInstance(context).getGameInfo();
        if (gameInfo == null) {
            LogHelper.e(TAG, "playGame() no queued game, from = %s", from);
            return false;
        }
        return startPlayPage(context, buildPlayIntent(context, gameInfo.getPkgName(), true), from);
    }

    private Intent buildPlayIntent(Context context, String pkg, boolean fromQueue) {
        Intent intent = new Intent();
        intent.setClassName(context, PLAY_PAGE);
        intent.putExtra(EXTRA_PKG, pkg);
        intent.putExtra(EXTRA_FROM_QUEUE, fromQueue);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    private boolean startPlayPage(Context context, Intent intent, String from) {
        LogHelper.d(TAG, "startPlayPage() pkg = %s, from = %s",
                intent.getStringExtra(EXTRA_PKG), from);
        try {
            context.startActivity(intent);
            addHistory(intent.getStringExtra(EXTRA_PKG));
            return true;
        } catch (Exception e) {
            LogHelper.e(TAG, "startPlayPage() error", e);
            return false;
        }
    }

    /**
     * Plays the game from the older shell's detail page.
     */
    public boolean playGame(Activity activity, GameInfo gameInfo) {
        return playGame(activity, gameInfo.getPkgName(), "detail");
    }

    public void addListener(Listener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    /**
     * Puts the played game first in the history kept in the app's preferences.
     */
    private void addHistory(String pkg) {
        if (pkg == null) {
            return;
        }
        List<String> history = historyPackages();
        history.remove(pkg);
        history.add(0, pkg);
        while (history.size() > HISTORY_SIZE) {
            history.remove(history.size() - 1);
        }
        mContext.getSharedPreferences("gamebox_history", Context.MODE_PRIVATE).edit()
                .putString("pkgs", new JSONArray(history).toString()).apply();
        for (Listener listener : mListeners) {
            listener.onGamesChanged();
        }
    }

    private List<String> historyPackages() {
        List<String> pkgs = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(mContext.getSharedPreferences("gamebox_history", Context.MODE_PRIVATE)
                    .getString("pkgs", "[]"));
            for (int i = 0; i < array.length(); i++) {
                pkgs.add(array.getString(i));
            }
        } catch (JSONException e) {
            LogHelper.e(TAG, "historyPackages() bad history", e);
        }
        return pkgs;
    }

    /**
     * The games played on this device, the last played first, as the server tells them (off the
     * main thread); a game the server does not know, or can't tell now, is left out.
     */
    public List<GameInfo> getHistoryGames() {
        List<GameInfo> games = new ArrayList<>();
        for (String pkg : historyPackages()) {
            GameInfo game = mGames.get(pkg);
            if (game == null) {
                try {
                    game = fetchGame(pkg);
                } catch (IOException e) {
                    LogHelper.e(TAG, "getHistoryGames() " + pkg, e);
                }
            }
            if (game != null) {
                games.add(game);
            }
        }
        return games;
    }

    /**
     * @return the game as known in this process (fetched or in the history), or null
     */
    public GameInfo getGame(String pkg) {
        return getGameByCache(pkg);
    }

    /**
     * @return the game as last fetched in this process, or null
     */
    public GameInfo getGameByCache(String pkg) {
        return pkg != null ? mGames.get(pkg) : null;
    }

    /**
     * Fetches the game from the server (off the main thread).
     *
     * @return the game, or null when the server does not know it
     * @throws IOException when the server can't be reached or answers badly
     */
    public GameInfo fetchGame(String pkg) throws IOException {
        JSONObject response = request("game/info", pkg);
        GameInfo gameInfo = response != null ? GameInfo.fromJson(response) : null;
        if (gameInfo != null) {
            mGames.put(pkg, gameInfo);
        }
        return gameInfo;
    }

    /**
     * Fetches the game's settings from the server (off the main thread).
     *
     * @return the settings, or null when they can't be had
     */
    public AppSettingInfo fetchAppSettingInfo(GameInfo gameInfo) {
        try {
            JSONObject response = request("game/setting", gameInfo.getPkgName());
            return response != null ? AppSettingInfo.fromJson(response) : null;
        } catch (IOException e) {
            LogHelper.e(TAG, "fetchAppSettingInfo() failed", e);
            return null;
        }
    }

    private JSONObject request(String path, String pkg) throws IOException {
        String params = HttpUtils.encodeParam("pkg", pkg) + "&cuid=" + DeviceUtils.getCUID();
        String body = HttpUtils.requestWithParams(mContext, ServerUrl.GAME_HOST + path, params);
        try {
            return new JSONObject(body).optJSONObject("response");
        } catch (JSONException e) {
            throw new IOException("bad answer of " + path, e);
        }
    }

    public GameInfo getLastPlayingErrorGame() {
        return mLastPlayingErrorGame;
    }

    /**
     * Keeps the game whose play broke, so that a retry can take its device again; null clears it.
     */
    public void setLastPlayingErrorGame(GameInfo gameInfo) {
        mLastPlayingErrorGame = gameInfo;
    }

    /**
     * Gives the game's device back to the server.
     */
    public void exitGame(final GameInfo gameInfo) {
        final DeviceInfo deviceInfo = gameInfo.getDeviceInfo();
        if (deviceInfo == null || deviceInfo.getDeviceId() == null) {
            return;
        }
        DxOptThreadPool.getInstance().addBkgTask(new Runnable() {
            @Override
            public void run() {
                try {
                    String params = "pkg=" + gameInfo.getPkgName() + "&deviceId=" + deviceInfo.getDeviceId()
                            + "&cuid=" + DeviceUtils.getCUID();
                    HttpUtils.requestWithParams(mContext, ServerUrl.GAME_HOST + "device/release", params);
                } catch (IOException e) {
                    LogHelper.e(TAG, "exitGame() failed", e);
                }
            }
        });
    }

    /**
     * The stream quality of a session as the device reports its changes, starting from the
     * quality that play started with.
     */
    public static class GameQualityHandle {
        public int quality;
        public int bitrate;
        public int fps;
        public int encode;
        public int maxIdr;
        public int width;
        public int height;

        public static GameQualityHandle init(GameQualityInfo info) {
            GameQualityHandle handle = new GameQualityHandle();
            handle.quality = info.getPicQuality().ordinal();
            handle.bitrate = info.getBitRate();
            handle.fps = info.getMaxFrameRate();
            handle.encode = info.getCompressionType().ordinal();
            handle.maxIdr = info.getGOP();
            return handle;
        }

        public void onQualityChange(int quality) {
            this.quality = quality;
        }

        public void onBitrateChange(int bitrate) {
            this.bitrate = bitrate;
        }

        public void onFPSChange(int fps) {
            this.fps = fps;
        }

        public void onEncodeChange(int encode) {
            this.encode = encode;
        }

        public void onMaxIdrChange(int maxIdr) {
            this.maxIdr = maxIdr;
        }

        public void onResolutionChange(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
