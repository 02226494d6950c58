package com.baidu.yunapp.wk.module.game.fragment.item

import android.view.View

import com.baidu.yunapp.wk.module.game.model.ModuleItemDetail
import com.baidu.yunapp.wk.ui.view.LayoutConfig.ModuleTab

/**
 * Binds a cartoon_item (cover, name, tag) of the cartoon grid, whose items are mostly mini-apps,
 * as GirdItem binds a cover_item.
 */
object SwanItem {

    fun itemData(item: ModuleItemDetail?, view: View, tab: ModuleTab?) = GirdItem.itemData(item, view, tab)
}
