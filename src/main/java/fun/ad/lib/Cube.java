/*
 * Acts as the public entry point of the ad library: static init stores app-wide settings in
 * AppContextHolder and AdConfigManager, and on its first run registers four channel factories and
 * starts StatAgent and ToolsInitializer. Each Cube instance wraps a DefaultAdLoader for one
 * placement id and forwards load, fill, destroy and cache queries to it. The static setters put
 * callbacks into process-wide static holders, so a later call replaces an earlier one. The size
 * setters store per-placement values in AppContextHolder rather than in the loader. InitParam,
 * built through its Builder, carries the init arguments.
 */
package fun.ad.lib;

import android.content.Context;
import android.util.Pair;

import dgb.io.StatAgent;
import fun.ad.lib.core.AdConfigManager;
import fun.ad.lib.core.AdPlatformRegistry;
import fun.ad.lib.core.AppContextHolder;
import fun.ad.lib.core.loader.AdLoader;
import fun.ad.lib.core.loader.DefaultAdLoader;
import fun.ad.lib.sdk.SdkManager;
import fun.ad.lib.channel.AdData;
import fun.ad.lib.channel.BannerAd;
import fun.ad.lib.channel.FullscreenAd;
import fun.ad.lib.channel.InterstitialAd;
import fun.ad.lib.channel.NativeAd;
import fun.ad.lib.channel.RewardVideoAd;
import fun.ad.lib.channel.factory.BaiduChannelFactory;
import fun.ad.lib.channel.factory.CsjChannelFactory;
import fun.ad.lib.channel.factory.GdtChannelFactory;
import fun.ad.lib.channel.factory.KsChannelFactory;
import fun.ad.lib.tools.event.DownloadCallbacks;
import fun.ad.lib.tools.event.ReportCallbacks;
import fun.ad.lib.tools.event.ToolsInitializer;

import org.json.JSONObject;

/**
 * @Class: Cube.java
 * Description:广告立方体
 */
public final class Cube {

    /**
     * Kept only to key the banner and express size entries in AppContextHolder.
     */
    private long placementId;
    /**
     * Created in the constructor and never replaced, so every instance method goes to the same
     * loader.
     */
    private AdLoader adLoader;

    /**
     * 初始化标识
     */
    private static volatile boolean initialized;

    /**
     * 设置 广告 配置
     *
     * @param adConfig json 字符
     * @param moduleName， 模块名称 可为空
     */
    public static void setAdConfig(String adConfig, String moduleName) {
        // Goes through the same applyConfig path as init, but with false as the second argument,
        // where init passes true.
        AdConfigManager.applyConfig(adConfig, false, moduleName);
    }

    public static void setAdConfig(String adConfig) {
        // Same as the two-argument form with a null module name.
        AdConfigManager.applyConfig(adConfig, false, null);
    }

    /**
     * @param platformName 广告平台
     */
    public static void initAdPlatformSDKByForce(String platformName) {
        // Hands the platform name straight to AdPlatformRegistry; Cube does no checking of its
        // own.
        AdPlatformRegistry.initPlatformSdkByForce(platformName);
    }

    public static void setDownloadListener(DownloadListener listener) {
        // A plain static assignment: one listener for the whole process, replaced by each call,
        // and null overwrites any earlier listener.
        DownloadCallbacks.listener = listener;
    }

    public static void setReportCallback(ReportCallback callback) {
        // Same single static slot as the download listener; the latest callback wins.
        ReportCallbacks.callback = callback;
    }

    public static void setStrategyConfigCallback(StrategyConfigCallback callback) {
        AppContextHolder.setStrategyConfigCallback(callback);
    }

    /**
     * 加载广告回调
     */
    public interface AdLoadListener {

        /**
         * Receives the loaded ad; the is*Ad helpers below tell its concrete kind.
         */
        void onAdLoaded(AdData ad);

        void onError(AdError adError);
    }

    /**
     * instanceof checks give false for a null ad, so these helpers are safe to call on a missing
     * result.
     */
    public static boolean isBannerAd(AdData ad) {
        return ad instanceof BannerAd;
    }

    public static boolean isFullscreenAd(AdData ad) {
        return ad instanceof FullscreenAd;
    }

    public static boolean isInterstitialAd(AdData ad) {
        return ad instanceof InterstitialAd;
    }

    public static boolean isNativeAd(AdData ad) {
        return ad instanceof NativeAd;
    }

    public static boolean isRewardVideoAd(AdData ad) {
        return ad instanceof RewardVideoAd;
    }

    /**
     * Builds the loader at once with a null local banner ad source; the context goes to the
     * loader, not to Cube.
     */
    public Cube(Context context, long placementId) {
        this.placementId = placementId;
        this.adLoader = new DefaultAdLoader(context, placementId, null);
    }

    /**
     * Same as above but passes the caller's banner ad source through to the loader.
     */
    public Cube(Context context, long placementId, String localBannerAdSource) {
        this.placementId = placementId;
        this.adLoader = new DefaultAdLoader(context, placementId, localBannerAdSource);
    }

