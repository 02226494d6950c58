/*
 * Process-wide singleton, bound to the application context, that wires the download and video
 * cards and resolves a game's download address. A card is set up by an init call, which returns a
 * holder whose views are looked up once and reused when the holder is passed back. The card is
 * then filled and given listeners that hide it before running the caller's action. Billed
 * addresses are fetched on a worker thread into a concurrent map keyed by package name, which
 * getDownloadUrl reads on any thread. syncTask connects a download task to the core download
 * engine's entry for a key.
 */
package com.baidu.gamebox.module.download;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.gamebox.R;
import com.baidu.gamebox.common.base.ImageDownloader;
import com.baidu.gamebox.common.base.ServerUrl;
import com.baidu.gamebox.common.utils.DeviceUtils;
import com.baidu.gamebox.common.utils.LogHelper;
import com.baidu.gamebox.module.cloudgame.model.GameInfo;
import com.daldato.download.api.DownloadTask;
import com.daldato.download.core.DownloadInfo;
import com.daldato.optimizer.threadpool.DxOptThreadPool;
import com.daldato.optimizer.utils.HttpUtils;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The cards over play that lead to the game's download or to a rewarded video, and the billed
 * download address of a game ({@code ServerUrl.GAME_HOST + "game/billUrl"}).
 */
public class DownloadManager {
    public static final String TAG = "DownloadManager";

    /** Why the download is offered: no device, play broke, or the play time is over. */
    public enum DownloadType {
        DEVICE_FAIL,
        PLAY_ERROR,
        TIME_OUT
    }

    public interface DownloadCallback {
        void onBillUrlResult();
    }

    public static class DownloadViewHolder {
        View card;
        ImageView icon;
        TextView title;
        View close;
        View download;
    }

    public static class PlayAdViewHolder {
        View card;
        TextView text;
        View close;
        View icon;
    }

    /**
     * Declared volatile so the double-checked creation in getInstance publishes a fully built
     * instance to other threads.
     */
    private static volatile DownloadManager sInstance;

    private final Context mContext;
    /**
     * Maps package name to billed address. It is written from the worker thread of
     * requestBillDownloadUrl and read by getDownloadUrl, hence a concurrent map. Entries are never
     * removed here, so a fetched address stays in use for the life of the process.
     */
    private final Map<String, String> mBillUrls = new ConcurrentHashMap<>();

    private DownloadManager(Context context) {
        // The application context is kept so the singleton holds no activity alive.
        mContext = context.getApplicationContext();
    }

