package com.baidu.yunapp.wk.module.game.fragment.item

import android.widget.ImageView
import android.widget.TextView

import com.baidu.yunapp.wk.module.game.model.ModuleItemDetail

/**
 * A game recommended while waiting in the queue: its picture and name; a click opens it.
 */
object QueueItem {

    fun itemData(item: ModuleItemDetail, logo: ImageView, name: TextView) {
        loadCover(logo, if (item.icon.isNotEmpty()) item.icon else item.cover)
        name.text = item.name
        logo.setOnClickListener { openModuleItem(logo.context, item, null) }
    }
}
