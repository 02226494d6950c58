package com.baidu.yunapp.wk.module.game

import android.text.TextUtils

import com.baidu.gamebox.common.utils.LogHelper
import com.baidu.yunapp.wk.base.WKServerUrl
import com.baidu.yunapp.wk.module.game.model.ModuleSetting
import com.baidu.yunapp.wk.module.game.model.YCache
import com.daldato.optimizer.utils.HttpUtils
import com.google.gson.Gson

import core.common.utils.app.AppContextProvider

/**
 * Home requests. Both block: call them off the main thread. A failed request changes nothing.
 */
object HomeRequest {
    private const val TAG = "HomeRequest"

    /**
     * Fetches the home ad config into YCache, then calls result.
     */
    fun adRequest(result: () -> Unit) {
        try {
            val context = AppContextProvider.context()
            val json = HttpUtils.request(context, WKServerUrl.WK_HOME_AD,
                    WKGameRequest.getBaseHttpRequstConfig())
            if (!TextUtils.isEmpty(json) && Gson().fromJson(json, AdManager::class.java) != null) {
                YCache.INSTANCE.setADCache(context, json)
                result()
            }
        } catch (e: Exception) {
            LogHelper.e(TAG, "adRequest() failed", e)
        }
    }

    /**
     * @param tab the tab number, LayoutConfig.tabRequest
     * @return the modules of that tab, or null when the request fails or sends no module list
     */
    fun moduleSetting(tab: String): ModuleSetting? {
        return try {
            val config = WKGameRequest.getBaseHttpRequstConfig()
            config.extraParams = HttpUtils.encodeParam("tab", tab)
            val json = HttpUtils.request(AppContextProvider.context(), WKServerUrl.WK_MODULE_SETTING, config)
            val setting: ModuleSetting? = Gson().fromJson(json, ModuleSetting::class.java)
            if (setting?.moduleList?.moduleConfigList != null) setting else null
        } catch (e: Exception) {
            LogHelper.e(TAG, "moduleSetting() tab = $tab failed", e)
            null
        }
    }
}