    public static DownloadManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (DownloadManager.class) {
                if (sInstance == null) {
                    sInstance = new DownloadManager(context);
                }
            }
        }
        return sInstance;
    }

    public DownloadViewHolder initDownloadView(View card, DownloadViewHolder holder) {
        // A missing card gives null, and nothing is shown.
        if (card == null) {
            return null;
        }
        if (holder == null) {
            holder = new DownloadViewHolder();
            holder.card = card;
            holder.icon = card.findViewById(R.id.download_card_icon);
            holder.title = card.findViewById(R.id.download_card_title);
            holder.close = card.findViewById(R.id.download_card_close);
            holder.download = card.findViewById(R.id.download_card_btn);
        }
        // The card is shown on each call, also when a holder is reused.
        card.setVisibility(View.VISIBLE);
        return holder;
    }

    public void setDownloadCardInfo(GameInfo gameInfo, DownloadViewHolder holder) {
        holder.title.setText(mContext.getString(R.string.gb_download_card_title, gameInfo.getName()));
        new ImageDownloader(mContext).download(gameInfo.getIconUrl(), holder.icon);
    }

    public void setDownloadCloseListener(final DownloadViewHolder holder, final View.OnClickListener listener) {
        holder.close.setOnClickListener(hiding(holder.card, listener));
    }

    public void setDownloadListener(final DownloadViewHolder holder, final View.OnClickListener listener) {
        holder.download.setOnClickListener(hiding(holder.card, listener));
    }

    public PlayAdViewHolder initPlayAdView(View card, PlayAdViewHolder holder) {
        if (card == null) {
            return null;
        }
        if (holder == null) {
            holder = new PlayAdViewHolder();
            holder.card = card;
            holder.text = card.findViewById(R.id.play_ad_card_text);
            holder.close = card.findViewById(R.id.play_ad_card_close);
            holder.icon = card.findViewById(R.id.play_ad_card_icon);
        }
        card.setVisibility(View.VISIBLE);
        return holder;
    }

    /**
     * @param playTime seconds a video adds
     * @param remind   seconds left in which to watch it
     */
    public void setPlayAdCardInfo(PlayAdViewHolder holder, int playTime, int remind) {
        // playTime is turned into whole minutes by integer division, so 90 seconds shows as 1;
        // remind is passed in seconds as it is.
        holder.text.setText(mContext.getString(R.string.gb_play_ad_card_text, remind, playTime / 60));
    }

    public void setAdCardCloseListener(PlayAdViewHolder holder, View.OnClickListener listener) {
        holder.close.setOnClickListener(hiding(holder.card, listener));
    }

    public void setAdCardIconListener(PlayAdViewHolder holder, View.OnClickListener listener) {
        holder.icon.setOnClickListener(hiding(holder.card, listener));
    }

    private static View.OnClickListener hiding(final View card, final View.OnClickListener listener) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card hides before the caller's listener runs, and hides even when that
                // listener is null.
                card.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        };
    }

    /**
     * Asks the server for the game's download address under the billing id; the callback hears
     * when an address came (on a worker thread).
     */
    public void requestBillDownloadUrl(final String billing, final GameInfo gameInfo, final DownloadCallback callback) {
        DxOptThreadPool.getInstance().addBkgTask(new Runnable() {
            @Override
            public void run() {
                try {
                    // Query string of the billing id, the package and the value of
                    // DeviceUtils.getCUID(); the first two go through HttpUtils.encodeParam.
                    String params = HttpUtils.encodeParam("billing", billing) + "&"
                            + HttpUtils.encodeParam("pkg", gameInfo.getPkgName()) + "&cuid=" + DeviceUtils.getCUID();
                    String body = HttpUtils.requestWithParams(mContext, ServerUrl.GAME_HOST + "game/billUrl", params);
                    JSONObject response = new JSONObject(body).optJSONObject("response");
                    // A body without a response object or url gives an empty string, so nothing is
                    // cached and the callback is not called.
                    String url = response != null ? response.optString("url") : "";
                    if (!url.isEmpty()) {
                        mBillUrls.put(gameInfo.getPkgName(), url);
                        // Called on the worker thread only after an address was stored, so
                        // getDownloadUrl returns it from then on. A failed request only logs and
                        // never calls back.
                        callback.onBillUrlResult();
                    }
                } catch (Exception e) {
                    LogHelper.e(TAG, "requestBillDownloadUrl() failed", e);
                }
            }
        });
    }

    /**
     * @return the billed download address of the game, else its own, else null
     */
    public String getDownloadUrl(GameInfo gameInfo) {
        String url = mBillUrls.get(gameInfo.getPkgName());
        // A billed address wins over the game's own download address, whichever of the two became
        // known first.
        return url != null ? url : gameInfo.getOriginalDownloadUrl();
    }

    /**
     * Binds the task to the APK download of that package (com.daldato.download), so that it hears
     * its progress and states.
     */
    public void syncTask(DownloadTask task, String key) {
        com.daldato.download.core.DownloadManager core = DownloadHelper.getDownloadManager(mContext);
        DownloadInfo info = core.find(key);
        // The task is attached even when the engine knows no download under that key; in that case
        // it gets null and no listener is added.
        task.attach(info);
        if (info != null) {
            core.addListener(info, task);
        }
    }
}
