package com.daldato.optimizer.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import common.module.base.config.CommonParams;
import common.module.base.util.HashHelper;
import common.module.base.util.HttpEnvironment;
import common.module.base.util.HttpRequester;
import common.module.base.util.UriQueryParser;

import com.daldato.optimizer.commontools.LibLogger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.SSLContext;

/**
 * The static fields are process-wide defaults set through the setters. Each HttpRequestConfig
 * copies them when constructed, so later setter calls do not change existing configs.
 */
public class HttpUtils {
    private static final String LOG_TAG = "HttpUtils";

    public static String appKey;
    public static String appSecret;
    public static String distributeChannel;
    public static String subChannel;
    public static String commitId;
    public static String reportAppKey;
    public static HttpEnvironment environment;

    public static String getAppKey() { return appKey; }
    public static String getAppSecret() { return appSecret; }
    public static String getDistributeChannel() { return distributeChannel; }
    public static String getSubChannel() { return subChannel; }
    public static String getCommitId() { return commitId; }
    public static String getReportAppKey() { return reportAppKey; }

    public static class RequestFailedException extends IOException {
        public int statusCode;

        public int getStatusCode() {
            return statusCode;
        }
    }

    /**
     * Settings for a single request. By default the shared app key and secret are used and the
     * signing params ("auth_ver", "appkey", "nonce", "dc") are appended to the url.
     */
    public static class HttpRequestConfig {
        /**
         * Milliseconds, 20 000 = 20 s.
         */
        public int connectTimeout = 20 * 1000;

        public int readTimeout;

        public String encoding = "UTF-8";

        /**
         * Additional query params appended to the url.
         */
        public String extraParams;

        public String appKey;
        public String appSecret;
        public boolean appendPrivacyParams;
        public boolean gzipRequestBody = false;
        public boolean tryErrorStream = false;
        public String distributeChannel;
        public String subChannel;
        public String commitId;
        public String reportAppKey;

        public HashMap<String, String> requestHeaders;
        public HashMap<String, List<String>> responseHeaders;
        public List<String> responseHeaderNames;

        /**
         * When false, the url gets only extraParams via appendQuery, with no common params and no
         * signature.
         */
        public boolean appendDxParams = true;

        public boolean appendExtraParams = true;

        public SSLContext sslContext;

        public int responseCode = -1;

        public static ConfigFetcher sDefaultConfigFetcher;

        public interface ConfigFetcher {
            boolean appendPrivacyParams();
        }

        /**
         * Takes a snapshot of the static defaults at construction time.
         */
        public HttpRequestConfig() {
            appKey = getAppKey();
            appSecret = getAppSecret();
            distributeChannel = getDistributeChannel();
            subChannel = getSubChannel();
            commitId = getCommitId();
            reportAppKey = getReportAppKey();

            // Without a registered fetcher, the base params are used instead of the privacy
            // params.
            appendPrivacyParams = sDefaultConfigFetcher != null ? sDefaultConfigFetcher.appendPrivacyParams() : false;
        }

        /**
         * With these fields null, buildSignedParams falls back to CommonParams' default key and
         * secret and to dc=unknown, and it omits sc and cmt.
         */
        public static HttpRequestConfig buildRaw() {
            HttpRequestConfig config = new HttpRequestConfig();
            config.appKey = null;
            config.appSecret = null;
            config.distributeChannel = null;
            config.subChannel = null;
            config.commitId = null;
            return config;
        }
    }

