package com.baidu.yunapp.wk.module.ad

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.baidu.gamebox.common.utils.LogHelper
import core.common.utils.app.AppContextProvider
import com.baidu.yunapp.wk.module.game.model.YCache
import com.baidu.yunapp.wk.net.NetConfig
import com.baidu.yunapp.wk.utils.UiUtils
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.bytedance.sdk.openadsdk.TTSplashAd
import java.lang.ref.WeakReference

/**
 * The app's ads, over the CSJ ad SDK (com.bytedance.sdk.openadsdk): the splash ad, banners and
 * dialog (interstitial) ads. A slot is named by its code ("banner_ad_tab_bottom",
 * "dialog_ad_detail", ...), which is the SDK code id. Banners are loaded per slot, position (the
 * tab) and index, and kept until a page shows them ([loadCacheAd]) or they are cleared. Dialog
 * ads are shown at most [DIALOG_AD_DAY_LIMIT] times a day per slot and position (YCache counts).
 * When no ad is filled, nothing is shown and the flow goes on.
 */
object CsjConfig {
    private const val TAG = "CsjConfig"

    private const val SPLASH_CODE = "splash_ad"
    private const val SPLASH_TIMEOUT_MS = 3000
    private const val DIALOG_AD_DAY_LIMIT = 20
    private const val DIALOG_AD_SIZE_DP = 300f

    /** The page last resumed; dialog ads asked for without a page are shown on it. */
    private var lastContext: WeakReference<Activity>? = null

    /** Loaded banners, by [key]. */
    private val banners = HashMap<String, TTNativeExpressAd>()

    private fun key(code: String, position: Int, index: Int) = "${code}_${position}_$index"

    private fun adNative(activity: Activity): TTAdNative = TTAdSdk.getAdManager().createAdNative(activity)

    fun setLastContext(activity: Activity) {
        lastContext = WeakReference(activity)
    }

    /**
     * Loads the splash ad into root. onEnd runs when the ad is over (skipped or timed out) or when
     * no ad comes.
     */
    fun initSplashAd(activity: Activity, root: FrameLayout, onEnd: () -> Unit) {
        val slot = AdSlot.Builder()
                .setCodeId(SPLASH_CODE)
                .setImageAcceptedSize(UiUtils.getScreenWidth(activity), UiUtils.getScreenHeight(activity))
                .build()
        adNative(activity).loadSplashAd(slot, object : TTAdNative.SplashAdListener {
            override fun onError(code: Int, message: String?) {
                LogHelper.d(TAG, "splash: no ad (%d %s)", code, message)
                onEnd()
            }

            override fun onTimeout() {
                LogHelper.d(TAG, "splash: timeout")
                onEnd()
            }

            override fun onSplashAdLoad(ad: TTSplashAd?) {
                if (ad == null) {
                    onEnd()
                    return
                }
                ad.setSplashInteractionListener(object : TTSplashAd.AdInteractionListener {
                    override fun onAdClicked(view: View?, type: Int) {}

                    override fun onAdShow(view: View?, type: Int) {}

                    override fun onAdSkip() = onEnd()

                    override fun onAdTimeOver() = onEnd()
                })
                root.removeAllViews()
                root.addView(ad.splashView)
            }
        }, SPLASH_TIMEOUT_MS)
    }

