package com.baidu.yunapp.wk.module.game.fragment.item

import android.view.View
import android.widget.TextView

import com.baidu.yunapp.wk.R
import com.baidu.yunapp.wk.module.game.model.ModuleItemDetail
import com.baidu.yunapp.wk.ui.view.LayoutConfig.ModuleTab

/**
 * Binds a cover_item_h (wide cover, name) of the cover strip; a click opens the item.
 */
object GirdItem1 {

    fun itemData(item: ModuleItemDetail?, view: View, tab: ModuleTab?) {
        item ?: return
        loadCover(view.findViewById(R.id.mCover), item.cover)
        view.findViewById<TextView>(R.id.mName).text = item.name
        view.setOnClickListener { openModuleItem(view.context, item, tab) }
    }
}