    /**
     * Appends the common params to the URL and signs it.
     *
     * @param context used to fetch the common params
     * @param url     to sign; '?' or '&' is added before the params as needed
     * @param extraParams if not empty, it will be appended to url with '&' prefix
     * @param appKey of application, or null for the default one
     * @param appSecret of application, or null for the default one
     * @param distributeChannel sent as "dc", "unknown" if null
     * @param subChannel sent as "sc" if not empty
     * @param commitId sent as "cmt" if not empty
     * @param reportAppKey sent as "reportappkey" if not empty
     * @param appendPrivacyParams selects which set of common params is appended
     * @return signed url
     * @throws java.io.IOException if failed to sign this URL
     */
    public static String buildSignedParams(Context context, String url, String extraParams, String appKey, String appSecret, String distributeChannel, String subChannel, String commitId, String reportAppKey, boolean appendPrivacyParams) throws IOException {
        // The millisecond timestamp serves as the nonce, so two URLs built in the same millisecond
        // share one.
        long time = System.currentTimeMillis();

        StringBuilder paramList = new StringBuilder();

        paramList.append(url);
        if (!url.contains("?")) {
            paramList.append('?');
        } else if (!url.endsWith("?")) {
            paramList.append("&");
        }
        paramList.append("auth_ver=2");
        paramList.append("&appkey=");
        paramList.append((appKey == null) ? CommonParams.getDefaultAppKey() : appKey);
        paramList.append("&nonce=");
        paramList.append(time);

        String otherParams = null;
        if (appendPrivacyParams) {
            otherParams = CommonParams.getPrivacyParams(context);
        } else {
            otherParams = CommonParams.getBaseParams(context);
        }
        if (!TextUtils.isEmpty(otherParams)) {
            paramList.append("&");
            paramList.append(otherParams);
        }

        // dc is always sent. encodeParam yields "" only if UTF-8 encoding fails, and the param is
        // then skipped.
        String temp = encodeParam("dc", (distributeChannel == null) ? "unknown" : distributeChannel);
        if (!TextUtils.isEmpty(temp)) {
            paramList.append("&");
            paramList.append(temp);
        }

        if (!TextUtils.isEmpty(subChannel)) {
            temp = encodeParam("sc", subChannel);
            if (!TextUtils.isEmpty(temp)) {
                paramList.append("&");
                paramList.append(temp);
            }
        }

        if (!TextUtils.isEmpty(commitId)) {
            temp = encodeParam("cmt", commitId);
            if (!TextUtils.isEmpty(temp)) {
                paramList.append("&");
                paramList.append(temp);
            }
        }

        if (!TextUtils.isEmpty(reportAppKey)) {
            temp = encodeParam("reportappkey", reportAppKey);
            if (!TextUtils.isEmpty(temp)) {
                paramList.append("&");
                paramList.append(temp);
            }
        }

        // Appended unencoded. It must already be a valid query fragment, and it is covered by the
        // signature.
        if (!TextUtils.isEmpty(extraParams)) {
            paramList.append("&");
            paramList.append(extraParams);
        }

        // The signature covers everything appended so far. "s" must stay last, because any param
        // added after it would not be signed.
        String sign = signUrl(paramList.toString(), (appSecret == null) ? CommonParams.getDefaultAppSecret() : appSecret);
        paramList.append("&s=");
        paramList.append(sign);

        return paramList.toString();
    }

    /**
     * Append the query string to URL.
     *
     * @param url to append
     * @param extraParams additional params. If empty return url itself.
     * @return new url with query params
     */
    public static String appendQuery(String url, String extraParams) throws IOException {
        // Null or empty extraParams returns the url unchanged, without adding '?'.
        if (TextUtils.isEmpty(extraParams)) {
            return url;
        }

        StringBuilder paramList = new StringBuilder();
        paramList.append(url);
        if (!url.contains("?")) {
            paramList.append('?');
        } else if (!url.endsWith("?")) {
            paramList.append("&");
        }
        paramList.append(extraParams);

        return paramList.toString();
    }

    public static String requestWithDefaults(final Context context, final String url) throws IOException {
        return request(context, url, new HttpRequestConfig());
    }

    /**
     * Builds the URL from the config and requests it.
     *
     * @param url to request, not yet signed
     * @return raw response
     */
    public static String request(final Context context,
                                  final String url, final HttpRequestConfig config) throws IOException {
        // The client is chosen by the current static environment, which may be null if
        // setEnvironment was never called.
        final HttpRequester httpClient = HttpRequester.getInstance(environment);
        final String req = buildUrl(context, url, config);
        LibLogger.d(LOG_TAG, "request: " + req);
        final String resp = httpClient.request(context, req, config);
        return resp;
    }

