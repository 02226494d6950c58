/*
 * Fetches ads over HTTP and turns the JSON replies into AdInfo objects. fetchAdResource and
 * fetchAdResourceList branch on the ad channel. The own channel downloads a JSON array from
 * OWN_URL and parses it with parseOwnAd. The original channel sends a query string built by
 * getRequestParams to URL and reads a nested errno/res reply through parseResponse. The parse
 * helpers each read one part of an ad (common fields, pictures, video, download, encourage data)
 * and the callers build an AdInfo only when every part they need is present; exceptions are caught
 * and printed, so callers see null instead.
 */
package com.baidu.gamebox.module.ad;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import app.settings.DeviceUtils2;

import com.baidu.gamebox.common.base.ServerUrl;
import com.baidu.gamebox.common.utils.DeviceUtils;
import com.baidu.gamebox.common.utils.LogHelper;
import com.baidu.gamebox.module.cloudgame.model.AppSettingInfo;
import com.baidu.gamebox.module.host.HostInvoker;
import com.daldato.library.dxbase.DXBPackageUtils;
import com.daldato.optimizer.utils.HttpUtils;
import com.daldato.optimizer.utils.NetworkUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdRequest {
    public static final String TAG = "AdRequest";

    public static final boolean LOCAL_AD = false;

    public static String URL = "https://ads.example/afd/entry";

    public static String OWN_URL = "https://cdn.example/prod/advert/"
            + ServerUrl.HTTP_API_APPKEY + ".json";

    /**
     * Value of errno that parseResponse treats as success; every other value counts as a failure.
     */
    public static int FETCH_AD_SUCCESS = 0;

    /**
     * Default errno used when the reply has no errno key, so such a reply is handled as failed.
     */
    public static int FETCH_AD_FAILED = -1;

    /**
     * Last raw reply body, written by fetchAdResourceList on the own common path and on the
     * original path; fetchAdResource never writes it. It can become null after an original-channel
     * request whose reply was null.
     */
    public static String adResponse = "";

    /**
     * Kind of ad asked for. TYPE_AD_COMMON leads to the picture and video parsers; the other
     * constants are tested by name or through AdHelper.isEncourageType.
     */
    public enum AdRequestType {
        TYPE_AD_COMMON,
        TYPE_AD_EXCITATION,
        TYPE_QUEUE_EXCITATION,
        TYPE_UPDATE_EXCITATION,
        TYPE_PLAY_EXCITATION;
    }

    /**
     * The ordinal of each constant is sent as the nt request parameter, so reordering or inserting
     * constants changes what is sent: UNKNOWN is 0, WIFI 1, 2G 2, 3G 3, 4G 4.
     */
    public enum NetType {
        NET_TYPE_UNKNOWN,
        NET_TYPE_WIFI,
        NET_TYPE_2G,
        NET_TYPE_3G,
        NET_TYPE_4G;
    }

    /**
     * Returns one chosen ad, or null when the channel and type pair is not handled, the request
     * throws or the reply is null. For the own channel the whole list from OWN_URL is parsed and
     * AdManager picks one: selectCommonAdInfo for common requests, selectVideoAdInfo for the
     * queue, update and play types. TYPE_AD_EXCITATION on the own channel matches neither branch
     * and reaches the final null. For the original channel parseResponse picks the first ad
     * itself.
     */
    public static AdInfo fetchAdResource(Context context, AppSettingInfo.AdChannel channelType, AdRequestType requestType) {
        LogHelper.d(TAG, "ad channel type: " + channelType + ", ad request type: " + requestType);

        if (channelType == AppSettingInfo.AdChannel.TYPE_OWN) { // own
            if (requestType == AdRequestType.TYPE_AD_COMMON) {
                try {
                    HttpUtils.HttpRequestConfig config = getBaseHttpRequstConfig();
                    String responseStr = HttpUtils.request(context, OWN_URL, config);
                    if (responseStr != null) {
                        List<AdInfo> adList = parseOwnAd(responseStr);
                        return AdManager.getInstance(context).selectCommonAdInfo(adList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            } else if (requestType == AdRequestType.TYPE_QUEUE_EXCITATION
                    || requestType == AdRequestType.TYPE_UPDATE_EXCITATION
                    || requestType == AdRequestType.TYPE_PLAY_EXCITATION) {
                try {
                    HttpUtils.HttpRequestConfig config = getBaseHttpRequstConfig();
                    String responseStr = HttpUtils.request(context, OWN_URL, config);
                    if (responseStr != null) {
                        List<AdInfo> adList = parseOwnAd(responseStr);
                        return AdManager.getInstance(context).selectVideoAdInfo(adList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        } else if (channelType == AppSettingInfo.AdChannel.TYPE_ORIGINAL) { // original
            if (requestType == AdRequestType.TYPE_AD_COMMON
                    || AdHelper.isEncourageType(requestType)) {
                try {
                    HttpUtils.HttpRequestConfig config = getBaseHttpRequstConfig();
                    // The query string becomes extraParams; its pid depends on requestType, so the
                    // same type must reach both getRequestParams and parseResponse.
                    config.extraParams = getRequestParams(context, requestType);
                    String responseStr = HttpUtils.request(context, URL, config);
                    LogHelper.d(TAG, "request url: " + URL + ", extraParams: "
                            + config.extraParams + ", responseStr: " + responseStr);

                    // A null body is passed on as is; parseResponse returns null for it.
                    return parseResponse(responseStr, requestType);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }

        return null;
    }

    /**
     * Same branching as fetchAdResource, but it returns the whole parsed list instead of one
     * selected ad and keeps the raw body in adResponse. Both channels parse with parseOwnAd, which
     * reads a top-level JSON array and gives null for any other body and for an empty array.
     */
    public static List<AdInfo> fetchAdResourceList(Context context, AppSettingInfo.AdChannel channelType, AdRequestType requestType) {
        LogHelper.d(TAG, "ad channel type: " + channelType + ", ad request type: " + requestType);
        if (channelType == AppSettingInfo.AdChannel.TYPE_OWN) { // own
            if (requestType == AdRequestType.TYPE_AD_COMMON) {
                try {
                    HttpUtils.HttpRequestConfig config = getBaseHttpRequstConfig();
                    // getBaseHttpRequstConfig builds a new config per call, so the header added
                    // here stays with this request only; the null check covers a config created
                    // without a header map.
                    if (config.requestHeaders == null) {
                        config.requestHeaders = new HashMap<>();
                    }
                    // no-store tells HTTP caches not to keep the reply, so the common list is
                    // fetched fresh on each call.
                    config.requestHeaders.put("cache-control", "no-store");
                    String responseStr = HttpUtils.request(context, OWN_URL, config);
                    if (responseStr != null) {
                        adResponse = responseStr;
                        return parseOwnAd(responseStr);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            } else if (requestType == AdRequestType.TYPE_QUEUE_EXCITATION
                    || requestType == AdRequestType.TYPE_UPDATE_EXCITATION
                    || requestType == AdRequestType.TYPE_PLAY_EXCITATION) {
                try {
                    HttpUtils.HttpRequestConfig config = getBaseHttpRequstConfig();
                    String responseStr = HttpUtils.request(context, OWN_URL, config);
                    if (responseStr != null) {
                        return parseOwnAd(responseStr);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        } else if (channelType == AppSettingInfo.AdChannel.TYPE_ORIGINAL) { // original
            if (requestType == AdRequestType.TYPE_AD_COMMON
                    || AdHelper.isEncourageType(requestType)) {
                try {
                    HttpUtils.HttpRequestConfig config = getBaseHttpRequstConfig();
                    config.extraParams = getRequestParams(context, requestType);
                    String responseStr = HttpUtils.request(context, URL, config);
                    LogHelper.d(TAG, "request url: " + URL + ", extraParams: "
                            + config.extraParams + ", responseStr: " + responseStr);
                    // Stored before parsing, so adResponse holds the body even when parseOwnAd
                    // then returns null.
                    adResponse = responseStr;
                    return parseOwnAd(responseStr);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }

        return null;
    }

    /**
     * Every request in this class starts from a new config with appendDxParams turned off; callers
     * then add headers or extraParams to their own copy.
     */
    public static HttpUtils.HttpRequestConfig getBaseHttpRequstConfig() {
        HttpUtils.HttpRequestConfig config = new HttpUtils.HttpRequestConfig();
        config.appendDxParams = false;
        return config;
    }

    /**
     * Sends a request to jumpUrl and only logs the reply; nothing is returned, and any exception
     * is printed and dropped. The call waits for the reply on the calling thread.
     */
    public static void getJumpUrl(Context context, String jumpUrl) {
        try {
            HttpUtils.HttpRequestConfig config = getBaseHttpRequstConfig();
            String responseStr = HttpUtils.request(context, jumpUrl, config);
            LogHelper.d(TAG, "responseStr: " + responseStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the integer from NetworkUtils.getNetworkType onto NetType; any value not listed below
     * stays UNKNOWN. For example 5 becomes NET_TYPE_4G, whose ordinal 4 is what getRequestParams
     * sends as nt.
     */
    public static NetType getNetType(Context context) {
        NetType netType = NetType.NET_TYPE_UNKNOWN;
        int type = NetworkUtils.getNetworkType(context);

        if (type == 1) {
            netType = NetType.NET_TYPE_WIFI;
        } else if (type == 2) {
            netType = NetType.NET_TYPE_2G;
        } else if (type == 3) {
            netType = NetType.NET_TYPE_3G;
        } else if (type == 5) {
            netType = NetType.NET_TYPE_4G;
        }

        return netType;
    }

    /**
     * Builds the query string for the original channel. The pid comes from AdManager: the common
     * pid for TYPE_AD_COMMON, the excitation pid for encourage types; for any other type no pid is
     * written and the string starts with "&ac=1". cuid and mod are URL-encoded because they are
     * device values, and uid is added only while HostInvoker reports a login. A common request on
     * wifi yields pid=...&ac=1&ct=2&fmt=json&...&nt=1&...&is_https=1.
     */
    public static String getRequestParams(Context context, AdRequestType requestType) {
        StringBuilder sb = new StringBuilder();
        if (requestType == AdRequestType.TYPE_AD_COMMON) {
            sb.append("pid=").
                    append(AdManager.getInstance(context).getCommonPid());
        } else if (AdHelper.isEncourageType(requestType)) {
            sb.append("pid=").
                    append(AdManager.getInstance(context).getExcitationPidPid());
        }
        sb.append("&ac=1");
        sb.append("&ct=2");
        sb.append("&fmt=").
                append("json");
        sb.append("&cuid=").
                append(URLEncoder.encode(DeviceUtils.getCUID()));
        if (HostInvoker.isLogin()) {
            sb.append("&uid=").
                    append(HostInvoker.getUserId());
        }
        sb.append("&mod=").
                append(URLEncoder.encode(DeviceUtils2.getModName(context)));
        sb.append("&ver=").
                append(DXBPackageUtils.getAppVersion(context));
        sb.append("&ot=").
                append("2");
        sb.append("&ov=").
                append(Build.VERSION.RELEASE);
        sb.append("&nt=").
                append(getNetType(context).ordinal()); // NetType
        sb.append("&idc=").
                append("jx");
        sb.append("&st=").
                append("1");
        sb.append("&apna=").
                append(context.getPackageName()); // 包名
        sb.append("&is_https=1");

        return sb.toString();
    }

    /**
     * Reads the original-channel reply, a JSON object with errno and a res.ad array. Only the
     * first ad, its first adInfo and that adInfo's first material are used; the material's info
     * field is itself a JSON string holding an array whose first element is the ad body. Returns
     * null for a null body, a non-zero errno, an empty ad or adInfo array, or any exception, which
     * the outer catch absorbs.
     */
    public static AdInfo parseResponse(String responseStr, AdRequestType requestType) {
        AdInfo adInfo = null;

        if (responseStr != null) {
            try {
                JSONObject jsonObject = new JSONObject(responseStr);
                int errno = jsonObject.optInt("errno", FETCH_AD_FAILED);
                if (errno == FETCH_AD_SUCCESS) {
                    // If res is missing, resObject is null and the next line throws; the catch
                    // below then leaves the result null.
                    JSONObject resObject = jsonObject.optJSONObject("res");
                    JSONArray adArray = resObject.optJSONArray("ad");
                    if (adArray != null && adArray.length() > 0) {
                        JSONObject adOjbect = (JSONObject) adArray.get(0);
                        JSONArray adInfoArray = adOjbect.optJSONArray("adInfo");
                        String extraParam = null;
                        int adId = 0;
                        if (adInfoArray != null && adInfoArray.length() > 0) {
                            JSONObject adInfoObject = (JSONObject) adInfoArray.get(0);
                            JSONArray extraArray = adInfoObject.optJSONArray("extra");
                            // Only the first extra entry is looked at, and its v is kept only when
                            // its k is "extraParam"; otherwise extraParam stays null.
                            if (extraArray != null && extraArray.length() > 0) {
                                JSONObject extraObject = (JSONObject) extraArray.get(0);
                                String k = extraObject.getString("k");
                                if ("extraParam".equals(k)) {
                                    extraParam = extraObject.getString("v");
                                }
                            }

                            JSONObject materialObject = null;
                            // An adInfo without advisible counts as visible (1); adType stays 0
                            // when the body has no adType.
                            int adVisible = 1;
                            int adType = 0;
                            if (adInfoObject.has("advisible")) {
                                adVisible = adInfoObject.optInt("advisible");
                            }

                            JSONArray materialArray = adInfoObject.optJSONArray("material");
                            if (materialArray != null && materialArray.length() > 0) {
                                JSONObject firstMaterial = (JSONObject) materialArray.get(0);
                                // The material id is held here and copied onto adCommonInfo after
                                // the body is parsed, since the body parsers do not read an id.
                                adId = firstMaterial.optInt("id");
                                String jsonInfo = firstMaterial.optString("info");
                                // optString gives an empty string, not null, when info is absent;
                                // new JSONArray then throws, the catch returns null, and the
                                // advisible check below is never reached.
                                if (jsonInfo != null) {
                                    JSONArray infoArray = new JSONArray(jsonInfo);
                                    if (infoArray.length() > 0) {
                                        materialObject = (JSONObject) infoArray.get(0);
                                        if (materialObject != null && materialObject.has("adType")) {
                                            adType = materialObject.optInt("adType");
                                        }
                                    }
                                }
                            }

                            LogHelper.d(TAG, "fetchAdResource adVisible: " + adVisible + ", adType: " + adType);
                            // an invisible ad or adType 3 is reported as an empty ad
                            if (adVisible == 0 || (adType == 3)) {
                                LogHelper.e(TAG, "empty ad: " + jsonObject.toString());
                                adInfo = new AdInfo(extraParam, AdInfo.AdStatus.EMPTY);
                            } else if (materialObject != null) {
                                if (requestType == AdRequestType.TYPE_AD_COMMON) {
                                    adInfo = parseCommonAd(materialObject, extraParam);
                                } else if (AdHelper.isEncourageType(requestType)) {
                                    adInfo = parseExcitation(materialObject, extraParam);
                                }
                            }
                            if (adInfo != null) {
                                // The null check covers results built without common info, so the
                                // id is only set when there is an object to hold it.
                                if (adInfo.adCommonInfo != null) {
                                    adInfo.adCommonInfo.id = adId;
                                }
                                LogHelper.d(TAG, "result: " + adInfo.toString());
                            } else {
                                LogHelper.d(TAG, "result: ad info is null");
                            }
                        }
                    }
                } else {
                    LogHelper.d(TAG, "errMsg: " + jsonObject.optString("errmsg"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return adInfo;
    }

    /**
     * Builds an encourage ad from the material body. Only encourage video layouts are accepted;
     * they need common info with camelCase keys, video info and an encourageInfo object, and the
     * two download layouts also need a downloadUrl read through parseVideoDownloadInfo. If the
     * layout is not accepted or a part is missing, the UNKNOWN-status placeholder holding
     * extraParam is returned instead of null.
     */
    public static AdInfo parseExcitation(JSONObject jsonObject, String extraParam) {
        LogHelper.d(TAG, "parseExcitation");

        AdInfo adInfo = new AdInfo(extraParam, AdInfo.AdStatus.UNKNOWN);
        AdInfo.AdCommonInfo adCommonInfo = null;
        AdInfo.AdVideoInfo adVideoInfo = null;
        AdInfo.AdDownloadInfo adDownloadInfo = null;
        AdInfo.AdEncourage adEncourage = null;

        String layout = jsonObject.optString("layout");

        if (AdHelper.isEncourageVideo(layout) || AdHelper.isEncourageVideoDownload(layout)) {
            // 公共数据
            adCommonInfo = parseAdCommonInfo(jsonObject, false);
            // VideoInfo
            adVideoInfo = parseVideoInfo(jsonObject);
            // Encourage
            adEncourage = parseEncourage(jsonObject);

            if (adCommonInfo == null || adVideoInfo == null
                    || adEncourage == null) {
                return adInfo;
            }
            // Both horizontal and vertical download layouts add download info here, whereas
            // parseCommonAd does so only for the horizontal one.
            if (AdInfo.HORIZONTAL_VIDEO_DOWNLOAD.equals(layout)
                    || AdInfo.VERTICAL_VIDEO_DOWNLOAD.equals(layout)) {
                adDownloadInfo = parseVideoDownloadInfo(jsonObject);
                if (adDownloadInfo == null) {
                    return adInfo;
                }
                adInfo = new AdInfo(adCommonInfo, adDownloadInfo, adVideoInfo, adEncourage, extraParam);
            } else {
                adInfo = new AdInfo(adCommonInfo, adVideoInfo, adEncourage, extraParam);
            }
        }

        return adInfo;
    }

    /**
     * Builds a common ad from the material body by layout. Picture ads use underscored keys
     * (jumpurl, picurl_list); picture-download ads use camelCase keys and flat appName/apkName
     * through parseDownloadInfo; video ads need videoInfo and, for HORIZONTAL_VIDEO_DOWNLOAD only,
     * a downloadUrl with names under appInfo. A missing part, an unmatched layout or an exception
     * leaves the UNKNOWN-status placeholder as the result.
     */
    public static AdInfo parseCommonAd(JSONObject jsonObject, String extraParam) {
        LogHelper.d(TAG, "parseCommonAd");

        AdInfo adInfo = new AdInfo(extraParam, AdInfo.AdStatus.UNKNOWN);
        AdInfo.AdCommonInfo adCommonInfo = null;
        AdInfo.AdVideoInfo adVideoInfo = null;
        List<String> picUrlList = null;
        AdInfo.AdDownloadInfo adDownloadInfo = null;

        try {
            String layout = jsonObject.optString("layout");
            if (AdHelper.isCommonPic(layout)) {
                adCommonInfo = parseAdCommonInfo(jsonObject, true);
                picUrlList = parsePicList(jsonObject, true);
                if (adCommonInfo != null && picUrlList != null) {
                    adInfo = new AdInfo(adCommonInfo, picUrlList, extraParam);
                }
            } else if (AdHelper.isCommonPicDownload(layout)) {
                adCommonInfo = parseAdCommonInfo(jsonObject, false);
                picUrlList = parsePicList(jsonObject, false);
                adDownloadInfo = parseDownloadInfo(jsonObject);
                if (adCommonInfo != null && picUrlList != null && adDownloadInfo != null) {
                    adInfo = new AdInfo(adCommonInfo, picUrlList, adDownloadInfo, extraParam);
                }
            } else if (AdHelper.isVideo(layout)) {
                adCommonInfo = parseAdCommonInfo(jsonObject, false);
                adVideoInfo = parseVideoInfo(jsonObject);
                if (adCommonInfo != null && adVideoInfo != null) {
                    if (AdInfo.HORIZONTAL_VIDEO_DOWNLOAD.equals(layout)) {
                        adDownloadInfo = parseVideoDownloadInfo(jsonObject);
                        if (adDownloadInfo != null) {
                            adInfo = new AdInfo(adCommonInfo, adDownloadInfo, adVideoInfo, extraParam);
                        }
                    } else {
                        adInfo = new AdInfo(adCommonInfo, adVideoInfo, extraParam);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return adInfo;
    }

    /**
     * Reads the fields shared by every ad. layout, title, the jump URL and name are required:
     * getString throws on an absent key, which the catch turns into null, and an empty value also
     * gives null; desc is optional. useUnderLine picks jumpurl over jumpUrl.
     */
    public static AdInfo.AdCommonInfo parseAdCommonInfo(JSONObject jsonObject, boolean useUnderLine) {
        try {
            String layout = jsonObject.getString("layout");
            String title = jsonObject.getString("title");
            String desc = jsonObject.optString("desc");
            String jumpUrl = jsonObject.getString(useUnderLine ? "jumpurl" : "jumpUrl");
            String author = jsonObject.getString("name");

            if (TextUtils.isEmpty(layout) || TextUtils.isEmpty(title)
                    || TextUtils.isEmpty(jumpUrl) || TextUtils.isEmpty(author)) {
                return null;
            }

            AdInfo.AdCommonInfo adCommonInfo = new AdInfo.AdCommonInfo();
            adCommonInfo.layout = layout;
            adCommonInfo.title = title;
            adCommonInfo.desc = desc;
            adCommonInfo.jumpUrl = jumpUrl;
            adCommonInfo.name = author;

            return adCommonInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * With useUnderLine, picurl_list is required because getJSONArray throws when it is absent;
     * without it, picUrlList is optional. A missing or empty array gives null, and a non-string
     * element makes the cast throw, so the whole list becomes null instead of skipping that
     * element.
     */
    public static List<String> parsePicList(JSONObject jsonObject, boolean useUnderLine) {
        try {
            JSONArray picArray = null;

            if (useUnderLine) {
                picArray = jsonObject.getJSONArray("picurl_list");
            } else {
                picArray = jsonObject.optJSONArray("picUrlList");
            }
            if (picArray == null || picArray.length() <= 0) {
                return null;
            }
            List<String> picUrlList = new ArrayList<>();
            for (int i = 0; i < picArray.length(); i++) {
                picUrlList.add((String) picArray.get(i));
            }

            if (picUrlList.size() > 0) {
                return picUrlList;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Flat download layout: downloadUrl is required at the top level, while appName and apkName
     * are optional and become empty strings when absent.
     */
    public static AdInfo.AdDownloadInfo parseDownloadInfo(JSONObject jsonObject) {
        try {
            String downloadUrl = jsonObject.getString("downloadUrl");
            String appName = jsonObject.optString("appName");
            String apkName = jsonObject.optString("apkName");
            if (TextUtils.isEmpty(downloadUrl)) {
                return null;
            }
            AdInfo.AdDownloadInfo adDownloadInfo = new AdInfo.AdDownloadInfo();
            adDownloadInfo.downloadUrl = downloadUrl;
            adDownloadInfo.apkName = apkName;
            adDownloadInfo.appName = appName;

            return adDownloadInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * icon is read from the outer material body and the rest from its videoInfo object; videoUrl
     * and videoDuration must be present and non-empty, poster is optional. An absent videoInfo
     * makes getJSONObject throw, so the result is null through the catch.
     */
    public static AdInfo.AdVideoInfo parseVideoInfo(JSONObject jsonObject) {
        try {
            String icon = jsonObject.optString("icon");

            JSONObject videoObject = jsonObject.getJSONObject("videoInfo");
            if (videoObject == null) {
                return null;
            }
            String videoUrl = videoObject.getString("videoUrl");
            String videoDuration = videoObject.getString("videoDuration");
            String poster = videoObject.optString("poster");
            if (TextUtils.isEmpty(videoUrl)
                    || TextUtils.isEmpty(videoDuration)) {
                return null;
            }

            AdInfo.AdVideoInfo adVideoInfo = new AdInfo.AdVideoInfo();
            adVideoInfo.videoUrl = videoUrl;
            adVideoInfo.videoDuration = videoDuration;
            adVideoInfo.poster = poster;
            adVideoInfo.icon = icon;

            return adVideoInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Parses the own-channel reply, a top-level JSON array of flat ad entries. Only
     * BIG_PIC_DOWNLOAD entries become AdInfo objects, built from parseOwnCommonInfo, the camelCase
     * picUrlList and a downloadUrl with names under appInfo, with no extraParam; entries missing
     * any part are skipped, and other layouts add nothing. An entry without layout throws and the
     * whole call returns null, as it does for a non-array body or an empty array; if every entry
     * is skipped the result is an empty list.
     */
    public static List<AdInfo> parseOwnAd(String responseStr) {
        try {
            JSONArray jsonArray = new JSONArray(responseStr);
            if (jsonArray.length() > 0) {
                AdInfo adInfo = null;
                JSONObject object = null;
                AdInfo.AdCommonInfo adCommonInfo = null;
                String layout = null;
                List<AdInfo> adInfoList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    object = (JSONObject) jsonArray.get(i);
                    layout = object.getString("layout");
                    if (AdInfo.BIG_PIC_DOWNLOAD.equals(layout)) {
                        // 公共数据
                        adCommonInfo = parseOwnCommonInfo(object);
                        // 图片列表
                        List<String> picList = parsePicList(object, false);
                        // DownloadInfo
                        AdInfo.AdDownloadInfo downloadInfo = parseVideoDownloadInfo(object);
                        if (adCommonInfo == null || picList == null || picList.isEmpty()
                                || downloadInfo == null) {
                            continue;
                        }
                        adInfo = new AdInfo(adCommonInfo, picList, downloadInfo, null);
                        adInfoList.add(adInfo);
                    } else if (AdInfo.HORIZONTAL_VIDEO_DOWNLOAD.equals(layout)) {

                    }
                }
                LogHelper.d(TAG, "parseOwnAd: " + adInfoList);

                return adInfoList;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Nested download layout: downloadUrl is required at the top level, and appName and apkName
     * come from an optional appInfo object; without appInfo both stay null, unlike
     * parseDownloadInfo, which gives empty strings.
     */
    public static AdInfo.AdDownloadInfo parseVideoDownloadInfo(JSONObject jsonObject) {
        try {
            String downloadUrl = jsonObject.getString("downloadUrl");
            JSONObject appInfoObject = jsonObject.optJSONObject("appInfo");

            String appName = null;
            String apkName = null;

            if (appInfoObject != null) {
                appName = appInfoObject.optString("appName");
                apkName = appInfoObject.optString("apkName");
            }
            if (TextUtils.isEmpty(downloadUrl)) {
                return null;
            }

            AdInfo.AdDownloadInfo adDownloadInfo = new AdInfo.AdDownloadInfo();
            adDownloadInfo.downloadUrl = downloadUrl;
            adDownloadInfo.apkName = apkName;
            adDownloadInfo.appName = appName;

            return adDownloadInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Like parseAdCommonInfo but for own-channel entries: jumpUrl is optional, so an ad without a
     * jump target is still accepted, and the entry's own id is read here because no later step
     * sets it.
     */
    public static AdInfo.AdCommonInfo parseOwnCommonInfo(JSONObject jsonObject) {
        try {
            String layout = jsonObject.getString("layout");
            String title = jsonObject.getString("title");
            String desc = jsonObject.optString("desc");
            String jumpUrl = jsonObject.optString("jumpUrl");
            String author = jsonObject.getString("name");
            int id = jsonObject.optInt("id");

            if (TextUtils.isEmpty(layout) || TextUtils.isEmpty(title)
                    || TextUtils.isEmpty(author)) {
                return null;
            }

            AdInfo.AdCommonInfo adCommonInfo = new AdInfo.AdCommonInfo();
            adCommonInfo.layout = layout;
            adCommonInfo.title = title;
            adCommonInfo.desc = desc;
            adCommonInfo.jumpUrl = jumpUrl;
            adCommonInfo.name = author;
            adCommonInfo.id = id;

            return adCommonInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns null only when encourageInfo is absent; downloads, comments and score are kept as
     * strings, and each is empty when missing.
     */
    public static AdInfo.AdEncourage parseEncourage(JSONObject jsonObject) {
        try {
            JSONObject encObject = jsonObject.optJSONObject("encourageInfo");

            if (encObject != null) {
                AdInfo.AdEncourage adEncourage = new AdInfo.AdEncourage();
                adEncourage.downloads = encObject.optString("downloads");
                adEncourage.comments = encObject.optString("comments");
                adEncourage.score = encObject.optString("score");

                return adEncourage;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
