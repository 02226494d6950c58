/*
 * Shows novel entries as a grid of CommonItemView cells, five per row and capped at ten items, so
 * two full rows at most. refresh stores the config in mSan before passing it to the base class.
 * The adapter reads mSan and hands each cell the base class's moduleTab and its item.
 */
package com.baidu.yunapp.wk.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.baidu.yunapp.wk.module.game.model.ModuleConfig
import com.baidu.yunapp.wk.module.game.model.ModuleItemDetail

/**
 * 首页小说组件
 *
 */
class ModuleUIView7 : CommonGirdView {

    constructor(context: Context, attr: AttributeSet?) : super(context, attr)

    constructor(context: Context) : super(context)

    companion object {
        const val SPAN_COUNT = 5
        const val MAX_SHOW = 10
    }

    override fun getMaxShow() = MAX_SHOW

    override fun getSpanCount() = SPAN_COUNT

    override fun divideWidth(): Int {
        // The gap comes from ItemSize, based on the span count and 50f.
        return ItemSize.divideWidth(getSpanCount(), 50f)
    }


    override fun getAdapter(): RecyclerView.Adapter<*> {
        return HomeLiveAdapter()
    }

    private var mSan: ModuleConfig? = null

    override fun getTitle(): String {
        return mSan?.moduleName ?: ""
    }

    override fun refresh(data: Any?) {
        // The cast throws if data is not a ModuleConfig. mSan is set first, so the base refresh
        // sees the new title and data.
        mSan = data as ModuleConfig
        super.refresh(data)
    }


    inner class HomeLiveAdapter : RecyclerView.Adapter<HomeLiveAdapter.HomeLiveHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeLiveHolder {
            val frameLayout = CommonItemView(parent.context)
            // The width comes from the base class's itemWidth(), so every cell in the grid is the
            // same width.
            frameLayout.layoutParams = ViewGroup.LayoutParams(itemWidth(), ViewGroup.LayoutParams.WRAP_CONTENT)
            return HomeLiveHolder(frameLayout)

        }


        override fun getItemCount(): Int {
            var size = mSan?.list?.size ?: 0
            // For example, 12 items show 10, and 4 items show 4.
            if (size > MAX_SHOW) {
                size = MAX_SHOW
            }
            return size
        }

        fun getItem(index: Int): ModuleItemDetail? {
            return mSan?.list?.get(index)
        }

        override fun onBindViewHolder(entranceHolder: HomeLiveHolder, position: Int) {
            val liveItem = entranceHolder.itemView as CommonItemView
            liveItem.setTab(moduleTab)
            liveItem.setGameInfo(getItem(position))
        }

        inner class HomeLiveHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    }

}