    /**
     * Request URL with extra http parameters appended to its query.
     *
     * @param url to request
     * @param extraParams additional params to append
     * @return raw response
     */
    public static String requestWithParams(Context context, String url, String extraParams) throws IOException {
        final HttpRequestConfig config = new HttpRequestConfig();
        config.extraParams = extraParams;
        return request(context, url, config);
    }

    public static String postString(Context context, String url, String reqContent) throws IOException {
        final HttpRequestConfig config = new HttpRequestConfig();
        return post(context, url, reqContent.getBytes("UTF-8"), config);
    }

    /**
     * Post bytes to remote
     *
     * @param url to post
     * @param reqBytes to post
     * @return response
     */
    public static String postBytes(Context context, String url, byte[] reqBytes) throws IOException {
        return post(context, url, reqBytes, new HttpRequestConfig());
    }

    public static String post(Context context, String url, byte[] reqBytes, HttpRequestConfig config) throws IOException {
        final HttpRequester httpClient = HttpRequester.getInstance(environment);
        final String req = buildUrl(context, url, config);
        LibLogger.d(LOG_TAG, "request: " + req + ", content size: " + reqBytes.length + ", content: " + reqBytes);
        final String resp = httpClient.post(context, req, reqBytes, config);
        return resp;
    }

    /**
     * Query params are sorted by key and joined as key+value with no separators, an empty value is
     * written as "-", and the secret is appended before hashing. For example "?b=2&a=&c=x" hashes
     * "a-b2cx" plus the secret. For a repeated key, the value parsed last is kept.
     */
    public static String signUrl(String url, String encryptKey) throws IOException {
        List<Pair<String, String>> parameters;
        try {
            parameters = UriQueryParser.parse(new URI(url), "UTF-8");
        } catch (URISyntaxException e) {
            LibLogger.w(LOG_TAG, "failed to parse url: " + url, e);
            throw new IOException("failed to parse url: " + url);
        }
        TreeMap<String, String> orderedMap = new TreeMap<String, String>();
        for (Pair<String, String> val : parameters) {
            orderedMap.put(val.first, val.second);
        }

        StringBuilder ordered = new StringBuilder();
        for (Map.Entry<String, String> entry : orderedMap.entrySet()) {
            ordered.append(entry.getKey());
            ordered.append((TextUtils.isEmpty(entry.getValue())) ? "-" : entry.getValue());
        }
        ordered.append(encryptKey);

        return HashHelper.hash(ordered.toString());
    }

    /**
     * The url with the common params and extraParams, signed (buildUrl with the default config).
     */
    public static String appendDxUrlParams(Context context, String url, String extraParams) throws IOException {
        HttpRequestConfig config = new HttpRequestConfig();
        config.extraParams = extraParams;
        return buildUrl(context, url, config);
    }

    public static String buildUrl(Context context, String url, HttpRequestConfig config) throws IOException {
        return config.appendDxParams
                ? buildSignedParams(context, url, config.extraParams, config.appKey, config.appSecret, config.distributeChannel, config.subChannel, config.commitId, config.reportAppKey, config.appendPrivacyParams)
                : appendQuery(url, config.extraParams);
    }

    public static void setCommitId(String commitId) {
        HttpUtils.commitId = commitId;
    }

    public static void setAppKey(String appKey) {
        HttpUtils.appKey = appKey;
    }

    public static void setAppKeyAndSecret(String appKey, String appSecret) {
        HttpUtils.appKey = appKey;
        HttpUtils.appSecret = appSecret;
    }

    public static void setDistributeChannel(String channel) {
        HttpUtils.distributeChannel = channel;
    }

    public static void setSubChannel(String subChannel) {
        HttpUtils.subChannel = subChannel;
    }

    public static void setEnvironment(HttpEnvironment env) {
        HttpUtils.environment = env;
    }

    public static void setReportAppKey(String appKey) {
        HttpUtils.reportAppKey = appKey;
    }

    /**
     * Both key and value are URL-encoded as UTF-8. A null value is not accepted, so callers check
     * for null or empty first.
     */
    public static String encodeParam(String key, String value) {
        String encoded = "";
        try {
            encoded = URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        return encoded;
    }
}
