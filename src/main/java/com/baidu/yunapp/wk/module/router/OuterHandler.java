/*
 * Sends an external address to an app screen or task, chosen by its "action" query parameter, and
 * reads each task's own parameters from the same Uri. handleInternal calls one private launcher
 * per action. Launchers that can fail return a boolean, and the others count as succeeded. That
 * flag becomes the callback code, 200 or 500. Any exception from a launcher, such as one from a
 * non-numeric game id, is caught in one place and also reported as 500. The public static getQuery
 * helpers read a parameter, with an optional fallback.
 */
package com.baidu.yunapp.wk.module.router;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.sankuai.waimai.router.core.UriCallback;
import com.sankuai.waimai.router.core.UriHandler;

import com.baidu.gamebox.common.utils.LogHelper;
import com.baidu.gamebox.common.utils.ToastUtils;
import com.baidu.yunapp.wk.home.HomeTabActivity;
import com.baidu.yunapp.wk.module.game.DataPack;
import com.baidu.yunapp.wk.module.game.GameDetailActivity;
import com.baidu.yunapp.wk.module.game.HomeDataManager;
import com.baidu.yunapp.wk.module.game.WKGameManager;
import com.baidu.yunapp.wk.module.msgbox.MessageBoxManager;
import com.baidu.yunapp.wk.module.passport.vip.VipHelper;
import com.baidu.yunapp.wk.module.swan.SwanManager;
import com.baidu.yunapp.wk.home.WebActivity;
import com.baidu.yunapp.wk.utils.DownloadUtils;
import com.sankuai.waimai.router.core.UriRequest;

//外部路由
public class OuterHandler extends UriHandler {
    public static final String TAG = "OuterHandler";

    //默认来源类型
    public static final String DEF_FROM = "scheme";
    //来源参数名
    public static final String KEY_FROM = "from";
    //动作参数名
    public static final String KEY_ACTION = "action";

    /**
     * Claims every request, so an action it does not know is settled in handleInternal and is
     * never left for another handler.
     */
    @Override
    public boolean shouldHandle(@NonNull UriRequest request) {
        return true;
    }

    @Override
    public void handleInternal(@NonNull UriRequest request,
                                  @NonNull final UriCallback callback) {
        LogHelper.d(TAG, "handle = " + request);
        try {
            Context context = request.getContext();
            Uri uri = request.getUri();
            // A missing action is treated like "launch". An action that matches no branch does
            // nothing and still completes with 200, because success starts out true.
            String action = uri.getQueryParameter(KEY_ACTION);
            // from falls back to "scheme" only when the parameter is absent. A from that is
            // present but empty stays empty.
            String from = getQuery(uri, KEY_FROM, DEF_FROM);
            boolean success = true;
            if (action == null || TextUtils.equals(action, "launch")) {
                launchMain(context, uri);
            } else if (TextUtils.equals(action, "browse")) {
                launchBrowser(context, uri);
            } else if (TextUtils.equals(action, "gameplay")) {
                success = playGame(context, uri, from);
            } else if (TextUtils.equals(action, "msgbox")) {
                success = launchMsgBox(context, uri);
            }else if (TextUtils.equals(action, "vipcenter")) {
                success = launchVipCenter(context, uri, from);
            }else if (TextUtils.equals(action, "download")) {
                success = downLoadFile(context, uri);
            } else if (TextUtils.equals(action, "game_detail")) {
                launchDetail(context, uri);
            } else if (TextUtils.equals(action, "swan")) {
                launchSwan(uri, 1);
            } else if (TextUtils.equals(action, "swan_game")) {
                launchSwan(uri, 2);
            }

            if (success) {
                callback.onComplete(200);
            } else {
                callback.onComplete(500);
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "error", e);
            callback.onComplete(500);
        }
    }

