/*
 * Makes static HTTP calls for the game catalog and parses their responses. requestGame sends a
 * Basic-auth request, and parseData turns the data object's apps and extraApps arrays into groups
 * keyed by id, plus an optional global config. requestGameY and gameDetail map the newer endpoints
 * straight onto Game models with Gson, and requestGameRecommend sends a URL-encoded cuid and
 * count. Every request starts from getBaseHttpRequstConfig, and each method returns null when the
 * request throws an IOException.
 */
package com.baidu.yunapp.wk.module.game;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.baidu.gamebox.common.base.ServerUrl;
import com.baidu.gamebox.common.utils.DeviceUtils;
import com.baidu.gamebox.common.utils.LogHelper;
import com.baidu.yunapp.wk.base.WKServerUrl;
import com.baidu.yunapp.wk.module.game.model.Game;
import com.baidu.yunapp.wk.module.game.model.GameGlobalConfig;
import com.baidu.yunapp.wk.module.game.model.GameRecommend;
import com.baidu.yunapp.wk.module.game.model.Group;
import com.baidu.yunapp.wk.module.game.model.HomePage;
import com.daldato.optimizer.utils.HttpUtils;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏列表请求
 */
public class WKGameRequest {

    /**
     * 处理请求结果，组装数据
     *
     * @param json json数据
     * @return WKGameConfig
     */
    public static WKGameConfig parseData(String json) {
        // The result is never null: a JSON error returns whatever groups were parsed before it,
        // with a null global config.
        Map<Integer, Group> games = new HashMap<>();
        GameGlobalConfig globalConfig = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject dataObject = jsonObject.optJSONObject("data");
            if (dataObject != null) {
                JSONArray appsArray = dataObject.optJSONArray("apps");
                if (appsArray != null) {
                    Group[] groups = new Gson().fromJson(appsArray.toString(),
                            Group[].class);
                    for (Group group : groups) {
                        // A later group with the same id replaces an earlier one, so an extraApps
                        // group with id 3 overrides an apps group with id 3.
                        games.put(group.groupId, group);
                    }
                }

                JSONArray extraAppsArray = dataObject.optJSONArray("extraApps");
                if (extraAppsArray != null) {
                    Group[] groups = new Gson().fromJson(
                            extraAppsArray.toString(), Group[].class);
                    for (Group group : groups) {
                        games.put(group.groupId, group);
                    }
                }

                // With no globalConfig object this stays null, and WKGameManager.loadData then
                // uses GameGlobalConfig.DEFAULT.
                JSONObject globalObj = dataObject.optJSONObject("globalConfig");
                if (globalObj != null) {
                    globalConfig = new Gson().fromJson(globalObj.toString(),
                            GameGlobalConfig.class);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new WKGameConfig(globalConfig, games);
    }

    /**
     * Joins URL-encoded key=value pairs with '&' in the map's iteration order. Example: {count=5}
     * gives "count=5"; an empty map gives "".
     */
    public static String parseParams(Map<String, Object> params) {
        StringBuilder postData = new StringBuilder();

        for (Map.Entry<String, Object> param : params.entrySet()) {
            if (postData.length() != 0)
                postData.append('&');
            postData.append(URLEncoder.encode(param.getKey()));
            postData.append('=');
            postData.append(URLEncoder.encode(String.valueOf(param.getValue())));
        }
        return postData.toString();
    }

    /**
     * 请求游戏列表
     *
     * @param context 上下文
     * @return 游戏列表
     */
    public static WKGameConfig requestGame(Context context) {
        try {
            HttpUtils.HttpRequestConfig config = getBaseHttpRequstConfig();
            //鉴权
            HashMap<String, String> headers = new HashMap<>();
            String auth = "Authorization";
            // Builds a Basic Authorization header. NO_WRAP keeps the Base64 text on one line, as a
            // header value requires.
            String basic = "Basic " + Base64.encodeToString("ybb:YOUR_API_PASSWORD".getBytes(), Base64.NO_WRAP);
            headers.put(auth, basic);
            config.requestHeaders = headers;
            String responseStr = HttpUtils.request(context, WKServerUrl.WUKONG_GAME_HOST + "api/ybb/apps", config);

            LogHelper.d("responseStr=", responseStr);
            // The raw response goes to parseData, so a response that is not JSON yields an empty
            // config rather than null.
            return parseData(responseStr);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 请求游戏推荐
     *
     * @param context 上下文
     * @param count   推荐数
     * @return GameRecommend
     */
    public static GameRecommend requestGameRecommend(Context context, int count) {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("cuid", DeviceUtils.getCUID());
            params.put("count", count);
            String paramsStr = parseParams(params);
            String responseStr = HttpUtils.requestWithParams(context, WKServerUrl.WUKONG_GAME_RECOMMEND_HOST + "/app/recommend", paramsStr);
            // An empty response, or one without a response object, returns null.
            if (!TextUtils.isEmpty(responseStr)) {
                JSONObject jsonObject = new JSONObject(responseStr);
                JSONObject dataObject = jsonObject.optJSONObject("response");
                if (dataObject != null) {
                    return new Gson().fromJson(dataObject.toString(), GameRecommend.class);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 请求游戏列表数据
     *
     * @param context 上下文
     * @return 游戏列表
     */
    public static WKGameConfigY requestGameY(Context context) {
        try {
            HttpUtils.HttpRequestConfig config = getBaseHttpRequstConfig();
            String responseStr = HttpUtils.request(context, WKServerUrl.WK_GAME_APPS + WKServerUrl.HTTP_API_APPKEY + "/apps", config);
            // The body maps straight onto Game; a Gson parse error is not caught here and reaches
            // the caller.
            Game games = new Gson().fromJson(responseStr, Game.class);
            //游戏列表数据
            return new WKGameConfigY(games, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据游戏ID请求游戏详情
     *
     * @param context 上下文
     * @param appId   游戏ID
     * @return 游戏详情
     */
    public static Game.GameDetail gameDetail(Context context, int appId) {
        try {
            HttpUtils.HttpRequestConfig config = getBaseHttpRequstConfig();
            String responseStr = HttpUtils.request(context, WKServerUrl.WK_GAME_APPS + WKServerUrl.HTTP_API_APPKEY + "/appDetail/" + appId, config);
            // Every Throwable is caught, including Gson parse errors, and turned into a null
            // result.
            Game.GameDetail games = new Gson().fromJson(responseStr, Game.GameDetail.class);
            //游戏详情数据
            return games;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The result of requestGame: groups keyed by groupId, plus a global config that may be null.
     */
    public static class WKGameConfig {
        /**
         * 全局配置
         */
        public final GameGlobalConfig globalConfig;
        /**
         * 游戏列表
         */
        public final Map<Integer, Group> games;

        public WKGameConfig(GameGlobalConfig globalConfig, Map<Integer, Group> games) {
            this.globalConfig = globalConfig;
            this.games = games;
        }
    }

    /**
     * 游戏列表新接口
     */
    public static class WKGameConfigY {
        /**
         * 游戏列表
         */
        public final Game games;

        /**
         * 首页分组
         */
        public final HomePage homePage;


        public WKGameConfigY(Game games, HomePage homePage) {
            this.games = games;
            this.homePage = homePage;
        }
    }

    /**
     * Each call builds a fresh config, so headers that requestGame adds do not carry over to other
     * requests.
     */
    public static HttpUtils.HttpRequestConfig getBaseHttpRequstConfig() {
        HttpUtils.HttpRequestConfig config = new HttpUtils.HttpRequestConfig();
        config.appKey = ServerUrl.HTTP_API_APPKEY;
        config.appSecret = ServerUrl.HTTP_API_APPSECRET;
        config.appendDxParams = false;
        return config;
    }
}
