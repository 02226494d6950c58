package com.baidu.yunapp.wk.module.game.fragment.item

import android.view.View
import android.widget.TextView

import com.baidu.yunapp.wk.R
import com.baidu.yunapp.wk.module.game.model.ModuleItemDetail
import com.baidu.yunapp.wk.ui.view.LayoutConfig.ModuleTab

/**
 * Binds a cover_item (cover, name, tag) of the cover grid; a click opens the item.
 */
object GirdItem {

    fun itemData(item: ModuleItemDetail?, view: View, tab: ModuleTab?) {
        item ?: return
        loadCover(view.findViewById(R.id.mCover), item.cover)
        view.findViewById<TextView>(R.id.mName).text = item.name
        view.findViewById<TextView>(R.id.mTag).text = item.tag
        view.setOnClickListener { openModuleItem(view.context, item, tab) }
    }
}
