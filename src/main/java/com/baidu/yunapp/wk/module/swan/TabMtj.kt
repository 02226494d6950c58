package com.baidu.yunapp.wk.module.swan

import com.baidu.yunapp.wk.home.WebActivity
import com.baidu.yunapp.wk.module.game.HomeModuleManager
import com.baidu.yunapp.wk.module.game.model.ModuleItemDetail
import com.baidu.yunapp.wk.repoter.MtjStatsHelper
import com.baidu.yunapp.wk.repoter.WKStats
import com.baidu.yunapp.wk.ui.view.LayoutConfig.ModuleTab

import core.common.utils.app.AppContextProvider

/**
 * Stats event of a mini-app opened from a page of tab.
 */
private fun swanOpenEvent(tab: ModuleTab?): String = when (tab) {
    ModuleTab.MODULE_TAB_LIVE -> WKStats.TAB_LIVE_SWAN_OPEN
    ModuleTab.MODULE_TAB_MOVIE -> WKStats.TAB_MOVIE_SWAN_OPEN
    ModuleTab.MODULE_TAB_CARTOON -> WKStats.TAB_CARTOON_SWAN_OPEN
    ModuleTab.MODULE_TAB_CLASSIFY -> WKStats.TAB_CHANNEL_SWAN_OPEN
    else -> WKStats.TAB_GAME_SWAN_OPEN
}

/**
 * Opens the mini-app of item (type 1 mini-app, 2 mini-game) through SwanManager. Reports it under
 * its tab's event, labelled with the item's name, and puts it first in the tab's history. An item
 * of another type is no mini-app: nothing happens.
 */
fun swanMtj(tab: ModuleTab?, item: ModuleItemDetail?) {
    if (item == null || (item.type != SwanManager.SWAN && item.type != SwanManager.SWAN_GAME)) {
        return
    }
    MtjStatsHelper.reportEvent(swanOpenEvent(tab), item.name)
    tab?.let { HomeModuleManager.addHistory(it, item) }
    SwanManager.instance.jump(item)
}

/**
 * Opens the web page of item (type 3): its jumpUrl, titled with its name. Reports WKStats.TAB_H5,
 * labelled with the item's name, and puts it first in the tab's history.
 */
fun h5Play(tab: ModuleTab?, item: ModuleItemDetail) {
    MtjStatsHelper.reportEvent(WKStats.TAB_H5, item.name)
    tab?.let { HomeModuleManager.addHistory(it, item) }
    WebActivity.start(AppContextProvider.context(), item.jumpUrl, item.name)
}
