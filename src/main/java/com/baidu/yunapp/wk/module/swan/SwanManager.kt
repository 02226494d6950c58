/*
 * Builds a scheme URL that opens a mini program or mini game from an app key, an optional page and
 * a type, reports open events, and launches it through SwanAppLaunchHelper. The model-based jump
 * first asks CsjConfig.loadFull for a full-screen ad and launches only from its callback, while
 * the string-based jump launches at once. Both return without reporting or launching when the type
 * is neither SWAN nor SWAN_GAME. The single shared instance is created by the nested Holder
 * object.
 */
package com.baidu.yunapp.wk.module.swan

import com.baidu.searchbox.unitedscheme.SchemeConfig
import com.baidu.swan.facade.launcher.SwanAppLaunchHelper
import com.baidu.yunapp.wk.module.ad.CsjConfig
import com.baidu.yunapp.wk.module.game.model.ModuleItemDetail
import com.baidu.yunapp.wk.repoter.MtjStatsHelper

class SwanManager private constructor() {

    companion object {

        val instance: SwanManager = Holder.holder

        const val SWAN = 1
        const val SWAN_GAME = 2

        /**
         * Sent as the "from" value in the query string that is appended only to mini-game URLs.
         */
        const val SCENE_BD_GAME: Long = 2790000000000000L


    }


    object Holder {
        val holder = SwanManager()
    }

    fun jump(model: ModuleItemDetail?) {
        model?.let {
            // A null page leaves the path out of the URL; any other page gets a leading slash.
            val realPage: String? = if (it.page == null) {
                null
            } else "/" + it.page
            val head = SchemeConfig.getSchemeHead() + "://"
            var prefix = ""
            var appKey = ""
            var ad_code = "full_ad_swan"
            when (it.type) {
                SWAN -> {
                    MtjStatsHelper.reportEvent("swan_open", "1")
                    MtjStatsHelper.reportEvent("action_game_swan", "1")
                    appKey = "swan/"
                    ad_code = "full_ad_swan"
                }
                SWAN_GAME -> {
                    MtjStatsHelper.reportEvent("swan_open", "2")
                    MtjStatsHelper.reportEvent("action_game_swan", "2")
                    appKey = "swangame/"
                    prefix = "?_baiduboxapp={\"from\":\"${SCENE_BD_GAME}\"}"
                    ad_code = "full_ad_swan_game"
                }
                else -> return
            }
            var appId = "$head$appKey${it.appKey}$prefix"
            realPage?.let { page ->
                appId = "$head$appKey${it.appKey}$page$prefix"
            }
            // Show the full-screen ad first, then open the mini program
            CsjConfig.loadFull(null, ad_code) {
                // Runs only when loadFull invokes this callback, so the launch waits on the ad
                // flow.
                SwanAppLaunchHelper.launch(appId)
            }
        }
    }

    fun jump(ak: String, page: String, type: Int) {
        // The concatenation is never null, so the page path is always added below; an empty page
        // leaves a lone slash after the key.
        val realPage: String? = "/" + page
        val head = SchemeConfig.getSchemeHead() + "://"
        var prefix = ""
        var appKey = ""
        when (type) {
            SWAN -> {
                MtjStatsHelper.reportEvent("swan_open", "1")
                MtjStatsHelper.reportEvent("action_game_swan", "1")
                appKey = "swan/"
            }
            SWAN_GAME -> {
                MtjStatsHelper.reportEvent("swan_open", "2")
                MtjStatsHelper.reportEvent("action_game_swan", "2")
                appKey = "swangame/"
                prefix = "?_baiduboxapp={\"from\":\"${SCENE_BD_GAME}\"}"
            }
            else -> return
        }


        var appId = "$head$appKey${ak}$prefix"
        realPage?.let {
            appId = "$head$appKey${ak}$realPage$prefix"
        }
        // Launches immediately, with no ad shown first.
        SwanAppLaunchHelper.launch(appId)

    }
}
