/*
 * Shows a ModuleConfig's list as a grid of cover_item cells, three per row, by filling in the
 * CommonGirdView hooks. refresh keeps the config in mData and then passes it to the base class.
 * The title and the adapter both read mData, and the adapter caps the count at mMax. GirdItem
 * fills in each cell.
 */
package com.baidu.yunapp.wk.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.display.app.android.ext.DensityUtil

import com.baidu.yunapp.wk.R
import com.baidu.yunapp.wk.module.game.fragment.item.GirdItem
import com.baidu.yunapp.wk.module.game.model.ModuleConfig
import com.baidu.yunapp.wk.module.game.model.ModuleItemDetail

/**
 * 图术动漫灯
 */
class ModuleUIView0 : CommonGirdView {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    /**
     * Also passed to ItemSize.itemWidth when each cell is created, so it sets the cell width.
     */
    override fun getSpanCount() = 3

    constructor(context: Context) : super(context)

    private var mData: ModuleConfig? = null

    companion object {
        const val SPAN_COUNT = 3
    }

    /**
     * Public and unbounded by default, so every item in the list is shown until a caller lowers
     * it.
     */
    var mMax = Int.MAX_VALUE

    // 设置最多显实数量
    override fun getMaxShow(): Int {
        return mMax
    }

    // 侧边距
    override fun divideWidth(): Int {
        // A 5 dp gap, converted to pixels for the device density.
        return DensityUtil.dpToPx(context, 5)
    }


    override fun getAdapter(): RecyclerView.Adapter<*> {
        return ModuleUIAdapter0()
    }

    override fun getTitle(): String {
        // Empty until refresh has stored a config.
        return mData?.moduleName ?: ""
    }

    override fun refresh(data: Any?) {
        // Callers must pass a ModuleConfig, or the cast throws. mData is assigned before the base
        // refresh runs, so the title and adapter already see the new config.
        mData = data as ModuleConfig
        super.refresh(data)
    }


    inner class ModuleUIAdapter0 : RecyclerView.Adapter<ModuleUIAdapter0.ModuleUIHolder0>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ModuleUIHolder0 {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.cover_item, parent, false)
            // Each cell gets a fixed width from the gap and the span count, with its height
            // following its content.
            val lp = ViewGroup.LayoutParams(
                ItemSize.itemWidth(divideWidth(), getSpanCount()),
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

            view.layoutParams = lp

            return ModuleUIHolder0(view)
        }

        override fun getItemCount(): Int {
            val size = mData?.list?.size ?: 0
            // For example, a list of 7 with mMax 4 gives 4, and with the default mMax it gives 7.
            if (size >= getMaxShow()) {
                return getMaxShow()
            }
            return size
        }

        fun getItem(index: Int): ModuleItemDetail? {
            // Positions come from getItemCount, so the index stays within the list.
            return mData?.list?.get(index)
        }

        override fun onBindViewHolder(cartoonHolder: ModuleUIHolder0, position: Int) {
            val item = GirdItem

            val itemData = getItem(position)
            item.itemData(itemData, cartoonHolder.itemView, moduleTab)
        }

        inner class ModuleUIHolder0(itemView: View) : RecyclerView.ViewHolder(itemView)
    }

}