    /**
     * Opens the home tab screen in a new task. A non-empty tabId is passed as the extra
     * "extra.frag", and an empty or missing tabId adds no extra.
     */
    private void launchMain(Context context, Uri uri) {
        String fragName = uri.getQueryParameter("tabId");
        Intent intent = new Intent(context, HomeTabActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!TextUtils.isEmpty(fragName)) {
            intent.putExtra("extra.frag", fragName);
        }
        context.startActivity(intent);
    }

    private void launchDetail(Context context, Uri uri) {
        String id = uri.getQueryParameter("game_id");
        // A missing or non-numeric game_id makes parseInt throw, and handleInternal catches that
        // and completes with 500.
        int gameId = Integer.parseInt(id);
        String pkg = HomeDataManager.INSTANCE.getPkgFromId(gameId);
        // An id with no known package opens no screen. DataPack.notYunGame is called instead, and
        // the request still completes with 200.
        if (pkg == null) {
            DataPack.INSTANCE.notYunGame();
        } else {
            Intent intent = new Intent(context, GameDetailActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("game_id", gameId);
            context.startActivity(intent);
        }
    }

    /**
     * type is 1 for the "swan" action and 2 for "swan_game". A missing page is sent as an empty
     * string, while ak is passed on even when it is null.
     */
    private void launchSwan(Uri uri, int type) {
        String ak = uri.getQueryParameter("ak");
        String page = uri.getQueryParameter("page");
        if (page == null) {
            page = "";
        }
        SwanManager.Companion.getInstance().jump(ak, page, type);
    }


    // 自定义播放游戏的协议格式
    private boolean playGame(Context context, Uri uri, String from) {
        // A missing or empty pkg returns false, so the request completes with 500 without calling
        // the game manager.
        String pkg = getQuery(uri, "pkg");
        if (!TextUtils.isEmpty(pkg)) {
            return WKGameManager.getInstance(context).playGame(pkg, from);
        }

        return false;
    }

    /**
     * The uri is not read, and only from is passed on to VipHelper.
     */
    private boolean launchVipCenter(Context context, Uri uri, String from) {
        return VipHelper.launchVip(context, from);
    }

    private boolean downLoadFile(Context context, Uri uri) {
        String title = uri.getQueryParameter("title");
        String url = uri.getQueryParameter("url");
        // Only a non-empty url ending in ".apk" is downloaded, and anything else returns false and
        // completes with 500. For example, a url ending "a.apk" qualifies and one ending "a.zip"
        // does not.
        if (!TextUtils.isEmpty(url) && url.endsWith(".apk")) {
            // A url containing this marker on a device below API 21 shows a long toast instead of
            // downloading. It returns true, so the request still completes with 200.
            if (url.indexOf("deyou-MaiLiang") != -1 && Build.VERSION.SDK_INT < 21) {
                ToastUtils.toast(context, "系统版本号过低，暂不支持下载", Toast.LENGTH_LONG).show();
                return true;
            }

            return DownloadUtils.downloadUrl(url, title);
        }
        return false;
    }

    //打开消息中心
    private boolean launchMsgBox(Context context, Uri uri) {
        // msgId is null when the parameter is absent, and it is passed on unchanged.
        String msgId = uri.getQueryParameter("msgId");
        return MessageBoxManager.launchMessageCenter(context, msgId);
    }

    /**
     * Returns nothing, so the browse action completes with 200 even when the url is missing or is
     * not a network address.
     */
    private void launchBrowser(Context context, Uri uri) {
        String title = uri.getQueryParameter("title");
        String url = uri.getQueryParameter("url");
        // Only web pages: a file, content or javascript address of a link is not loaded.
        if (URLUtil.isNetworkUrl(url)) {
            WebActivity.start(context, url, title);
        }
    }

    public static String getQuery(Uri uri, String name) {
        return getQuery(uri, name, null);
    }

    /**
     * Returns the raw parameter whenever it exists, including an empty string, and uses def only
     * when the name is absent. For example, with "?from=" the result for "from" is "", not
     * "scheme".
     */
    public static String getQuery(Uri uri, String name, String def) {
        String v = uri.getQueryParameter(name);
        if (v != null) {
            return v;
        }
        return def;
    }

}
