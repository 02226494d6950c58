package com.baidu.yunapp.wk.module.game.fragment.item

import android.content.Context
import android.content.Intent
import android.widget.ImageView

import com.baidu.yunapp.wk.R
import com.baidu.yunapp.wk.module.game.DataPack
import com.baidu.yunapp.wk.module.game.GameDetailActivity
import com.baidu.yunapp.wk.module.game.HomeDataManager
import com.baidu.yunapp.wk.module.game.model.ModuleItemDetail
import com.baidu.yunapp.wk.module.swan.h5Play
import com.baidu.yunapp.wk.module.swan.swanMtj
import com.baidu.yunapp.wk.ui.view.LayoutConfig.ModuleTab
import com.baidu.yunapp.wk.ui.view.LayoutConfig
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

/**
 * Loads a module item's cover into view, cropped with rounded corners (cover_radius).
 */
internal fun loadCover(view: ImageView, url: String?) {
    Glide.with(view)
        .load(url)
        .placeholder(R.drawable.image_load_default_drawable)
        .error(R.drawable.image_load_default_drawable)
        .transform(CenterCrop(), RoundedCorners(view.resources.getDimension(R.dimen.cover_radius).toInt()))
        .into(view)
}

/**
 * Opens a module item the way its type says: 0 the detail page of its cloud game (found by id when
 * the item has none), 1 and 2 its mini-app, 3 its web page; other types do nothing.
 */
internal fun openModuleItem(context: Context, item: ModuleItemDetail, tab: ModuleTab?) {
    when (item.type) {
        0 -> {
            val game = item.yunGame ?: HomeDataManager.getGameInfoFromId(item.id)?.also { item.yunGame = it }
            if (game == null) {
                DataPack.notYunGame()
                return
            }
            tab?.let { LayoutConfig.DETAIL_TAB = it }
            context.startActivity(Intent(context, GameDetailActivity::class.java).putExtra("game_id", item.id))
        }
        1, 2 -> swanMtj(tab, item)
        3 -> h5Play(tab, item)
    }
}
