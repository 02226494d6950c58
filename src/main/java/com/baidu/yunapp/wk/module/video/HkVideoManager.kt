/*
 * Loads one video list per tag from the server on a background thread, keeps it keyed by tab
 * index, and hands it out in pages of ten. getHkVideo tries today's list and falls back to
 * yesterday's, then reports success or failure through DataChangeListener and fetches that tab's
 * ad info after a success. firstPage and morePage read only what getHkVideo has stored, so they
 * return empty lists until a DATA_CHANGE_REFRESH_SUCCESS has arrived. All tabs share one page
 * counter, and the two SparseArrays are guarded by the instance's monitor because the network
 * threads write them while callers read them.
 */
package com.baidu.yunapp.wk.module.video

import android.text.TextUtils
import android.util.SparseArray
import core.common.utils.app.AppContextProvider
import com.baidu.gamebox.common.base.ServerUrl
import com.baidu.gamebox.common.utils.DeviceUtils
import com.baidu.yunapp.wk.R
import com.baidu.yunapp.wk.base.WKServerUrl
import com.baidu.yunapp.wk.module.game.model.HkVideoAd
import com.baidu.yunapp.wk.module.game.model.TabSwitch
import com.baidu.yunapp.wk.module.video.model.HkVideoList
import com.daldato.optimizer.utils.HttpUtils
import com.daldato.optimizer.utils.NetworkUtils
import com.google.gson.Gson

import java.net.URLEncoder
import java.nio.charset.Charset
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.HashMap
import kotlin.concurrent.thread

class HkVideoManager private constructor() {

    companion object {

        const val POST_CONTENT_TYPE = "application/json"
        const val DEFAULT_ENCODING = "UTF-8"

        const val LOAD_MORE_TIME = 400

        const val VIDEO_TAG_YX = "yx"
        const val VIDEO_TAG_DM = "dm"
        const val VIDEO_TAG_GX = "gx"

        const val DATA_CHANGE_REFRESH_SUCCESS = 1
        const val DATA_CHANGE_REFRESH_FAILED = 2
        const val DATA_CHANGE_AD = 3

        const val pageSize = 10

        val instance: HkVideoManager = HkVideoManager.Holder.holder

        /**
         * The Authorization header is added only when WUKONG_VIDEO_HOST_AUTH is non-empty, and
         * Content-Type only for requests that carry a body.
         */
        private fun buildHttpConfig(hasBody: Boolean): HttpUtils.HttpRequestConfig {

            val config = HttpUtils.HttpRequestConfig()
            if (config.requestHeaders == null) {
                config.requestHeaders = HashMap()
            }

            if (hasBody) {
                config.requestHeaders!!["Content-Type"] = POST_CONTENT_TYPE
            }

            if (!TextUtils.isEmpty(WKServerUrl.WUKONG_VIDEO_HOST_AUTH)) {
                config.requestHeaders!!["Authorization"] = WKServerUrl.WUKONG_VIDEO_HOST_AUTH
            }

            return config
        }

        private fun getBaseHttpRequestConfig(): HttpUtils.HttpRequestConfig {
            val config = HttpUtils.HttpRequestConfig()
            config.appKey = ServerUrl.HTTP_API_APPKEY
            config.appSecret = ServerUrl.HTTP_API_APPSECRET
            config.appendDxParams = false
            return config
        }

        private val currentFormattedTime: String
            get() {
                val date = Date()
                val sdf = SimpleDateFormat("yyyy-MM-dd")
                return sdf.format(date)
            }

        /**
         * 24 * 3600 * 1000 = 86,400,000 ms, which still fits in an Int, so the subtraction from
         * the Long timestamp stays correct.
         */
        private val yesterdayDate: String
            get() {
                val date = Date(System.currentTimeMillis() - 24 * 3600 * 1000)
                val sdf = SimpleDateFormat("yyyy-MM-dd")
                return sdf.format(date)
            }
    }

    private var page: Int = 0
    private val mTags = arrayOf(VIDEO_TAG_YX, VIDEO_TAG_DM, VIDEO_TAG_GX)
    private val mHkVideo = SparseArray<HkVideoList>()
    private val mHKAd = SparseArray<HkVideoAd>()
    /**
     * Three enabled tabs with id 0, one per entry in mTags.
     */
    var mShowTag: List<TabSwitch.HomeTab>

    init {
        mShowTag = listOf(*arrayOf(
                TabSwitch.HomeTab(0, true, AppContextProvider.getAppContext().getString(R.string.hk_video_tag_game)),
                TabSwitch.HomeTab(0, true, AppContextProvider.getAppContext().getString(R.string.hk_video_tag_comic)),
                TabSwitch.HomeTab(0, true, AppContextProvider.getAppContext().getString(R.string.hk_video_tag_amuse))))
    }


    /**
     * The result is a subList view over the stored list, not a copy, so a later shuffle in refresh
     * reorders what a caller already holds. Past the end, for example page 3 of 25 entries, minOf
     * clamps the start to 25 and an empty list comes back.
     */
    @Synchronized
    private fun getPage(type: Int): MutableList<HkVideoList.HkVideoDetail>? {
        return mHkVideo[type]?.let {
            val list = it.videoList
            // The page counter is shared by all types; page 2 covers entries 20 to 29, or up to
            // the end of the list (none past it).
            val pageStart = page * pageSize

            if (pageStart + pageSize > list.size) {
                list.subList(minOf(pageStart, list.size), list.size)
            } else {
                list.subList(pageStart, pageStart + pageSize)
            }
        }
    }