    /**
     * 初始化 广告立方体 SDK
     * <p>可随时调用</p>
     */
    public static void init(InitParam param) {
        // These settings and the config are applied on every call, so a second init overwrites the
        // context, SDK flags, theme and config even though the one-time block is skipped.
        AppContextHolder.setAppContext(param.app);
        AppContextHolder.initCsjSdkInternal = param.initCSJSdkInternal;
        AppContextHolder.initKsSdkInternal = param.initKSSdkInternal;
        AppContextHolder.setCsjTitleBarTheme(param.csjTitleBarTheme);
        AdConfigManager.applyConfig(param.json, true, param.moduleName);
        // The one-time block: registering the factories, starting StatAgent and running
        // ToolsInitializer happen only while initialized is still false.
        if (!initialized) {
            AdPlatformRegistry.register(new BaiduChannelFactory());
            AdPlatformRegistry.register(new CsjChannelFactory());
            AdPlatformRegistry.register(new GdtChannelFactory());
            AdPlatformRegistry.register(new KsChannelFactory());
            Context context = param.app;
            // 获取 SDK 管理单例
            SdkManager sdkManager = SdkManager.Holder.INSTANCE;
            // StatAgent gets the application context, debug off, the production environment, fixed
            // report endpoints, and both switches off.
            StatAgent.InitParams params = new StatAgent.InitParams();
            params.context = context.getApplicationContext();
            params.debug = false;
            params.env = "prod";
            params.sUrl = "https://stat.analytics.example";
            params.rUrl = "https://rec.analytics.example";
            params.swAppList = false;
            params.swUReturn = false;
            StatAgent.init(params);
            ToolsInitializer.init();
        }
        // Set after the one-time block on every call, so the latest module name replaces the
        // earlier one.
        AppContextHolder.setModuleName(param.moduleName);
        // Set only after the one-time block has finished; the field is volatile, so other threads
        // see the new value.
        initialized = true;
    }

    public final void load(AdLoadListener listener) {
        // The listener receives either onAdLoaded or onError from the loader.
        this.adLoader.load(listener);
    }

    public final void fill() {
        this.adLoader.fill();
    }

    public final void destroy() {
        this.adLoader.destroy();
    }

    public final boolean isHasCached() {
        return this.adLoader.isHasCached();
    }

    public final AdData getCachedAd() {
        return this.adLoader.getCachedAd();
    }

    public final void setBannerAdSizePx(Float widthPx, Float heightPx) {

        // Stored per placement id as a (width, height) pair, so all Cubes with the same id share
        // one size; null values go into the pair unchanged.
        AppContextHolder.setBannerAdSize(
                this.placementId,
                Pair.create(widthPx, heightPx)
        );
    }

    /**
     * @param widthPx ，宽度 px
     * @param heightPx ，高度 px
     */
    public final void setExpressAdSizePx(Float widthPx, Float heightPx) {
        // Same per-placement storage as the banner size, but in the separate express-size entry.
        AppContextHolder.setExpressAdSize(
                this.placementId,
                Pair.create(widthPx, heightPx)
        );
    }

    /**
     * 初始化参数
     */
    public static class InitParam {

        private Context app;
        private String json;
        private boolean initCSJSdkInternal;
        private boolean initKSSdkInternal;
        private int csjTitleBarTheme;
        private String moduleName;

        /**
         * Copies every builder field; because this constructor is public, callers can pass a
         * builder without calling build.
         */
        public InitParam(Builder builder) {
            this.json = builder.json;
            this.initCSJSdkInternal = builder.initCsjSdkInternal;
            this.initKSSdkInternal = builder.initKsSdkInternal;
            this.app = builder.app;
            this.moduleName = builder.moduleName;
            this.csjTitleBarTheme = builder.csjTitleBarTheme;
        }

        /**
         * 初始化参数 构建者
         */
        public static class Builder {

            /**
             * Holds the application context, taken in the constructor, so the builder does not
             * keep the activity passed in.
             */
            private Context app;

            String json;
            /**
             * Both SDK flags default to true; the theme defaults to 0 and the module name to null
             * when their setters are not called.
             */
            private boolean initCsjSdkInternal = true;
            private boolean initKsSdkInternal = true;
            private int csjTitleBarTheme;
            private String moduleName;

            /**
             * context must be non-null because getApplicationContext is called on it here.
             */
            public Builder(Context context, String json) {
                this.json = json;
                this.app = context.getApplicationContext();
            }

            public static Builder newBuilder(Context context, String json) {
                return new Builder(context, json);
            }

            public InitParam build() {
                return new InitParam(this);
            }

            /**
             * Copied by init into AppContextHolder.initCsjSdkInternal.
             */
            public Builder initCsjSDKInternal(boolean initCsjSdkInternal) {
                this.initCsjSdkInternal = initCsjSdkInternal;
                return this;
            }

            /**
             * Copied by init into AppContextHolder.initKsSdkInternal.
             */
            public Builder initKsSDKInternal(boolean initKsSdkInternal) {
                this.initKsSdkInternal = initKsSdkInternal;
                return this;
            }

            /**
             * 设置 头条 SDK 标题栏 主题
             */
            public Builder setCsjTitleBarTheme(int csjTitleBarTheme) {
                this.csjTitleBarTheme = csjTitleBarTheme;
                return this;
            }

            /**
             * 设置 模块名称 标识
             *
             * @param moduleName，模块唯一标识
             */
            public Builder setModuleName(String moduleName) {
                this.moduleName = moduleName;
                return this;
            }
        }
    }

    /**
     * 广告策略 回调
     */
    public interface StrategyConfigCallback {

        /**
         * 结构化 上报
         */
        boolean shouldReportAdDetailInfo();

        /**
         * 是否 上报 标题、描述
         */
        boolean shouldReportAdTitleAndDescription();

        /**
         * 过滤 掉重复广告
         */
        boolean shouldFilterDuplicateAd();
    }

    /**
     * 上报 回调
     */
    public interface ReportCallback {

        /**
         * Report hook for a plain event id with a string tag.
         */
        void reportEvent(Context context, String eventId, String tag);

        /**
         * Report hook for structured data as a JSONObject.
         */
        void reportJson(Context context, String eventId, JSONObject json);
    }
}
