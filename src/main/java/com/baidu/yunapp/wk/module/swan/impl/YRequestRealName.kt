/*
 * Checks on a background thread whether the signed-in passport user has passed real-name
 * verification and reports true or false to a DataChangeListener. requstRealName starts a thread
 * and reports false when there is no network; otherwise resultRealName sends a GET to the getCert
 * endpoint with the user ID. It parses the JSON with Gson into RaalNameData and treats an
 * authStatus above zero as verified. Any thrown error yields false, and onResult is called on the
 * worker thread.
 */
package com.baidu.yunapp.wk.module.swan.impl

import android.text.TextUtils
import core.common.utils.app.AppContextProvider
import com.baidu.yunapp.wk.base.WKServerUrl
import com.baidu.yunapp.wk.module.passport.BDPassportPubApi
import com.daldato.optimizer.utils.HttpUtils
import com.daldato.optimizer.utils.NetworkUtils
import com.google.gson.Gson
import java.util.HashMap
import kotlin.concurrent.thread

class YRequestRealName private constructor() {


    companion object {
        const val POST_CONTENT_TYPE = "application/json"

        val instance: YRequestRealName = Holder.holder

        /**
         * Creates the header map if it is absent. Content-Type is set only for POST and
         * Authorization only when the auth constant is non-empty; this file calls it only with
         * false.
         */
        private fun buildHttpConfig(isPost: Boolean): HttpUtils.HttpRequestConfig {
            val config = HttpUtils.HttpRequestConfig()
            if (config.requestHeaders == null) {
                config.requestHeaders = HashMap<String, String>()
            }
            if (isPost) {
                config.requestHeaders.put("Content-Type", POST_CONTENT_TYPE)
            }
            if (!TextUtils.isEmpty(WKServerUrl.WUKONG_VIDEO_HOST_AUTH)) {
                config.requestHeaders.put("Authorization", WKServerUrl.WUKONG_VIDEO_HOST_AUTH)
            }
            return config
        }
    }

    object Holder {
        val holder = YRequestRealName()
    }

    private fun resultRealName(): Boolean {
        return try {
            val context = AppContextProvider.getContext()
            val urlPath = WKServerUrl.COMMON_URL
            val bdPassportPubApi = BDPassportPubApi.getInstance(context)
            val response = HttpUtils.request(context, urlPath
                    + "api/ybb/user/getCert?userId=" + bdPassportPubApi.bdPassportUID, buildHttpConfig(false))
            val gson = Gson()
            val realNameBaseBean = gson.fromJson(response, RaalNameData::class.java)
            // A missing body or data falls back to -1, so the result is false; authStatus 0 gives
            // false and 1 gives true. The safe calls matter because Gson can leave non-null Kotlin
            // fields null.
            if ((realNameBaseBean?.data?.authStatus ?: -1) > 0) {
                true
            } else false
        } catch (e: Throwable) {
            false
        }

    }

    /**
     * Each call starts a new thread, and the listener receives the result on that thread.
     */
    fun requstRealName(result: DataChangeListener) {
        thread {
            try {
                if (NetworkUtils.isNetworkAvaialble(AppContextProvider.getContext())) {
                    result.onResult(resultRealName())
                } else {
                    result.onResult(false)
                }

            } catch (e: Throwable) {
                result.onResult(false)
            }
        }
    }

    /**
     * Gson maps the response body onto this class; only data.authStatus is read.
     */
    data class RaalNameData(
            val code: Int,
            val data: RaalNameDetail,
            val message: String,
            val status: Int,
            val timestamp: Long
    )


    data class RaalNameDetail(
            val age: Int,
            val authStatus: Int

    )

    interface DataChangeListener {
        fun onResult(state: Boolean)

    }
}
