/*
 * Shows cartoon_item cells in a grid of three per row, showing only three items by default because
 * mMax starts at SPAN_COUNT. refresh sets the right-hand label, stores the config and passes it on
 * to the base class. rightClick shuffles the stored list in place and runs refresh again, so a
 * different set of items can fill the shown slots. SwanItem fills in each cell.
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
import com.baidu.yunapp.wk.module.game.fragment.item.SwanItem
import com.baidu.yunapp.wk.module.game.model.ModuleConfig
import com.baidu.yunapp.wk.module.game.model.ModuleItemDetail

import java.util.Collections

/**
 * 图术动漫灯
 */
class ModuleUIView9 : CommonGirdView {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    override fun getSpanCount() = 3

    constructor(context: Context) : super(context)

    private var mData: ModuleConfig? = null

    companion object {
        const val SPAN_COUNT = 3
    }

    /**
     * Defaults to 3, so one row is shown. It is public, so a caller can raise it to show more
     * rows.
     */
    var mMax = SPAN_COUNT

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
        return CartoonAdapter()
    }

    override fun getTitle(): String {
        return mData?.moduleName ?: ""
    }


    override fun refresh(data: Any?) {
        // Set on every refresh, including the one that rightClick triggers.
        setRightText(R.string.cartoon_change)
        mData = data as ModuleConfig
        super.refresh(data)
    }


    override fun rightClick() {
        super.rightClick()
        mData?.list?.let {
            // Reorders the list held by mData itself, so the new order is kept in the config
            // object.
            Collections.shuffle(it)
        }
        // Runs the full refresh again with the reordered list, so the first mMax items are
        // redrawn.
        refresh(mData)
    }


    inner class CartoonAdapter : RecyclerView.Adapter<CartoonAdapter.CartoonHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CartoonHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.cartoon_item, parent, false)
            val lp = ViewGroup.LayoutParams(
                itemWidth(),
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

            view.layoutParams = lp

            return CartoonHolder(view)
        }

        override fun getItemCount(): Int {
            val size = mData?.list?.size ?: 0
            // For example, 10 items with the default mMax of 3 show 3, and 2 items show 2.
            if (size >= getMaxShow()) {
                return getMaxShow()
            }
            return size
        }

        fun getItem(index: Int): ModuleItemDetail? {
            return mData?.list?.get(index)
        }

        override fun onBindViewHolder(cartoonHolder: CartoonHolder, position: Int) {
            val item = SwanItem

            val itemData = getItem(position)
            item.itemData(itemData, cartoonHolder.itemView, moduleTab)
        }

        inner class CartoonHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    }

}
