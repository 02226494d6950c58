package com.baidu.yunapp.wk.module.game

import androidx.annotation.Keep

import com.baidu.yunapp.wk.module.game.model.YCache
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

import core.common.utils.app.AppContextProvider

/**
 * The home ad config that HomeRequest.adRequest keeps in YCache (ad cache): its image list.
 */
@Keep
class AdManager(
    @SerializedName("images") val images: List<String>?
) {
    companion object {
        /**
         * @return the cached ad config, or null while none is cached
         */
        @JvmStatic
        fun getInstance(): AdManager? {
            val json = YCache.INSTANCE.getADCache(AppContextProvider.context()) ?: return null
            return try {
                Gson().fromJson(json, AdManager::class.java)
            } catch (e: Exception) {
                null
            }
        }
    }
}