    /**
     * Keys the ad request on the second video's vid, so a list with fewer than two entries throws
     * here. The exception is swallowed and no DATA_CHANGE_AD is sent.
     */
    private fun requestAd(type: Int, listener: DataChangeListener) {
        try {
            val adInfo = HttpUtils.requestWithDefaults(AppContextProvider.getAppContext(),
                    WKServerUrl.COMMON_URL + "wk-video/wk-video/getScheme?cuid=" +
                            URLEncoder.encode(DeviceUtils.getCUID()) +
                            "&vid=" + URLEncoder.encode(synchronized(this) { mHkVideo[type]!! }.videoList[1].vid))
            val hkVideoAd = Gson().fromJson(adInfo, HkVideoAd::class.java)
            synchronized(this) { mHKAd.put(type, hkVideoAd) }
            listener.onDataChange(DATA_CHANGE_AD)
        } catch (e: Throwable) {
            // ignore
        }

    }

    /**
     * Returns true when nothing was stored, for a null response or any exception, and false once
     * the parsed list replaces this tab's entry. getHkVideo relies on this inverted meaning.
     */
    private fun resultVideo(type: Int, date: String): Boolean {
        var result = true
        try {
            val config = getBaseHttpRequestConfig()
            // The URL is the list base, then the tag for this index, then the date as yyyy-MM-dd.
            val json = HttpUtils.request(AppContextProvider.getAppContext(), WKServerUrl.WK_VIDEO_LIST + mTags[type] + date, config)
            if (json != null) {
                val data = Gson().fromJson(json, HkVideoList::class.java)
                for (hkVideoDetail in data.videoList) {
                    // A fixed query suffix is appended to every video URL before the list is
                    // stored.
                    hkVideoDetail.videoUrl = hkVideoDetail.videoUrl + "?pd=45"
                }
                synchronized(this) { mHkVideo.put(type, data) }
                result = false
            }
        } catch (e: Throwable) {
            // ignore
        }

        return result
    }

    private fun updateHKVideoTime(time: Int): Boolean {
        var result = false

        try {
            val appContext = AppContextProvider.getAppContext()

            val config = buildHttpConfig(true)
            // The body is JSON such as {"videoTime": 30}, encoded as UTF-8.
            HttpUtils.post(appContext, WKServerUrl.WUKONG_GAME_HOST + "wk-video/wk-video/watchVideo",
                    String.format("{\"videoTime\": %d}", time).toByteArray(Charset.forName(DEFAULT_ENCODING)), config)
        } catch (e: Throwable) {
            result = true
        }

        return result
    }

    @Synchronized
    fun firstPage(type: Int): List<HkVideoList.HkVideoDetail> {
        page = 0
        // This local value shadows the page field, which was just reset to 0.
        val page = getPage(type)
        return if (page == null) {
            ArrayList()
        } else {
            page
        }
    }

    @Synchronized
    fun morePage(type: Int): List<HkVideoList.HkVideoDetail> {
        // The counter is shared by every type, so paging one tab also moves the others.
        page += 1
        val page = getPage(type)
        return if (page == null) {
            ArrayList()
        } else {
            page
        }
    }

    @Synchronized
    fun refresh(type: Int) {
        mHkVideo[type]?.let { video ->
            val list = video.videoList
            // The list is shuffled in place, so the next firstPage returns a new order. Each entry
            // then gets id (index + 1) * 10 + type; for example, index 0 of type 2 gives 12.
            Collections.shuffle(list)
            list.forEachIndexed { index, hkVideoDetail ->
                VideoManager.updateModel(hkVideoDetail!!.toModel((index + 1) * 10 + type))
            }
        }

    }

    fun getHkVideo(type: Int, listener: DataChangeListener) {
        thread {
            try {
                var connect = false
                if (NetworkUtils.isNetworkAvaialble(AppContextProvider.getAppContext())) {
                    // connect stays true while no list has been loaded, so the yesterday request
                    // runs only when today's request failed.
                    connect = resultVideo(type, currentFormattedTime)

                    // 如果当天没有
                    if (connect) {
                        connect = resultVideo(type, yesterdayDate)
                    }

                    if (connect) {
                        // On failure only this tab's stored list is dropped, so getPage returns
                        // null for it and callers get an empty page.
                        synchronized(this@HkVideoManager) {
                            if (mHkVideo.indexOfKey(type) >= 0) {
                                mHkVideo.removeAt(mHkVideo.indexOfKey(type))
                            }
                        }
                        // Listener callbacks run on this worker thread, not on the caller's
                        // thread.
                        listener.onDataChange(DATA_CHANGE_REFRESH_FAILED)
                    } else {
                        listener.onDataChange(DATA_CHANGE_REFRESH_SUCCESS)
                        // The ad request runs only after the success event, on the same thread.
                        requestAd(type, listener)
                    }
                } else {
                    // Without a network, stored lists for every tab are discarded, not just this
                    // one.
                    synchronized(this@HkVideoManager) { mHkVideo.clear() }
                    listener.onDataChange(DATA_CHANGE_REFRESH_FAILED)
                }

            } catch (e: Throwable) {
                e.printStackTrace()
                listener.onDataChange(DATA_CHANGE_REFRESH_FAILED)
            }
        }


    }

    @Synchronized
    fun getAdInfo(type: Int): HkVideoAd? {
        return mHKAd[type]
    }


    fun updateHKVideo(time: Int) {
        thread {
            try {
                updateHKVideoTime(time)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

    }

    interface DataChangeListener {
        fun onDataChange(type: Int)
    }

    /**
     * The single instance is created when Holder is first initialised, through the companion's
     * instance field.
     */
    object Holder {
        val holder = HkVideoManager()
    }
}
