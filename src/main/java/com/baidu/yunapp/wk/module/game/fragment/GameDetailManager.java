package com.baidu.yunapp.wk.module.game.fragment;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;

import com.baidu.gamebox.common.utils.LogHelper;
import com.baidu.yunapp.wk.module.game.HomeDataManager;
import com.baidu.yunapp.wk.module.game.model.Game;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import core.common.utils.app.AppContextProvider;

/**
 * Download state of the game detail page's APK button. It keeps the button status of the game on
 * screen (0 download, 1 install, 2 open), the ids of the games whose APK is downloading, and the
 * page's handler. It listens to the system DownloadManager's completion broadcast: a finished
 * download is matched to a downloading game by the game's download url (from HomeDataManager);
 * when that game is the one on screen, its status becomes install and the handler gets
 * {@link #MSG_DOWNLOAD_FINISHED}.
 */
public class GameDetailManager {
    public static final String TAG = "GameDetailManager";

    public static final int STATUS_DOWNLOAD = 0;
    public static final int STATUS_INSTALL = 1;
    public static final int STATUS_OPEN = 2;

    /** Message sent to the page's handler when the APK of the game on screen has downloaded. */
    public static final int MSG_DOWNLOAD_FINISHED = 1;

    private static volatile GameDetailManager sInstance;

    private final Set<Integer> mLoadingGames = Collections.synchronizedSet(new HashSet<Integer>());
    private Handler mHandler;
    private BroadcastReceiver mReceiver;
    private int mStatus = STATUS_DOWNLOAD;
    private int mCurGameId;

    private GameDetailManager() {
    }

    public static GameDetailManager getInstance() {
        if (sInstance == null) {
            synchronized (GameDetailManager.class) {
                if (sInstance == null) {
                    sInstance = new GameDetailManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Starts listening for finished downloads (once, for the life of the process).
     */
    public synchronized void addReceiver() {
        if (mReceiver != null) {
            return;
        }
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                onDownloadComplete(context, id);
            }
        };
        // The broadcast comes from the system's download provider, another process.
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        Context ctx = AppContextProvider.getContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ctx.registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            ctx.registerReceiver(mReceiver, filter);
        }
    }

    public void addHandler(Handler handler) {
        mHandler = handler;
    }

    public void removeHandler() {
        mHandler = null;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public void setCurGameID(int gameId) {
        mCurGameId = gameId;
    }

    /**
     * Marks the game's APK as downloading until its download finishes.
     */
    public void setGameDownLoading(int gameId) {
        mLoadingGames.add(gameId);
    }

    public boolean getGameLoading(int gameId) {
        return mLoadingGames.contains(gameId);
    }

    private void onDownloadComplete(Context context, long downloadId) {
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        String url = null;
        boolean success = false;
        Cursor cursor = null;
        try {
            cursor = dm.query(new DownloadManager.Query().setFilterById(downloadId));
            if (cursor != null && cursor.moveToFirst()) {
                url = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_URI));
                success = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
                        == DownloadManager.STATUS_SUCCESSFUL;
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "onDownloadComplete() query error", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        LogHelper.d(TAG, "onDownloadComplete() id = %d, url = %s, success = %b", downloadId, url,
                success);
        if (url == null) {
            return;
        }

        Integer finished = null;
        synchronized (mLoadingGames) {
            for (Integer gameId : mLoadingGames) {
                Game.GameDetail game = HomeDataManager.INSTANCE.getGameInfoFromId(gameId);
                if (game != null && url.equals(game.getDownloadUrl())) {
                    finished = gameId;
                    break;
                }
            }
            if (finished != null) {
                mLoadingGames.remove(finished);
            }
        }
        if (finished == null || !success || finished != mCurGameId) {
            return;
        }
        mStatus = STATUS_INSTALL;
        Handler handler = mHandler;
        if (handler != null) {
            handler.sendEmptyMessage(MSG_DOWNLOAD_FINISHED);
        }
    }
}