    /**
     * Loads the banner of a slot for a position, unless one is already loaded; [loadCacheAd] shows
     * it.
     */
    @JvmOverloads
    fun requestBanner(activity: Activity, code: String, position: Int, index: Int = 0) {
        val key = key(code, position, index)
        if (banners.containsKey(key)) {
            return
        }
        val widthDp = UiUtils.getScreenWidth(activity) / activity.resources.displayMetrics.density
        val slot = AdSlot.Builder()
                .setCodeId(code)
                .setExpressViewAcceptedSize(widthDp, 0f)
                .build()
        adNative(activity).loadBannerExpressAd(slot, object : TTAdNative.NativeExpressAdListener {
            override fun onError(code: Int, message: String?) {
                LogHelper.d(TAG, "banner %s: no ad (%d %s)", key, code, message)
            }

            override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
                val ad = ads?.firstOrNull() ?: return
                if (banners.containsKey(key)) {
                    ad.destroy()
                    return
                }
                banners[key] = ad
                ad.render()
            }
        })
    }

    /**
     * Shows the loaded banner of a slot and position in root; root is left empty when none is
     * loaded.
     */
    fun loadCacheAd(root: ViewGroup, code: String, position: Int, index: Int) {
        root.removeAllViews()
        val view = banners[key(code, position, index)]?.expressAdView ?: return
        (view.parent as? ViewGroup)?.removeView(view)
        root.addView(view)
    }

    /**
     * Drops the loaded banner of a slot and position.
     */
    fun clear(code: String, position: Int, index: Int) {
        banners.remove(key(code, position, index))?.destroy()
    }

    /**
     * Loads a dialog ad and shows it on the activity (or the page last resumed, when null), if
     * the slot has not reached its daily limit for this position.
     */
    fun loadDialogAd(activity: Activity?, code: String, position: Int) {
        val host = activity ?: lastContext?.get() ?: return
        val countKey = "${code}_$position"
        if (YCache.INSTANCE.getAdCount(countKey) >= DIALOG_AD_DAY_LIMIT) {
            return
        }
        val slot = AdSlot.Builder()
                .setCodeId(code)
                .setExpressViewAcceptedSize(DIALOG_AD_SIZE_DP, DIALOG_AD_SIZE_DP)
                .build()
        adNative(host).loadInteractionExpressAd(slot, object : TTAdNative.NativeExpressAdListener {
            override fun onError(code: Int, message: String?) {
                LogHelper.d(TAG, "dialog %s: no ad (%d %s)", countKey, code, message)
            }

            override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
                val ad = ads?.firstOrNull() ?: return
                ad.setExpressInteractionListener(object : TTNativeExpressAd.AdInteractionListener {
                    override fun onAdClicked(view: View?, type: Int) {}

                    override fun onAdShow(view: View?, type: Int) {
                        YCache.INSTANCE.addAdCount(countKey)
                    }

                    override fun onRenderFail(view: View?, message: String?, code: Int) {
                        ad.destroy()
                    }

                    override fun onRenderSuccess(view: View?, width: Float, height: Float) {
                        if (!host.isFinishing) {
                            ad.showInteractionExpressAd(host)
                        }
                    }

                    override fun onAdDismiss() {
                        ad.destroy()
                    }
                })
                ad.render()
            }
        })
    }

    /**
     * Shows the full-screen video ad of a slot on the activity (or the page last resumed, when
     * null), then runs onDone: when the ad is closed, or at once when there is no page or no ad.
     */
    fun loadFull(activity: Activity?, code: String, onDone: () -> Unit) {
        val host = activity ?: lastContext?.get()
        if (host == null) {
            onDone()
            return
        }
        val slot = AdSlot.Builder()
                .setCodeId(code)
                .setImageAcceptedSize(UiUtils.getScreenWidth(host), UiUtils.getScreenHeight(host))
                .build()
        adNative(host).loadFullScreenVideoAd(slot, object : TTAdNative.FullScreenVideoAdListener {
            override fun onError(code: Int, message: String?) {
                LogHelper.d(TAG, "full %s: no ad (%d %s)", slot.codeId, code, message)
                onDone()
            }

            override fun onFullScreenVideoAdLoad(ad: TTFullScreenVideoAd?) {
                if (ad == null || host.isFinishing) {
                    onDone()
                    return
                }
                ad.setFullScreenVideoAdInteractionListener(object : TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
                    override fun onAdClose() = onDone()
                })
                ad.showFullScreenVideoAd(host)
            }
        })
    }

    /**
     * Ads are open unless the app is under review (the cloud config's "app_review_switch").
     */
    fun openAd(): Boolean = !NetConfig.fetch(AppContextProvider.getAppContext()).optBoolean("app_review_switch", false)

    /**
     * Shows the rewarded video of a slot on the activity (or the page last resumed, when null);
     * onReward runs once the video's reward is granted. Without a page or an ad nothing happens.
     */
    fun loadReward(activity: Activity?, code: String, onReward: () -> Unit) {
        val host = activity ?: lastContext?.get() ?: return
        val slot = AdSlot.Builder()
                .setCodeId(code)
                .setImageAcceptedSize(UiUtils.getScreenWidth(host), UiUtils.getScreenHeight(host))
                .build()
        adNative(host).loadRewardVideoAd(slot, object : TTAdNative.RewardVideoAdListener {
            override fun onError(code: Int, message: String?) {
                LogHelper.d(TAG, "reward %s: no ad (%d %s)", slot.codeId, code, message)
            }

            override fun onRewardVideoAdLoad(ad: TTRewardVideoAd?) {
                if (ad == null || host.isFinishing) {
                    return
                }
                ad.setRewardAdInteractionListener(object : TTRewardVideoAd.RewardAdInteractionListener {
                    override fun onRewardVerify(rewardVerify: Boolean) {
                        if (rewardVerify) {
                            onReward()
                        }
                    }

                    override fun onAdClose() {}
                })
                ad.showRewardVideoAd(host)
            }
        })
    }

    /**
     * Drops every loaded banner and forgets the activity, when the app's UI goes away with it.
     */
    fun release(activity: Activity) {
        banners.values.forEach { it.destroy() }
        banners.clear()
        if (lastContext?.get() === activity) {
            lastContext = null
        }
    }
}
